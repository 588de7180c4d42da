/*
 * Tests the CityInstance singleton: adding keeps each city once and in order, and a saved list
 * comes back when the instance is built again. Clearing the static instance forces getInstance to
 * build from stored data. The second test counts entries under /proc/self/fd, so it needs a Linux
 * process.
 */
package com.mt.helpful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityInstanceTest {

    @Test
    public void addKeepsEachCityOnceAndSaveSurvivesAReload() {
        Application app = RuntimeEnvironment.getApplication();
        CityInstance.instance = null;
        CityInstance cities = CityInstance.getInstance(app);
        cities.addCity("London");
        cities.addCity("Paris");
        cities.addCity("London");
        cities.removeCity("Paris");
        cities.addCity("Tokyo");
        cities.save(app);

        CityInstance.instance = null;
        // London stays once and first, Paris is gone, and Tokyo follows it.
        assertEquals(Arrays.asList("London", "Tokyo"), CityInstance.getInstance(app).getmCityList());
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void loadingTheSavedListLeavesNoFileOpen() {
        Application app = RuntimeEnvironment.getApplication();
        CityInstance.instance = null;
        CityInstance.getInstance(app).addCity("Rome");
        CityInstance.getInstance(app).save(app);
        int open = openFiles();
        for (int i = 0; i < 30; i++) {
            new CityInstance(app);
            PreferencesUtil.loadObject(app, PreferencesKeyConstants.KEY_CITY_LIST);
        }
        // Thirty loads that each left a file open would raise the count by at least 30, while a
        // few descriptors opened elsewhere stay under that limit.
        assertTrue(openFiles() - open < 30);
    }
}
