/*
 * Checks the settings page of HomeActivity. Its four switches start off, write their state through
 * PreferencesUtil when clicked and show that state again in a new activity. Its rows hand view,
 * mail and activity intents to the platform. openSettings builds a fresh activity with the
 * bluetooth service bound and opens the page from the drawer each time.
 */
package com.mt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kyleduo.switchbutton.SwitchButton;
import com.mt.helpful.PreferencesUtil;
import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.CityManagerActivity;
import com.mt.umbrella.HomeActivity;
import com.mt.umbrella.Phone;
import com.mt.umbrella.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * The order matters: the expected array in the restart test lists the states in this same
     * order.
     */
    private static final int[] SWITCHES = {R.id.setting_btn_notify, R.id.setting_btn_use_location,
            R.id.setting_btn_anonymouse_on_map, R.id.setting_btn_appear_on_map};

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Idling the main looper after the drawer click lets the page's work run before any view is
     * looked up.
     */
    private static ActivityController<HomeActivity> openSettings() {
        Phone.bindBleService();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.drawer_settings).performClick();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void theSwitchesKeepTheirStateAcrossRestarts() {
        ActivityController<HomeActivity> first = openSettings();
        for (int id : SWITCHES) assertFalse(((SwitchButton) first.get().findViewById(id)).isChecked());
        first.get().findViewById(R.id.setting_btn_notify).performClick();
        first.get().findViewById(R.id.setting_btn_appear_on_map).performClick();
        // The click writes the preference at once, not only when the page closes.
        assertTrue(PreferencesUtil.getBoolByKey(first.get(), "KEY_NOTIFICATION", false));
        assertTrue(PreferencesUtil.getBoolByKey(first.get(), "KEY_APPEAR_ON_MAP", false));
        // The first activity is torn down completely before the second is built, so the second can
        // only learn the states from the stored preferences.
        first.pause().stop().destroy();

        HomeActivity again = openSettings().get();
        // Notify and appear-on-map were clicked; use-location and anonymous-on-map were not.
        boolean[] expected = {true, false, false, true};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(expected[i], ((SwitchButton) again.findViewById(SWITCHES[i])).isChecked());
        }
    }

    @Test
    public void theRowsOpenTheWebsiteMailAndLocations() {
        HomeActivity home = openSettings().get();
        home.findViewById(R.id.setting_btn_visit_web).performClick();
        // Started activities are recorded rather than launched, so each intent is read back from
        // the shadow right after its click.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.app.example", web.getDataString());

        home.findViewById(R.id.setting_btn_contact_us).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@app.example", mail.getDataString());

        home.findViewById(R.id.setting_btn_edit_location).performClick();
        assertEquals(CityManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
