/*
 * Drives WeatherActivity under Robolectric with the Geocoder shadow. Before each test the location
 * is set to Paris; after each, the process state is reset. The forecast checks compare each page's
 * labels with AppTestSupport.forecast for the same city, waiting first because the page fills in
 * asynchronously. The device-row test taps the row repeatedly, checks the command the umbrella
 * last received, and polls the uploaded record for the profile.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.Profile;
import com.mt.ble.BLEService;
import com.mt.helpful.CityInstance;
import com.mt.pubfun.PubFun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class WeatherActivityTest {
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK - 1, since Calendar.SUNDAY is 1.
     */
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Before
    public void setUp() {
        Phone.giveLocation(48.8667, 2.3333, "Paris");
        WeatherActivity.showdialog = false;
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String celsius(JSONObject day, String key) throws Exception {
        // Kelvin to whole Celsius, zero-padded to two characters: 278.15 gives 5.0 and then "05",
        // while 270.15 gives "-3".
        return String.format("%02.0f", day.getJSONObject("temp").getDouble(key) - 273.15);
    }

    private static void assertShowsForecast(View page, String city) throws Exception {
        // Waits for the city label because the fetch is asynchronous; the other labels are read
        // only after it matches.
        AppTestSupport.waitFor(city + "'s weather", () -> city.equals(text(page, R.id.local_city_txt)));
        JSONArray days = AppTestSupport.forecast(city, false);
        // Entry 0 is today (the main condition and the day temperature); entries 1 to 4 fill the
        // four small columns with max/min and a weekday.
        assertEquals(days.getJSONObject(0).getJSONArray("weather").getJSONObject(0).getString("main"), text(page, R.id.weather_txt));
        assertEquals(celsius(days.getJSONObject(0), "day") + " ℃", text(page, R.id.temp_txt));
        int[] temps = {R.id.temp1_1_txt, R.id.temp2_1_txt, R.id.temp3_1_txt, R.id.temp4_1_txt};
        int[] names = {R.id.data1_txt, R.id.data2_txt, R.id.data3_txt, R.id.data4_txt};
        // For example, on a Friday today is 5, so day i=3 is named DAYS[8 % 7], which is Monday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 1; i <= 4; i++) {
            JSONObject day = days.getJSONObject(i);
            assertEquals(celsius(day, "max") + " °/" + celsius(day, "min") + " °", text(page, temps[i - 1]));
            assertEquals(DAYS[(today + i) % 7], text(page, names[i - 1]));
        }
    }

    private static void pullDown(View page) {
        View scroll = page.findViewById(R.id.refreshable_view);
        long now = SystemClock.uptimeMillis();
        // A downward drag on the scroll view from y=20 to y=320, with DOWN, MOVE and UP at 0, 200
        // and 300 ms.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 100, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 320, 0));
    }

    @Test
    public void theLocationPageAndEachSavedCitysPageShowTheForecast() throws Exception {
        // Saved before the activity is built, so the pager holds two pages: the located city and
        // Buenos Aires.
        CityInstance.getInstance(RuntimeEnvironment.getApplication()).addCity("Buenos Aires");
        Phone.bindBleService();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ViewPager pager = (ViewPager) weather.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        View located = pager.getChildAt(0);
        assertShowsForecast(located, "Paris");

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View city = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertShowsForecast(city, "Buenos Aires");

        // no fetch runs unasked: every located fix has stopped its client
        ((TextView) city.findViewById(R.id.local_city_txt)).setText("");
        // The label is blanked, then the looper is run for 20 turns of 200 ms plus 50 ms sleeps,
        // about 5 s. Any fetch that was not asked for would write the city back and fail the next
        // check.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("", text(city, R.id.local_city_txt));
        // Only the pull should bring the city back.
        pullDown(city);
        assertShowsForecast(city, "Buenos Aires");

        city.findViewById(R.id.add_btn).performClick();
        // getNextStartedActivity also removes that intent from Robolectric's queue.
        assertEquals(SearchCityActivity.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeviceRowSwitchesTheLightAndUploadsTheRouteForTheProfile() throws Exception {
        // A random id, so the records looked up by this profile come from this run only.
        String profileId = "fb-" + UUID.randomUUID();
        Profile.setCurrentProfile(new Profile(profileId, "Ola Test"));
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:AB", -60, 80);
        BLEService service = Phone.bindBleService();
        // Connected, and the static flags set, before the activity is built, so its setup already
        // sees a connected light.
        service.conectBle("00:11:22:33:44:AB");
        PubFun.ble_Service_flag = true;
        PubFun.color_Select_index = 5;
        // Cleared so that the later wait is satisfied only by a record this test makes.
        WeatherActivity.recordId = null;
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = ((ViewPager) weather.findViewById(R.id.viewPager)).getChildAt(0);
        View deviceRow = page.findViewById(R.id.disconnect_with_layout);
        assertEquals(View.VISIBLE, deviceRow.getVisibility());

        deviceRow.performClick();
        // The first and second taps send commands that differ only in their last byte.
        assertArrayEquals(new byte[]{(byte) 0xAD, 0x35, (byte) 0x82, 0x00, 0x0A, 0x45}, umbrella.lastCommand());
        AppTestSupport.waitFor("the record", () -> WeatherActivity.recordId != null);
        JSONObject started = AppTestSupport.record(profileId);
        assertEquals(3, started.getInt("status"));
        assertEquals("Ola Test", started.getString("userName"));

        deviceRow.performClick();
        assertArrayEquals(new byte[]{(byte) 0xAD, 0x35, (byte) 0x82, 0x00, 0x0A, (byte) 0xA0}, umbrella.lastCommand());
        // The upload is asynchronous, so the record is polled until its status becomes 1; only
        // then must it carry an endLocation.
        AppTestSupport.waitFor("the finished record", () -> AppTestSupport.record(profileId).getInt("status") == 1);
        assertTrue(AppTestSupport.record(profileId).has("endLocation"));

        deviceRow.performClick();
        AppTestSupport.assertOneNewRecord(profileId);
        deviceRow.performClick();
    }
}
