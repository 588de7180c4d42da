/*
 * Pins MTBeacon's distance curve through four signal values, with a tolerance of 1e-9.
 */
package com.mt.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MTBeaconTest {

    @Test
    public void distanceGrowsTenfoldForEveryTwentyDecibels() {
        // The curve reads 1.0 at -59. Each further 20 dB weaker multiplies the distance by ten,
        // and 20 dB stronger divides it by ten.
        assertEquals(1.0, new MTBeacon(null, -59, new byte[0]).GetCurrentDistance(), 1e-9);
        assertEquals(10.0, new MTBeacon(null, -79, new byte[0]).GetCurrentDistance(), 1e-9);
        // Ten dB weaker than -59 gives 10^(10/20) = √10 ≈ 3.162, halfway along the curve on a log
        // scale.
        assertEquals(Math.sqrt(10), new MTBeacon(null, -69, new byte[0]).GetCurrentDistance(), 1e-9);
        assertEquals(0.1, new MTBeacon(null, -39, new byte[0]).GetCurrentDistance(), 1e-9);
    }
}
