package com.mt.helpful;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        assertEquals(Arrays.asList("London", "Tokyo"), CityInstance.getInstance(app).getmCityList());
    }
}
