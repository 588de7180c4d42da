// Stand-in for the sliding menu library (no registry serves it), built on the support DrawerLayout.
// The settings of the menu behind the content: its side (the left), its shadow, how much of the content
// stays visible when it is open (behind offset) and the dimming; a swipe may open it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final DrawerLayout drawer;
    private final View menu;

    public SlidingMenu(DrawerLayout drawer, View menu) {
        this.drawer = drawer;
        this.menu = menu;
    }

    /**
     * mode is ignored, so the menu always takes the start edge; the real menu also supports the
     * right side.
     */
    public void setMode(int mode) {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menu.getLayoutParams();
        params.gravity = GravityCompat.START;
        menu.setLayoutParams(params);
    }

    public void setShadowDrawable(int resId) {
        drawer.setDrawerShadow(resId, gravity());
    }

    public void setBehindOffsetRes(int resId) {
        int offset = drawer.getResources().getDimensionPixelSize(resId);
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        params.width = Math.max(0, drawer.getResources().getDisplayMetrics().widthPixels - offset);
        menu.setLayoutParams(params);
    }

    public void setFadeDegree(float degree) {
        // For example 0.35 gives a scrim alpha of 89 over the content; the real degree fades the
        // menu itself.
        drawer.setScrimColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
    }

    /** In every mode that the app sets, a swipe may open the menu. */
    public void setTouchModeAbove(int mode) {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, menu);
    }

    public boolean isMenuShowing() {
        return drawer.isDrawerOpen(menu);
    }

    public void showMenu() {
        drawer.openDrawer(menu, false);
    }

    public void showContent() {
        drawer.closeDrawer(menu, false);
    }

    private int gravity() {
        return ((DrawerLayout.LayoutParams) menu.getLayoutParams()).gravity;
    }
}
