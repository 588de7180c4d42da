/*
 * Checks PubFun's distance and clock helpers. getDistanceFromXtoY returns metres along the great
 * circle between two latitude/longitude pairs, is zero for equal points and gives the same value
 * in either direction. getCurrentDate and getCurrentTime give strings that, joined, parse to
 * within five seconds of now.
 */
package com.mt.pubfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PubFunTest {

    @Test
    public void distanceIsTheGreatCircleInMetres() {
        assertEquals(0, PubFun.getDistanceFromXtoY(51.5, -0.12, 51.5, -0.12), 1e-9);
        // one degree of latitude is about 111.3 km on the earth's equatorial radius
        assertEquals(111319, PubFun.getDistanceFromXtoY(10, 20, 11, 20), 1);
        // London to Paris
        assertEquals(344000, PubFun.getDistanceFromXtoY(51.5074, -0.1278, 48.8566, 2.3522), 2000);
        // Swapping the two points must not change the distance beyond rounding.
        assertEquals(PubFun.getDistanceFromXtoY(1, 2, 3, 4), PubFun.getDistanceFromXtoY(3, 4, 1, 2), 1e-6);
    }

    @Test
    public void dateAndTimeJoinIntoTheMomentTheSearchParses() throws Exception {
        String date = PubFun.getCurrentDate();
        String time = PubFun.getCurrentTime();
        assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(time.matches("[0-2]\\d:[0-5]\\d:[0-5]\\d"));
        Date moment = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + "  " + time);
        // Within 5000 ms of the system clock means both helpers use local time and a 24-hour hour.
        assertTrue(Math.abs(moment.getTime() - System.currentTimeMillis()) < 5000);
    }
}
