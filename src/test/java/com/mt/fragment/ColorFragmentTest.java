/*
 * Drives the colour page of HomeActivity against a simulated phone and umbrella. Helpers open the
 * page from the drawer, touch the colour wheel right of centre and offer and connect a fake
 * umbrella. The tests check the page background and the exact command bytes written, a failure
 * toast when writes are rejected, and a jump to DeviceFinderActivity when no device is available
 * or when the service is not yet connected.
 */
package com.mt.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.mt.pubfun.PubFun;
import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.DeviceFinderActivity;
import com.mt.umbrella.HomeActivity;
import com.mt.umbrella.Phone;
import com.mt.umbrella.R;
import com.mt.view.ColorsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColorFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private static HomeActivity openColourPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_color).performClick();
        // The drawer's commit is asynchronous, and idling the main looper runs it so the colour
        // page exists before it is used.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static void touchRightOfCentre(HomeActivity home) {
        ColorsView wheel = (ColorsView) home.findViewById(R.id.color_view);
        // A point at 90% of the width and half the height lies on the right of the wheel's centre.
        float x = wheel.getWidth() * 0.9f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static Phone.Umbrella connectedUmbrella(String address) {
        Phone.Umbrella umbrella = Phone.offerUmbrella("Umbrella", address, -60, 80);
        // Asks the bound BLE service to connect to the offered address, so confirm has a device to
        // write to.
        Phone.bindBleService().conectBle(address);
        return umbrella;
    }

    @Test
    public void aTouchedSectorIsShownAndConfirmSendsItsColour() {
        Phone.Umbrella umbrella = connectedUmbrella("00:11:22:33:44:99");
        HomeActivity home = openColourPage();
        touchRightOfCentre(home);
        View page = home.findViewById(R.id.main_layout);
        // The touch is expected to change the page background to pickcolor3.
        assertEquals(R.drawable.pickcolor3, shadowOf(page.getBackground()).getCreatedFromResId());

        home.findViewById(R.id.confirm_btn).performClick();
        String success = home.getString(R.string.str_set_color_success);
        // Waits until the latest toast is the success text, because the write finishes
        // asynchronously.
        AppTestSupport.waitFor("the colour", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        // Compares the full command the umbrella last received, byte for byte.
        assertArrayEquals(new byte[]{0x27, (byte) 0x99, 0x4D, 0x00, 0x0A, 0x45}, umbrella.lastCommand());
        // The same touch is expected to store index 2 as the selected colour.
        assertEquals(2, PubFun.color_Select_index);
    }

    @Test
    public void aRejectedWriteShowsTheFailure() {
        Phone.Umbrella umbrella = connectedUmbrella("00:11:22:33:44:9A");
        // Every write to this umbrella is rejected, so confirm must end in the failure toast.
        umbrella.failWrites();
        HomeActivity home = openColourPage();
        home.findViewById(R.id.confirm_btn).performClick();
        String failed = home.getString(R.string.str_set_color_failed);
        AppTestSupport.waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNoDeviceConfirmOpensTheDeviceFinder() {
        // The service is bound but no umbrella is offered or connected.
        Phone.bindBleService();
        HomeActivity home = openColourPage();
        home.findViewById(R.id.confirm_btn).performClick();
        assertEquals(DeviceFinderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmBeforeTheServiceConnectsOpensTheDeviceFinder() {
        Phone.bindBleService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_color).performClick();
        // Runs only the pending drawer transaction without idling the main looper, so other queued
        // main-thread work, such as the service connection the test name refers to, has not run
        // when confirm is clicked.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.confirm_btn).performClick();
        assertEquals(DeviceFinderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
