/*
 * Runs CityDao.findByName against the bundled city database under Robolectric. It checks substring
 * matching in the middle of a name, a cap of ten results, and an empty result for no match.
 */
package com.mt.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.mt.entity.CityEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDaoTest {

    @Test
    public void findsNamesContainingTheTextAtMostTen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // DataBaseHelper keeps a static instance; setting it to null makes the DAO build a fresh
        // helper for this activity rather than reuse one from another test.
        java.lang.reflect.Field helper = Class.forName("com.mt.db.DataBaseHelper").getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        CityDao<CityEntity> dao = new CityDao<CityEntity>(activity);

        // "ondo" sits inside the name, so matching is by substring and not by prefix.
        List<CityEntity> london = dao.findByName("ondo");
        assertEquals(1, london.size());
        assertEquals("London", london.get(0).getNm());

        List<CityEntity> many = dao.findByName("a");
        // Far more than ten names contain "a", so exactly ten shows the result cap.
        assertEquals(10, many.size());
        // Lower-casing lets names with a capital "A" count as matches.
        for (CityEntity city : many) assertTrue(city.getNm().toLowerCase().contains("a"));

        // No match returns an empty list, not null.
        assertTrue(dao.findByName("no such city").isEmpty());
    }
}
