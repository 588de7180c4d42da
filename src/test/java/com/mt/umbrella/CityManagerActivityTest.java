/*
 * Drives the city manager screen under Robolectric from saved cities to the home pager. Cities
 * saved through CityInstance appear as RecyclerView rows, and a row's delete button removes its
 * city from storage. The top-bar button starts SearchCityActivity, whose filtered list hands a
 * choice back as a result the manager adds. tearDown passes process-wide state to
 * AppTestSupport.resetProcessState after each test.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.helpful.CityInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Measures and lays out the list at 480x800 before asking for a holder, because a RecyclerView
     * only binds holders during layout; without it findViewHolderForAdapterPosition returns null
     * and the chained call throws.
     */
    private static String rowText(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.city_item_name)).getText().toString();
    }

    @Test
    public void citiesAreListedDeletedForGoodAndAddedFromTheSearch() {
        // The cities are saved before the activity is built, so its onCreate already finds Paris
        // and Lima.
        CityInstance saved = CityInstance.getInstance(RuntimeEnvironment.getApplication());
        saved.addCity("Paris");
        saved.addCity("Lima");
        saved.save(RuntimeEnvironment.getApplication());
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.city_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Paris", rowText(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.city_item_delete).performClick();
        // Dropping the static instance keeps the next getInstance call from reusing the cached
        // object, so the check reads what the delete saved rather than an in-memory list.
        CityInstance.instance = null;
        assertEquals("[Lima]", CityInstance.getInstance(manager).getmCityList().toString());

        manager.findViewById(R.id.topbar_right_btn).performClick();
        Intent search = shadowOf(manager).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());
        SearchCityActivity searchCity = Robolectric.buildActivity(SearchCityActivity.class, search).setup().get();
        ((EditText) searchCity.findViewById(R.id.search_city_input)).setText("toky");
        ListView found = (ListView) searchCity.findViewById(R.id.search_city_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Tokyo", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        assertTrue(searchCity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(searchCity).getResultCode());

        // Robolectric does not pass results between activities, so the RESULT_OK is delivered to
        // the manager by hand; the data is null, so the chosen city must reach the manager by a
        // route other than Intent extras.
        shadowOf(manager).receiveResult(search, Activity.RESULT_OK, null);
        RecyclerView updated = (RecyclerView) manager.findViewById(R.id.city_list);
        assertEquals(2, updated.getAdapter().getItemCount());
        // Lima was left at position 0, so the added Tokyo is expected as the second row.
        assertEquals("Tokyo", rowText(updated, 1));

        // HomeActivity needs a bound BLEService before it is built; its pager is then expected to
        // hold three pages.
        Phone.bindBleService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
