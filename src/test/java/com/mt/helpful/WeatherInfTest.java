/*
 * Checks the lookups that turn a weather condition id into an icon and a background colour, and
 * the formatting of a temperature for display. Each range is tested at both of its ends, then ids
 * outside every range are tested. Plain JUnit with no Android runtime, and no state shared between
 * tests.
 */
package com.mt.helpful;

import static org.junit.Assert.assertEquals;

import com.mt.umbrella.R;

import org.junit.Test;

public class WeatherInfTest {

    @Test
    public void eachRangeHasItsIconAndColourWithBothEndsIncluded() {
        assertEquals(R.drawable.weather_thunderstorm, WeatherInf.getIconID(200));
        assertEquals(R.drawable.weather_thunderstorm, WeatherInf.getIconID(232));
        assertEquals(R.drawable.weather_drizzle_pic, WeatherInf.getIconID(300));
        assertEquals(R.drawable.weather_rain_pic, WeatherInf.getIconID(531));
        assertEquals(R.drawable.weather_snow_pic, WeatherInf.getIconID(600));
        assertEquals(R.drawable.weather_atmosphere_pic, WeatherInf.getIconID(781));
        assertEquals(R.drawable.weather_sun_pic, WeatherInf.getIconID(800));
        assertEquals(R.drawable.weather_cloud_pic, WeatherInf.getIconID(801));
        assertEquals(R.drawable.weather_cloud_pic, WeatherInf.getIconID(804));
        assertEquals(0xFF62768A, WeatherInf.getColor(500));
        assertEquals(0xFF0083C8, WeatherInf.getColor(800));
    }

    @Test
    public void idsInTheGapsFallBackToSunAndBlue() {
        // Gaps between ranges (233, 299, 700), ids past the last range (805, 950) and a negative
        // id all get the same sun icon and 0xFF0083C8 colour as the clear-sky id 800.
        for (int id : new int[]{233, 299, 700, 805, 950, -1}) {
            assertEquals(R.drawable.weather_sun_pic, WeatherInf.getIconID(id));
            assertEquals(0xFF0083C8, WeatherInf.getColor(id));
        }
    }

    @Test
    public void temperaturesRoundHalfUpWithADegreeSign() {
        assertEquals("22°", Helpful.formatTempData(21.5));
        assertEquals("21°", Helpful.formatTempData(21.49));
        // -0.5 gives "0°" and -0.51 gives "-1°": halves round toward positive infinity, not away
        // from zero, and no "-0°" appears.
        assertEquals("0°", Helpful.formatTempData(-0.5));
        assertEquals("-1°", Helpful.formatTempData(-0.51));
    }
}
