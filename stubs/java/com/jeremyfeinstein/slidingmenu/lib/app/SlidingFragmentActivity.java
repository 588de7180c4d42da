// Stand-in for the sliding menu library (no registry serves it), built on the support DrawerLayout.
// The activity's content and the menu (setBehindContentView) live in one DrawerLayout, so
// findViewById finds the views of both; showMenu and showContent open and close the menu.
// onCreateOptionsMenu is handed on as the ActionBarSherlock Menu that BaseActivity overrides.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {
    private DrawerLayout drawer;
    private FrameLayout content;
    private FrameLayout behind;
    private SlidingMenu slidingMenu;

    private void ensureDrawer() {
        if (drawer != null) return;
        drawer = new DrawerLayout(this);
        content = new FrameLayout(this);
        behind = new FrameLayout(this);
        behind.setClickable(true);
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.addView(behind, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        slidingMenu = new SlidingMenu(drawer, behind);
        super.setContentView(drawer);
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureDrawer();
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    /**
     * Nothing checks that this is called; the real activity throws in onPostCreate when onCreate
     * set no behind view.
     */
    public void setBehindContentView(int layoutResID) {
        ensureDrawer();
        behind.removeAllViews();
        getLayoutInflater().inflate(layoutResID, behind, true);
    }

    public SlidingMenu getSlidingMenu() {
        ensureDrawer();
        return slidingMenu;
    }

    /**
     * Opens with no animation; the real showMenu() animates.
     */
    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public final boolean onCreateOptionsMenu(final android.view.Menu menu) {
        return onCreateOptionsMenu(new Menu() {
            @Override
            public android.view.Menu unwrap() {
                return menu;
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
