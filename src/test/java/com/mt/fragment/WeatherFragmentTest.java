/*
 * Tests the weather pager of HomeActivity with the PhoneGeocoder shadow. openHome fixes the device
 * location and saves cities before the activity is built, so the pager has a page for the located
 * city followed by one per saved city. page finds a page by its tag, and assertShowsForecast
 * compares it with the forecast AppTestSupport fetches for the same city. Other tests cover a
 * failed request, the connect row with and without a device, and the device row's commands and
 * route recording.
 */
package com.mt.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.mt.ble.BLEService;
import com.mt.helpful.CityInstance;
import com.mt.helpful.Helpful;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.DeviceFinderActivity;
import com.mt.umbrella.HomeActivity;
import com.mt.umbrella.Phone;
import com.mt.umbrella.PhoneGeocoder;
import com.mt.umbrella.R;
import com.mt.view.WeatherView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class WeatherFragmentTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
     */
    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page shows the service's forecast for the city: today and the next four days. */
    private static void assertShowsForecast(WeatherView page, String city) throws Exception {
        JSONArray days = AppTestSupport.forecast(city, true);
        JSONObject today = days.getJSONObject(0);
        assertEquals(today.getJSONArray("weather").getJSONObject(0).getString("main"), text(page, R.id.weather_txt));
        // The day temperature is rounded to the nearest whole degree before the degree sign is
        // added.
        assertEquals(Math.round(today.getJSONObject("temp").getDouble("day")) + "°", text(page, R.id.temp_txt));
        // On a Friday DAY_OF_WEEK is 6, so weekday is 5. The four later days are then (5+1)%7 = 6
        // for Sat, then Sun, Mon and Tue, with the modulo wrapping past Saturday.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int[] others = {R.id.data1_layout, R.id.data2_layout, R.id.data3_layout, R.id.data4_layout};
        for (int i = 1; i <= 4; i++) {
            View other = page.findViewById(others[i - 1]);
            assertEquals(WEEK[(weekday + i) % 7], text(other, R.id.weather_tv_date));
            assertEquals(Math.round(days.getJSONObject(i).getJSONObject("temp").getDouble("day")) + "°",
                    text(other, R.id.weather_tv_temp));
        }
    }

    /**
     * The location and the saved cities must be in place before setup, so the pager is built with
     * them.
     */
    private HomeActivity openHome(String... savedCities) {
        Phone.bindBleService();
        Phone.giveLocation(51.5083, -0.1253, "London");
        CityInstance cities = CityInstance.getInstance(RuntimeEnvironment.getApplication());
        for (String city : savedCities) cities.addCity(city);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Index 0 is the located page, whose tag is null. Index n is the page tagged with entry n-1 of
     * the saved list. The children are searched because their order need not match page order.
     */
    private static WeatherView page(HomeActivity home, int index) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WeatherView page = (WeatherView) pager.getChildAt(i);
            if ((index == 0 && page.getTag() == null) || (index > 0 && CityInstance.getInstance(home).getmCityList().get(index - 1).equals(page.getTag()))) {
                return page;
            }
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void theFirstPageIsTheLocatedCityAndEachSavedCityFollows() throws Exception {
        HomeActivity home = openHome("Paris");
        TextView title = (TextView) home.findViewById(R.id.toolbar_title);
        // The title shows the located city once the location has been resolved.
        AppTestSupport.waitFor("located city", () -> "London".equals(title.getText().toString()));
        WeatherView located = page(home, 0);
        AppTestSupport.waitFor("London's forecast", () -> text(located, R.id.temp_txt).length() > 0);
        assertShowsForecast(located, "London");

        WeatherView paris = page(home, 1);
        AppTestSupport.waitFor("Paris's forecast", () -> text(paris, R.id.temp_txt).length() > 0);
        assertShowsForecast(paris, "Paris");
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Changing page updates the title at once, without a wait.
        assertEquals("Paris", title.getText().toString());

        ((TextView) paris.findViewById(R.id.temp_txt)).setText("");
        // With the temperature emptied first, the wait proves that onRefresh rewrote it, and the
        // indicator must be off afterwards.
        paris.onRefresh();
        AppTestSupport.waitFor("the refreshed forecast", () -> text(paris, R.id.temp_txt).length() > 0);
        assertFalse(((SwipeRefreshLayout) paris.findViewById(R.id.refreshable_view)).isRefreshing());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndStopsRefreshing() {
        // The service gives no forecast for this city, so its page's request fails on load.
        HomeActivity home = openHome("Atlantis");
        WeatherView atlantis = page(home, 1);
        String error = home.getString(R.string.str_request_weather_error);
        AppTestSupport.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        // a pull down: the gesture shows the indicator, the failed request stops it
        ShadowToast.reset();
        // Calling onRefresh directly skips the gesture, so the indicator is switched on by hand.
        // The toast reset means the wait below needs a new toast.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) atlantis.findViewById(R.id.refreshable_view);
        refresh.setRefreshing(true);
        atlantis.onRefresh();
        AppTestSupport.waitFor("the error again", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void withNoDeviceTheConnectRowOpensTheDeviceFinder() {
        // No device is connected here, so the row on offer is the connect row.
        HomeActivity home = openHome();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.connect_with_layout).performClick();
        assertEquals(DeviceFinderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeviceRowSwitchesTheLightAndRecordsTheRoute() throws Exception {
        String userId = AppTestSupport.signInNewUser("Eve");
        // A simulated umbrella at this address, which the service connects to before the screen is
        // built.
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:66", -60, 80);
        BLEService service = Phone.bindBleService();
        service.conectBle("00:11:22:33:44:66");
        // Static fields are set to known values before the screen is built, so the commands
        // checked below start from a fixed state.
        PubFun.color_Select_index = 2;
        PubFun.umbrellahere_on_flag = false;
        Phone.giveLocation(51.5083, -0.1253, "London");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View deviceRow = home.findViewById(R.id.disconnect_with_layout);
        assertEquals(View.VISIBLE, deviceRow.getVisibility());

        // The first tap sends one command and starts a record with status 3 at the located point,
        // holding one start location entry.
        deviceRow.performClick();
        assertArrayEquals(new byte[]{0x27, (byte) 0x99, 0x4d, 0x00, 0x0a, 0x45}, umbrella.lastCommand());
        AppTestSupport.waitFor("the record", () -> WeatherFragment.recordId != null);
        JSONObject started = AppTestSupport.record(userId);
        assertEquals(3, started.getInt("status"));
        assertEquals("Eve Test", started.getString("userName"));
        assertEquals(51.5083, started.getJSONObject("startPoint").getDouble("latitude"), 1e-6);
        assertEquals(1, started.getJSONArray("startLocation").length());

        // The open record gains route data while it stays open.
        AppTestSupport.waitFor("a route point", () -> AppTestSupport.record(userId).has("routeData"));

        // The second tap sends a command that differs only in its last byte. It finishes the
        // record with status 1 and an end location, and leaves the flag false.
        deviceRow.performClick();
        assertArrayEquals(new byte[]{0x27, (byte) 0x99, 0x4d, 0x00, 0x0a, (byte) 0xA0}, umbrella.lastCommand());
        AppTestSupport.waitFor("the finished record", () -> AppTestSupport.record(userId).getInt("status") == 1);
        assertNotNull(AppTestSupport.record(userId).getJSONArray("endLocation"));
        assertFalse(PubFun.umbrellahere_on_flag);
        assertEquals(Helpful.BLE_MAC, "00:11:22:33:44:66");

        // A third tap starts exactly one new record for the user.
        deviceRow.performClick();
        AppTestSupport.assertOneNewRecord(userId);
        deviceRow.performClick();
    }

    @Test
    public void theConnectRowTappedBeforeTheServiceConnectsOpensTheDeviceFinder() {
        HomeActivity home = openHome();
        home.findViewById(R.id.drawer_weather).performClick();
        // Runs the drawer's fragment transaction now, so the connect row exists without idling the
        // looper.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.connect_with_layout).performClick();
        assertEquals(DeviceFinderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
