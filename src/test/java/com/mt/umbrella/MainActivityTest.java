/*
 * Tests the Facebook sign-in screen. The sign-in takes its profile from the system properties
 * named by LoginManager.PROFILE_ID and PROFILE_NAME; with none set it is refused. A successful
 * sign-in swaps the before-login layout for the account layout and starts WeatherActivity. It then
 * fills in the account totals from records AppTestSupport created, and a refusal shows an alert
 * and keeps the before-login layout.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.mt.pubfun.PubFun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        // The properties are process-wide, so they are cleared to keep a later test's sign-in
        // refused.
        System.clearProperty(LoginManager.PROFILE_ID);
        System.clearProperty(LoginManager.PROFILE_NAME);
        AppTestSupport.resetProcessState();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signingInShowsTheAccountTotalsAndOpensTheWeather() throws Exception {
        // A random profile id keeps records from other runs out of this user's totals.
        String profileId = "fb-" + UUID.randomUUID();
        double[] start = {51.50, -0.12};
        double[] end = {51.50, -0.10};
        // Two records share the route: status 1 lasting 3725 s and status 0 lasting 100 s. The
        // totals expected below count only the first, since 3725 s is 1 h 2 min 5 s, shown as
        // "01:02:05", with a share count of 1.
        AppTestSupport.setDuration(AppTestSupport.createRecord(profileId, "Nia Test", 1, start, end), 3725);
        AppTestSupport.setDuration(AppTestSupport.createRecord(profileId, "Nia Test", 0, start, end), 100);
        System.setProperty(LoginManager.PROFILE_ID, profileId);
        System.setProperty(LoginManager.PROFILE_NAME, "Nia Test");
        Phone.bindBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.before_login_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.after_login_layout).getVisibility());

        // Clicking the login button runs the sign-in, and idling the looper lets its callback
        // update the views.
        main.findViewById(R.id.facebook_LoginButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(profileId, Profile.getCurrentProfile().getId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.after_login_layout).getVisibility());
        assertEquals("Nia Test", text(main, R.id.account_name));
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The totals arrive after the sign-in callback, so the test waits until the shared-time
        // field has text.
        AppTestSupport.waitFor("the totals", () -> text(main, R.id.account_share_input).length() > 0);
        assertEquals("01:02:05", text(main, R.id.account_share_input));
        assertEquals("Shared 1 Times", text(main, R.id.account_share_time));
        // The expected distance uses the same PubFun.getDistanceFromXtoY with one decimal and "
        // m", so it matches whatever formula it uses; it equals one record's distance, so the
        // status 0 record adds nothing.
        assertEquals(String.format("%.1f m", PubFun.getDistanceFromXtoY(start[0], start[1], end[0], end[1])),
                text(main, R.id.account_distance_input));
    }

    @Test
    public void aRefusedSignInShowsTheAlert() {
        Phone.bindBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.facebook_LoginButton).performClick();
        ShadowLooper.idleMainLooper();
        // No profile was set, so the sign-in must leave no current profile.
        assertNull(Profile.getCurrentProfile());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        ShadowAlertDialog shadow = shadowOf(alert);
        // The alert's title and message come from the cancelled and permission_not_granted
        // strings.
        assertEquals(main.getString(R.string.cancelled), shadow.getTitle().toString());
        assertEquals(main.getString(R.string.permission_not_granted), shadow.getMessage().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.before_login_layout).getVisibility());
    }
}
