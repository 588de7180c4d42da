/*
 * Hosts the main screen: a drawer whose five entries each swap a new page fragment into
 * home_content, with the weather page shown on first launch. Every drawer click goes through
 * onClick, which builds the page, hands it to showPage and then closes the drawer. The
 * IDrawerControl methods let other code open or close the left drawer; a right-drawer request does
 * nothing here.
 */
package com.mt.umbrella;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mt.fragment.ColorFragment;
import com.mt.fragment.FindFriendFragment;
import com.mt.fragment.SettingFragment;
import com.mt.fragment.UserProfileFragment;
import com.mt.fragment.WeatherFragment;
import com.mt.view.IDrawerControl;

/**
 * 主页：左侧抽屉切换天气、找人、颜色、设置、个人资料五个页面，默认显示天气
 */
public class HomeActivity extends BaseAppActivity implements IDrawerControl, View.OnClickListener {

    private DrawerLayout mDrawerLayout;
    private View mLeftDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = findViewById(R.id.left_drawer);
        findViewById(R.id.drawer_weather).setOnClickListener(this);
        findViewById(R.id.drawer_find_friend).setOnClickListener(this);
        findViewById(R.id.drawer_color).setOnClickListener(this);
        findViewById(R.id.drawer_settings).setOnClickListener(this);
        findViewById(R.id.drawer_profile).setOnClickListener(this);
        // Runs only on a fresh start: after recreation the fragment manager restores the page that
        // was showing, and replacing it here would throw that page away.
        if (savedInstanceState == null) {
            showPage(WeatherFragment.newInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // An id not listed below changes no page, but the drawer is still closed afterwards.
        switch (v.getId()) {
            case R.id.drawer_weather:
                showPage(WeatherFragment.newInstance());
                break;
            case R.id.drawer_find_friend:
                showPage(FindFriendFragment.newInstance());
                break;
            case R.id.drawer_color:
                showPage(ColorFragment.newInstance());
                break;
            case R.id.drawer_settings:
                showPage(SettingFragment.newInstance());
                break;
            case R.id.drawer_profile:
                // The drawer's own profile entry passes true and no user id; UserProfileActivity
                // passes false with a user id from its intent.
                showPage(UserProfileFragment.newInstance(true, null));
                break;
        }
        closeDrawer();
    }

    /**
     * replace drops whatever fragment is in home_content; commit is asynchronous, so the new page
     * appears only once the main loop runs the transaction.
     */
    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
    }

    @Override
    public void openLeftDrawer() {
        // Opens by the drawer view itself, whereas closeDrawer closes whatever drawer sits at the
        // START edge.
        mDrawerLayout.openDrawer(mLeftDrawer);
    }

    @Override
    public void openRightDrawer() {
        // 主页只有左侧抽屉
    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
