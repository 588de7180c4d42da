/*
 * Checks that ColorsView turns a touch down into a sector number from 1 to 8, by the angle around
 * its centre, clockwise from the top, and reports it through its callback. A plain Application is
 * used, and the view is laid out by hand at 400x400, so its centre is (200, 200).
 */
package com.mt.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorsViewTest {
    /**
     * A one-element array, so the callback lambda can write into it.
     */
    private final int[] picked = new int[1];

    private int touch(ColorsView view, double degrees) {
        // Places the point 150 px from the centre at an angle measured counter-clockwise from the
        // right. y is subtracted because screen y grows downward, so 90 gives (200, 50), straight
        // up.
        double x = 200 + 150 * Math.cos(Math.toRadians(degrees));
        double y = 200 - 150 * Math.sin(Math.toRadians(degrees));
        // Reset so that a touch that picks nothing reads as 0.
        picked[0] = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        return picked[0];
    }

    @Test
    public void eachEighthAndEachAxisHasItsSectorClockwiseFromTheTop() {
        ColorsView view = new ColorsView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setCallback(i -> picked[0] = i);
        // the middle of each eighth, starting at the top and going clockwise
        int[] middles = {90, 45, 0, -45, -90, -135, 180, 135};
        for (int sector = 1; sector <= 8; sector++) {
            assertEquals("at " + middles[sector - 1] + " degrees", sector, touch(view, middles[sector - 1]));
        }
        // the axes: straight up, right, straight down, left
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        assertEquals(1, picked[0]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 390, 200, 0));
        assertEquals(3, picked[0]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 390, 0));
        assertEquals(5, picked[0]);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        assertEquals(7, picked[0]);
        // only a touch down picks
        picked[0] = 0;
        // A MOVE at a point that a DOWN would map to 3 leaves the value at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 390, 200, 0));
        assertEquals(0, picked[0]);
    }
}
