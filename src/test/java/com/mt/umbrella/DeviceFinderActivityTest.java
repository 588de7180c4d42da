/*
 * Tests the BLE device picker against the simulated light from Phone. setUp binds BLEService,
 * offers one light at -63 dBm and clears PubFun.ble_Service_flag, which the tests read as the
 * connected marker. Advertisements reach the activity through its registered scan callbacks, and a
 * tap on a row goes through the light's GATT connection interceptor. Toasts, activity results and
 * the flag then show how the connection ended.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.pubfun.PubFun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceFinderActivityTest {
    /**
     * The light offered in setUp; tests may set its refuse flag before the activity connects.
     */
    private Phone.Umbrella umbrella;

    @Before
    public void setUp() {
        Phone.bindBleService();
        umbrella = Phone.offerUmbrella("Umbrella", "00:11:22:33:44:77", -63, 80);
        // Cleared so that a true value at the end of a test can only come from a connection made
        // in that test.
        PubFun.ble_Service_flag = false;
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Idles the main looper first so work posted from the scan callback reaches the adapter, then
     * gives the list a size so it can lay out rows.
     */
    private static ListView list(Activity finder) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) finder.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // getView with a null convertView inflates a fresh row, so the text is read without
        // depending on which children the list created.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachDeviceOnceAndATapConnects() {
        DeviceFinderActivity finder = Robolectric.buildActivity(DeviceFinderActivity.class).setup().get();
        umbrella.advertise();
        // A second advertisement from the same address checks de-duplication: the count must stay
        // 1, not 2.
        umbrella.advertise();
        ListView list = list(finder);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Umbrella", row(list, 0, R.id.device_name_txt));
        // The row shows the advertised RSSI, -63, followed by the unit "dBm".
        assertEquals("-63dBm", row(list, 0, R.id.averagerssi));

        list.performItemClick(null, 0, 0);
        // The connection completes through callbacks rather than inside performItemClick, so the
        // test polls until the finder finishes.
        AppTestSupport.waitFor("connected", finder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        assertTrue(PubFun.ble_Service_flag);
    }

    @Test
    public void aRefusedConnectionShowsTheTimeOut() {
        // Set before the activity connects, so the interceptor reports GATT_FAILURE and no
        // services.
        umbrella.refuse = true;
        DeviceFinderActivity finder = Robolectric.buildActivity(DeviceFinderActivity.class).setup().get();
        umbrella.advertise();
        list(finder).performItemClick(null, 0, 0);
        String timeOut = finder.getString(R.string.str_ble_connect_time_out);
        // The failure ends in the time-out toast, polled because it arrives after the click
        // returns.
        AppTestSupport.waitFor("the time-out", () -> timeOut.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(finder.isFinishing());
        assertFalse(PubFun.ble_Service_flag);
    }

    @Test
    public void withBluetoothOffItAsksToEnableItAndARefusalShowsTheError() {
        // With the adapter off, building the activity must start the system enable request for a
        // result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceFinderActivity finder = Robolectric.buildActivity(DeviceFinderActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(finder).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Answering the request with RESULT_CANCELED stands for the user refusing, which must show
        // the err_open_ble toast.
        shadowOf(finder).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(finder.getString(R.string.err_open_ble), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownScansAgain() throws Exception {
        DeviceFinderActivity finder = Robolectric.buildActivity(DeviceFinderActivity.class).setup().get();
        umbrella.advertise();
        assertEquals(1, list(finder).getAdapter().getCount());
        Phone.Umbrella other = Phone.offerUmbrella("Umbrella 2", "00:11:22:33:44:88", -70, 50);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) finder.findViewById(R.id.refreshable_view);
        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads the
        // private mListener field and calls onRefresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Only the second light advertises after the refresh; a count of 1 showing "Umbrella 2"
        // proves the refresh emptied the old list.
        other.advertise();
        ListView list = list(finder);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Umbrella 2", row(list, 0, R.id.device_name_txt));
        // The spinner must be stopped once the rescan has results.
        assertFalse(refresh.isRefreshing());
    }
}
