/*
 * Checks the home screen's navigation drawer: the toolbar's menu icon opens it, and each entry
 * swaps the fragment in home_content and closes it again. The PhoneGeocoder shadow and
 * Phone.giveLocation supply the location and city the weather page uses. Drawer animation is
 * advanced by hand through settle after each tap.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.mt.fragment.ColorFragment;
import com.mt.fragment.FindFriendFragment;
import com.mt.fragment.SettingFragment;
import com.mt.fragment.UserProfileFragment;
import com.mt.fragment.WeatherFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class HomeActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private static void tapMenuIcon(HomeActivity home) {
        AppTestSupport.tapNavigation((Toolbar) home.findViewById(R.id.toolbar));
        settle(home);
    }

    /** The frames a phone would draw while the drawer slides. */
    private static void settle(HomeActivity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Sixty frames of 16 ms run about 960 ms of clock; computeScroll is called each frame
        // because no drawing happens here and the drawer only moves when it runs.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Every call starts with the drawer closed and leaves it closed, so calls can follow one
     * another; it fails if the entry shows another page or the drawer stays open.
     */
    private static void assertPage(HomeActivity home, int entry, Class<?> page) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        tapMenuIcon(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(entry).performClick();
        settle(home);
        assertTrue(page.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.home_content)));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theMenuIconOpensTheDrawerAndEachEntryShowsItsPage() throws Exception {
        // A signed-in user, a bound BLEService and a Paris fix are set before building, since the
        // activity reads them when it starts.
        AppTestSupport.signInNewUser("Di");
        Phone.bindBleService();
        Phone.giveLocation(48.8667, 2.3333, "Paris");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // WeatherFragment is the page shown before any drawer entry is tapped.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof WeatherFragment);

        assertPage(home, R.id.drawer_find_friend, FindFriendFragment.class);
        assertPage(home, R.id.drawer_color, ColorFragment.class);
        assertPage(home, R.id.drawer_settings, SettingFragment.class);
        assertPage(home, R.id.drawer_profile, UserProfileFragment.class);
        // Returning to the weather entry last checks that the first page can be shown again after
        // the others.
        assertPage(home, R.id.drawer_weather, WeatherFragment.class);
    }
}
