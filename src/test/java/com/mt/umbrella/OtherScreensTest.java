/*
 * Starts FindNearyActivity, ColorsActivity, SettingsActivity, SearchActivity,
 * BluetoothSettingActivity, HistoryActivity and FindPeopleActivity directly and checks what each
 * shows. setUp makes a random-id Facebook profile the current one and gives a Paris location fix,
 * and the tests build on both. Records come from AppTestSupport, and BLE comes from Phone's bound
 * BLEService and simulated lights. Two tests also destroy a second copy of a screen and check that
 * it stops updating.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.facebook.Profile;
import com.kyleduo.switchbutton.SwitchButton;
import com.mt.dao.SettingPreferenceDao;
import com.mt.fragment.FindFriendFragment;
import com.mt.pubfun.PubFun;
import com.mt.view.ColorsView;
import com.parse.ParseGeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The other version's screens, started as the sliding menu starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class OtherScreensTest {
    /**
     * The signed-in user's id, unique per test so the user's own records can be told apart from
     * others.
     */
    private String profileId;

    @Before
    public void setUp() {
        profileId = "fb-" + UUID.randomUUID();
        Profile.setCurrentProfile(new Profile(profileId, "Pia Test"));
        Phone.giveLocation(48.8667, 2.3333, "Paris");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @Test
    public void findNearbyMarksOtherUsersWaitingNearbyAndATapShowsThem() throws Exception {
        // Clearing all records first leaves only the four below for the query to find.
        AppTestSupport.clearRecords();
        // The four records are another user waiting (status 0) nearby, the signed-in user's own, a
        // finished one (status 1) and one at latitude 49.3, about 0.43 degrees or roughly 48 km
        // north; only the first must become a marker.
        double[] near = {48.8700, 2.3400};
        AppTestSupport.createRecord("fb-other", "Quin Test", 0, near, null);
        AppTestSupport.createRecord(profileId, "Pia Test", 0, near, null);
        AppTestSupport.createRecord("fb-done", "Rae Test", 1, near, near);
        AppTestSupport.createRecord("fb-far", "Sol Test", 0, new double[]{49.3, 2.33}, null);
        Phone.bindBleService();
        org.robolectric.android.controller.ActivityController<FindNearyActivity> screen = Robolectric.buildActivity(FindNearyActivity.class).setup();
        FindNearyActivity neary = screen.get();
        BaiduMap map = ((MapView) neary.findViewById(R.id.bmapView)).getMap();
        // Markers are added after a query, so the test polls for them and then idles to run
        // anything still posted.
        AppTestSupport.waitFor("the markers", () -> !map.getMarkers().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(1, map.getMarkers().size());
        // The map is centred on the location fix given in setUp.
        assertEquals(48.8667, map.getCenter().latitude, 1e-6);
        Marker marker = map.getMarkers().get(0);
        // The expected distance uses the same ParseGeoPoint kilometre distance, times 1000 for
        // metres, with two decimals and " m Away".
        double distance = new ParseGeoPoint(near[0], near[1]).distanceInKilometersTo(new ParseGeoPoint(48.8667, 2.3333)) * 1000;
        assertEquals("Quin Test", marker.getExtraInfo().getString("title"));
        assertEquals(String.format("%.2f", distance) + " m Away", marker.getExtraInfo().getString("subtitle"));
        // The marker click must be handled and show title and subtitle joined by a newline in a
        // toast.
        assertTrue(map.clickMarker(marker));
        assertEquals("Quin Test\n" + String.format("%.2f", distance) + " m Away", ShadowToast.getTextOfLatestToast());

        // After destroy, isFirstLoc is set back to true and three seconds of clock run; it must
        // still be true, so no location fix reached the destroyed screen.
        screen.pause().stop().destroy();
        neary.isFirstLoc = true;
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("no fix after the screen is gone", neary.isFirstLoc);
    }

    @Test
    public void coloursAreSentToAConnectedLightOrTheSearchOpens() {
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:CD", -60, 80);
        // The light is offered and connected before the screen is built, so the screen finds a
        // connected service.
        Phone.bindBleService().conectBle("00:11:22:33:44:CD");
        ColorsActivity colours = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ColorsView wheel = (ColorsView) colours.findViewById(R.id.color_view);
        // A touch at a tenth of the width and half the height is expected to pick the wheel
        // segment drawn with pickcolor7, recorded as index 6.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.1f, wheel.getHeight() / 2f, 0));
        assertEquals(R.drawable.pickcolor7, shadowOf(colours.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId());
        colours.findViewById(R.id.confirm_btn).performClick();
        // The confirmation toast arrives after the write, so the test polls for its exact text.
        AppTestSupport.waitFor("the colour", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // lastCommand returns the bytes of the latest GATT write, which must match this sequence
        // byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xB1, (byte) 0xAC, (byte) 0xA7, 0x00, 0x0A, 0x45}, umbrella.lastCommand());
        assertEquals(6, PubFun.color_Select_index);

        // Binding again registers a fresh service that has not connected, so the confirm button
        // must start SearchActivity instead of writing.
        Phone.bindBleService();
        ColorsActivity unconnected = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        unconnected.findViewById(R.id.confirm_btn).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(unconnected).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsSwitchesFlipAndKeepYesOrNo() {
        Phone.bindBleService();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.settingItemsListView);
        // on a short screen the list hands back rows that scrolled away
        AppTestSupport.layout(rows, 90);
        rows.setSelection(8);
        AppTestSupport.layout(rows, 90);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Contact Us", ((TextView) last.findViewById(R.id.mainlist_btn_name)).getText().toString());
        // A 1600-pixel layout shows all nine rows, so getChildAt(i) is adapter position i in the
        // checks that follow.
        AppTestSupport.layout(rows, 1600);
        assertEquals(9, rows.getAdapter().getCount());
        String[] headers = {"General", "Social", "Umbrella Here"};
        int[] headerRows = {0, 4, 6};
        for (int i = 0; i < 3; i++) {
            assertEquals(headers[i], ((TextView) rows.getChildAt(headerRows[i]).findViewById(R.id.mainlist_title_name)).getText().toString());
        }
        // Reads the same "settingInfo" preferences the screen writes, so each flip can be checked
        // in storage.
        SettingPreferenceDao saved = new SettingPreferenceDao(settings, "settingInfo");
        // Rows 1, 2, 3 and 5 hold switches; each starts checked and one click turns it off, after
        // which the four stored settings must all read "N".
        int[] switchRows = {1, 2, 3, 5};
        for (int row : switchRows) {
            SwitchButton toggle = (SwitchButton) rows.getChildAt(row).findViewById(R.id.sb_ios);
            assertTrue(toggle.isChecked());
            toggle.performClick();
            assertFalse(toggle.isChecked());
        }
        assertEquals("N", saved.getNfcSetting());
        assertEquals("N", saved.getAulSetting());
        assertEquals("N", saved.getAonSetting());
        assertEquals("N", saved.getAfmSetting());
        // Turning row 1 back on must store "Y" for the setting read by getNfcSetting, tying that
        // row to it.
        SwitchButton notification = (SwitchButton) rows.getChildAt(1).findViewById(R.id.sb_ios);
        notification.performClick();
        assertTrue(notification.isChecked());
        assertEquals("Y", saved.getNfcSetting());
        // Row 7 is a plain entry, so its switch is hidden.
        assertEquals(View.GONE, rows.getChildAt(7).findViewById(R.id.sb_ios).getVisibility());
    }

    /**
     * Sends only a down event at y=10 and an up event at y=400 300 ms later, a 390-pixel downward
     * gesture with no move events between them.
     */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void searchListsTheLightsAndATapConnectsAndOpensTheWeather() {
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:EF", -58, 80);
        Phone.bindBleService();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        umbrella.advertise();
        // A repeated advertisement must not add a second row.
        umbrella.advertise();
        ShadowLooper.idleMainLooper();
        ListView devices = (ListView) search.findViewById(R.id.device_list);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Umbrella", ((TextView) row.findViewById(R.id.device_name_txt)).getText().toString());
        assertEquals("-58dBm", ((TextView) row.findViewById(R.id.averagerssi)).getText().toString());

        Phone.Umbrella other = Phone.offerUmbrella("Umbrella 2", "00:11:22:33:44:F0", -70, 60);
        // The pull starts a new scan; only the second light advertises afterwards, so it must
        // become the first row.
        pullDown(search.findViewById(R.id.refreshable_view));
        other.advertise();
        ShadowLooper.idleMainLooper();
        assertEquals("Umbrella 2", ((TextView) devices.getAdapter().getView(0, null, devices)
                .findViewById(R.id.device_name_txt)).getText().toString());

        devices.performItemClick(null, 0, 0);
        AppTestSupport.waitFor("connected", search::isFinishing);
        assertTrue(PubFun.ble_Service_flag);
        // After connecting, the search screen finishes and starts WeatherActivity.
        assertEquals(WeatherActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeviceSettingsShowTheBatteryAndDisableDisconnects() {
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:F1", -60, 80);
        com.mt.ble.BLEService service = Phone.bindBleService();
        service.conectBle("00:11:22:33:44:F1");
        // Set by hand because no scan screen ran to set it after the connection.
        PubFun.ble_Service_flag = true;
        BluetoothSettingActivity settings = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        TextView level = (TextView) settings.findViewById(R.id.battery_textview);
        View icon = settings.findViewById(R.id.set__battery_view);
        // Each pair is a level and the battery drawable expected for it; 5 must still show
        // battery5 while 4 shows battery_thumb.
        int[][] thresholds = {{80, R.drawable.battery75}, {90, R.drawable.battery}, {50, R.drawable.battery50},
                {25, R.drawable.battery25}, {5, R.drawable.battery5}, {4, R.drawable.battery_thumb}};
        for (int[] threshold : thresholds) {
            umbrella.setBatteryLevel(threshold[0]);
            // Five seconds of clock let the screen read the level again; the text is then polled
            // until it shows the new percent.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            AppTestSupport.waitFor(threshold[0] + "%", () -> (threshold[0] + "%").equals(level.getText().toString()));
            assertEquals(threshold[1], shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        // A second copy of the screen reads a level once and is destroyed; it reads "4%", the last
        // level set above.
        org.robolectric.android.controller.ActivityController<BluetoothSettingActivity> gone =
                Robolectric.buildActivity(BluetoothSettingActivity.class).setup();
        TextView goneLevel = (TextView) gone.get().findViewById(R.id.battery_textview);
        AppTestSupport.waitFor("the level", () -> goneLevel.length() > 0);
        gone.pause().stop().destroy();
        // Levels 60 and 61 must reach the first screen while the destroyed copy keeps "4%",
        // proving its reads stopped.
        for (int percent = 60; percent < 62; percent++) {
            umbrella.setBatteryLevel(percent);
            String shown = percent + "%";
            AppTestSupport.waitFor("the open screen's " + shown, () -> {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return shown.equals(level.getText().toString());
            });
        }
        assertEquals("no reading after the screen is gone", "4%", goneLevel.getText().toString());

        // Disable must disconnect the service, clear the flag, finish the screen and start
        // WeatherActivity.
        settings.findViewById(R.id.setbluetooth_disable).performClick();
        assertFalse(service.isConect());
        assertFalse(PubFun.ble_Service_flag);
        assertTrue(settings.isFinishing());
        assertEquals(WeatherActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsTheFinishedRoutesAndFindPeopleShowsTheSearch() throws Exception {
        double[] start = {51.50, -0.12};
        double[] end = {51.51, -0.12};
        // One record has status 1 and lasts 3725 s, the other has status 3; only the first must be
        // listed.
        AppTestSupport.setDuration(AppTestSupport.createRecord(profileId, "Pia Test", 1, start, end), 3725);
        AppTestSupport.createRecord(profileId, "Pia Test", 3, start, end);
        Phone.bindBleService();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        AppTestSupport.waitFor("the history", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        // The row must end with the route distance to one decimal, four spaces and 3725 s shown as
        // "01:02:05".
        assertTrue(row, row.endsWith(String.format("%.1f m    01:02:05", PubFun.getDistanceFromXtoY(start[0], start[1], end[0], end[1]))));

        FindPeopleActivity findPeople = Robolectric.buildActivity(FindPeopleActivity.class).setup().get();
        // FindPeopleActivity hosts FindFriendFragment in fragment_content and shows its search
        // layout.
        assertTrue(findPeople.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof FindFriendFragment);
        assertEquals(View.VISIBLE, findPeople.findViewById(R.id.find_people_search_l).getVisibility());
    }
}
