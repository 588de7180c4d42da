/*
 * Drives the side menu shared by the app's screens under Robolectric, with PhoneGeocoder shadowing
 * geocoding. setUp gives a Facebook profile, a bound BLE service and a London location before any
 * screen is built, and tearDown clears static state. The open helper shows the menu, taps a row
 * and checks the row's highlight. It checks the intent started next and that the current screen
 * finishes. Then it builds the next screen from that very intent, so a test chains screens one
 * after another. The back-key test catches System.exit with a SecurityManager to check the
 * double-press exit.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import com.facebook.Profile;
import com.mt.pubfun.PubFun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class BaseActivityMenuTest {

    @Before
    public void setUp() {
        Profile.setCurrentProfile(new Profile("fb-menu", "Menu Tester"));
        Phone.bindBleService();
        Phone.giveLocation(51.5083, -0.1253, "London");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * A row counts as highlighted when its background is a ColorDrawable of not_connected_color; a
     * background of another kind would throw ClassCastException here.
     */
    private static boolean highlighted(Activity activity, int row) {
        return ((ColorDrawable) activity.findViewById(row).getBackground()).getColor()
                == activity.getResources().getColor(R.color.not_connected_color);
    }

    /** Taps the row of the current screen's menu and starts the screen it opens. */
    private static Activity open(BaseActivity current, int row, Class<? extends Activity> expected) {
        current.showMenu();
        assertTrue(current.getSlidingMenu().isMenuShowing());
        current.findViewById(row).performClick();
        // The two connect rows are expected to stay unhighlighted after a tap, while every other
        // row is highlighted.
        boolean connectRow = row == R.id.connect_with_layout || row == R.id.connect_with_ok_layout;
        assertEquals(!connectRow, highlighted(current, row));
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(current.isFinishing());
        // Building from the captured intent passes its extras on; idling afterwards runs work the
        // new screen posted while starting.
        Activity opened = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    @Test
    public void eachRowOpensItsScreenHighlightedAndFinishesThePreviousOne() {
        // menu_sel is static and read when a screen is built, so it is set before the first
        // screen; with 0 the weather row is highlighted.
        BaseActivity.menu_sel = 0;
        Activity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertTrue(highlighted(screen, R.id.weather_btn));
        screen = open((BaseActivity) screen, R.id.find_neary_btn, FindNearyActivity.class);
        assertTrue(highlighted(screen, R.id.find_neary_btn));
        screen = open((BaseActivity) screen, R.id.history_btn, HistoryActivity.class);
        screen = open((BaseActivity) screen, R.id.color_btn, ColorsActivity.class);
        screen = open((BaseActivity) screen, R.id.settings_btn, SettingsActivity.class);
        screen = open((BaseActivity) screen, R.id.weather_btn, WeatherActivity.class);
        assertTrue(highlighted(screen, R.id.weather_btn));
        assertFalse(highlighted(screen, R.id.settings_btn));
        // The top view opens MainActivity for choosing an account and sets account_Select_flag.
        screen = open((BaseActivity) screen, R.id.__top_view, MainActivity.class);
        assertTrue(PubFun.account_Select_flag);
        BaseActivity account = (BaseActivity) screen;
        // MainActivity has the same menu, so its people row can be tapped through open as well.
        open(account, R.id.find_friend_btn, FindPeopleActivity.class);
    }

    @Test
    public void theConnectRowOpensTheSearchOrTheDeviceSettings() {
        BaseActivity.menu_sel = 0;
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        open(weather, R.id.connect_with_layout, SearchActivity.class);

        // The flags are static: menu_sel is set again and the BLE flag raised before building a
        // second weather screen, so its menu shows the connected row, which opens the Bluetooth
        // settings.
        BaseActivity.menu_sel = 0;
        PubFun.ble_Service_flag = true;
        WeatherActivity connected = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        open(connected, R.id.connect_with_ok_layout, BluetoothSettingActivity.class);
    }

    @Test
    public void backOnceWarnsAndTwiceWithinThreeSecondsExits() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, shows the press-again toast and leaves the screen
        // open.
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(settings.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The replacement allows every permission, so nothing else in the test is blocked, and
        // turns System.exit into an exception that carries the status, keeping the test JVM alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored in finally, even when the assertion fails, so later
            // tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        // The screen was finished before exit was called.
        assertTrue(settings.isFinishing());
    }
}
