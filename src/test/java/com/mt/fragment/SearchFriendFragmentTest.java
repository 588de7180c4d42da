/*
 * Drives the find-friend screen of HomeActivity with Robolectric: each test signs in a fresh user,
 * opens the screen from the drawer, then works its place row, date panel, search button and
 * results list. choosePlace carries out the place picker round trip by hand. It captures the
 * started FindPeopleSerachActivity, types into it, taps the first prediction and feeds its result
 * intent back to the home screen. Records seeded through AppTestSupport decide who a search can
 * find, and every test ends with AppTestSupport.resetProcessState.
 */
package com.mt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.FindPeopleSerachActivity;
import com.mt.umbrella.HomeActivity;
import com.mt.umbrella.Phone;
import com.mt.umbrella.R;
import com.mt.umbrella.UserProfileActivity;
import com.mt.view.DateWheelPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendFragmentTest {
    /**
     * Kept so the recreation test can rebuild the same activity, after which home is rebound to
     * the new instance.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> screen;
    private HomeActivity home;

    /**
     * Sign-in and the bluetooth service binding come before the activity is built. The main looper
     * is idled after the drawer click so that work the click posts has run before any test looks
     * up views.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInNewUser("Fay");
        Phone.bindBleService();
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        home.findViewById(R.id.drawer_find_friend).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Picks a place through the search activity. The typed text goes into its search box, chosen
     * must be the first prediction, which is then tapped, and the home screen's location label
     * must read chosen afterwards.
     */
    private void choosePlace(String typed, String chosen) {
        home.findViewById(R.id.fp_relativelayout_rlayout).performClick();
        // Robolectric records the launch instead of starting the activity, so the request is read
        // from the shadow and the picker is built from its intent below.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FindPeopleSerachActivity.class.getName(), request.intent.getComponent().getClassName());
        FindPeopleSerachActivity places = Robolectric.buildActivity(FindPeopleSerachActivity.class, request.intent).setup().get();
        ((EditText) places.findViewById(R.id.etSearch)).setText(typed);
        ListView list = (ListView) places.findViewById(R.id.citylist);
        // Predictions arrive asynchronously, so the adapter is polled until it exists and holds at
        // least one row.
        AppTestSupport.waitFor("predictions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(chosen, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The picker finishes once it has set its result, so finishing signals that the result
        // intent is ready.
        AppTestSupport.waitFor("the place", places::isFinishing);
        // Results are not delivered on their own. Passing the original request intent with
        // RESULT_OK routes the picker's result intent into the home screen.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals(chosen, ((TextView) home.findViewById(R.id.find_people_locationv)).getText().toString());
    }

    @Test
    public void searchListsEachUserNearThePlaceOnceAndATapOpensTheProfile() throws Exception {
        AppTestSupport.clearRecords();
        String bo = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Bo");
        String cy = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Cy");
        double[] nearParis = {48.8670, 2.3340};
        AppTestSupport.createRecord(bo, "Bo Test", 1, nearParis, nearParis);
        AppTestSupport.createRecord(bo, "Bo Test", 1, nearParis, nearParis);
        AppTestSupport.createRecord(cy, "Cy Test", 1, nearParis, nearParis);

        choosePlace("Pari", "Paris, FR");
        home.findViewById(R.id.find_people_search_l).performClick();
        RecyclerView results = (RecyclerView) home.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor("the people", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.layout_find_friend).getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        // Row names are bound after the rows appear. Each poll therefore lays the list out again
        // and succeeds only when every child has a non-empty name and there is a child for every
        // adapter item.
        AppTestSupport.waitFor("the names", () -> {
            AppTestSupport.layout(results, 800);
            for (int i = 0; i < results.getChildCount(); i++) {
                if (((TextView) results.getChildAt(i).findViewById(R.id.friend_item_name)).length() == 0) return false;
            }
            return results.getChildCount() == results.getAdapter().getItemCount();
        });
        // A set compares the names whatever order the rows come back in.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.friend_item_name)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Bo Test", "Cy Test")), names);

        results.getChildAt(0).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());

        // The toolbar's navigation icon leaves the results: the search form returns and the list
        // hides.
        AppTestSupport.tapNavigation((Toolbar) home.findViewById(R.id.toolbar));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_find_friend).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aFutureMomentNoPlaceAndNobodyFoundAreRefused() {
        home.findViewById(R.id.fp_relativelayout_d).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fp_relativelayout_dt).getVisibility());
        DateWheelPicker date = (DateWheelPicker) home.findViewById(R.id.datepicker);
        NumberPicker year = (NumberPicker) home.findViewById(R.id.date_picker_year);
        // setValue does not notify listeners, so the picker's onValueChange is called directly.
        // With the current year Y, the wheel moves from Y to Y+1.
        year.setValue(year.getValue() + 1);
        date.onValueChange(year, year.getValue() - 1, year.getValue());
        String before = ((TextView) home.findViewById(R.id.find_people_datev)).getText().toString();
        // Confirming a future date shows error_select_history_time and leaves the date label as it
        // was.
        home.findViewById(R.id.find_people_dtst).performClick();
        assertEquals(home.getString(R.string.error_select_history_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ((TextView) home.findViewById(R.id.find_people_datev)).getText().toString());

        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 1);
        // The old value passed is (Y-1)+2 = Y+1, the year the wheel held before it was set back to
        // last year.
        date.onValueChange(year, year.getValue() + 2, year.getValue());
        home.findViewById(R.id.find_people_dtst).performClick();
        // A past date is accepted: the panel closes and the label starts with the chosen year.
        assertEquals(View.GONE, home.findViewById(R.id.fp_relativelayout_dt).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.find_people_datev)).getText().toString()
                .startsWith(String.valueOf(year.getValue())));

        home.findViewById(R.id.find_people_search_l).performClick();
        assertEquals(home.getString(R.string.error_empty_location), ShadowToast.getTextOfLatestToast());

        // No records are seeded near this place, so the search ends in the err_no_people_find
        // toast and the results list stays hidden.
        choosePlace("Lim", "Lima, PE");
        home.findViewById(R.id.find_people_search_l).performClick();
        String nobody = home.getString(R.string.err_no_people_find);
        AppTestSupport.waitFor("nobody", () -> nobody.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void theNavigationIconStillLeavesTheResultsAfterTheScreenIsRecreated() {
        home = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
        AppTestSupport.tapNavigation((Toolbar) home.findViewById(R.id.toolbar));
        assertEquals(View.GONE, home.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_find_friend).getVisibility());
    }

    @Test
    public void spliteStringCutsAtTheFirstOrLastMatch() {
        assertEquals("a", SearchFriendFragment.spliteString("a-b-c", "-", "index", "front"));
        assertEquals("b-c", SearchFriendFragment.spliteString("a-b-c", "-", "index", "back"));
        assertEquals("a-b", SearchFriendFragment.spliteString("a-b-c", "-", "last", "front"));
        assertEquals("c", SearchFriendFragment.spliteString("a-b-c", "-", "last", "back"));
        assertEquals("", SearchFriendFragment.spliteString("abc", "-", "index", "front"));
        assertEquals("", SearchFriendFragment.spliteString("abc", "-", "last", "back"));
    }
}
