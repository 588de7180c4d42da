/*
 * Tests the profile page, both as the signed-in user's own page inside HomeActivity and as another
 * user's page in UserProfileActivity. shareRoutes seeds four records, and assertTotals checks the
 * figures the page must derive from them, where only the two finished routes with an end point
 * count. Further tests cover a server session that ends before the totals load, the friends tab of
 * the find-friend screen and the refusal of a second friend request. Each test runs against the
 * backend reached through AppTestSupport and ends with resetProcessState.
 */
package com.mt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mt.entity.FriendRequest;
import com.mt.entity.UmbrellaUser;
import com.mt.layer.LayerImpl;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.HomeActivity;
import com.mt.umbrella.Phone;
import com.mt.umbrella.R;
import com.mt.umbrella.UserProfileActivity;
import com.mt.umbrella.WelcomeActivity;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {
    /**
     * Every seeded route runs between these two points, so expected distances are multiples of the
     * START to END distance.
     */
    private static final double[] START = {51.50, -0.12};
    private static final double[] END = {51.51, -0.12};

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /** Two finished routes of 3600 s and 125 s, one route still open and one unfinished. */
    private static void shareRoutes(String userId, String name) throws Exception {
        AppTestSupport.setDuration(AppTestSupport.createRecord(userId, name, 1, START, END), 3600);
        AppTestSupport.setDuration(AppTestSupport.createRecord(userId, name, 1, START, END), 125);
        AppTestSupport.setDuration(AppTestSupport.createRecord(userId, name, 3, START, END), 500);
        AppTestSupport.setDuration(AppTestSupport.createRecord(userId, name, 1, START, null), 500);
    }

    /**
     * Expected totals: 3600 + 125 = 3725 s, which is 1 h 2 min 5 s and shows as 01:02:05. Two
     * routes are counted, and the distance is twice START to END, shown with one decimal and an m
     * suffix. The wait covers the asynchronous query, and the refresh indicator must have stopped
     * once the figures are in.
     */
    private static void assertTotals(View page) {
        TextView times = (TextView) page.findViewById(R.id.user_profile_total_times);
        AppTestSupport.waitFor("the totals", () -> times.length() > 0);
        assertEquals("01:02:05", times.getText().toString());
        assertEquals("Shared 2 times", ((TextView) page.findViewById(R.id.user_profile_num)).getText().toString());
        double distance = 2 * PubFun.getDistanceFromXtoY(START[0], START[1], END[0], END[1]);
        assertEquals(String.format("%.1fm", distance), ((TextView) page.findViewById(R.id.user_profile_total_dist)).getText().toString());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.refreshable_view)).isRefreshing());
    }

    @Test
    public void theSignedInUsersPageShowsTheTotalsAndLogOutEndsBothSessions() throws Exception {
        String id = AppTestSupport.signInNewUser("Gil");
        shareRoutes(id, "Gil Test");
        Phone.bindBleService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The chat session is authenticated first, so the logout can be seen ending it.
        LayerImpl.authenticateUser();
        AppTestSupport.waitFor("the chat session", LayerImpl::isAuthenticated);
        home.findViewById(R.id.drawer_profile).performClick();
        ShadowLooper.idleMainLooper();
        // The root view holds every field that assertTotals reads.
        View page = home.findViewById(R.id.user_profile_head).getRootView();
        assertEquals("Gil Test", ((TextView) home.findViewById(R.id.user_profile_name)).getText().toString());
        assertTotals(page);
        // The button row is hidden on the user's own page; on another user's page it is shown.
        assertEquals(View.GONE, home.findViewById(R.id.user_profile_layout_button).getVisibility());

        ((TextView) home.findViewById(R.id.user_profile_total_times)).setText("");
        // Emptying the total time first makes the wait in assertTotals prove that onRefresh wrote
        // the totals again.
        UserProfileFragment fragment = (UserProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        fragment.onRefresh();
        assertTotals(page);

        // Logging out clears the Parse user, ends the chat session, finishes the home screen and
        // starts WelcomeActivity.
        home.findViewById(R.id.user_profile_btn_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ParseUser.getCurrentUser());
        assertFalse(LayerImpl.getLayerClient().isAuthenticated());
        assertTrue(home.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUsersPageShowsThatUsersTotals() throws Exception {
        // The routes belong to a user who is not the one signed in, and the page is opened with
        // that user's id as the userId extra.
        String other = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Hal");
        shareRoutes(other, "Hal Test");
        AppTestSupport.signInNewUser("Ivy");
        Phone.bindBleService();
        Intent intent = new Intent().putExtra("userId", other);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTotals(profile.findViewById(R.id.user_profile_head).getRootView());
        TextView name = (TextView) profile.findViewById(R.id.user_profile_name);
        // The name is loaded apart from the totals, so it gets its own wait.
        AppTestSupport.waitFor("the name", () -> "Hal Test".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_layout_button).getVisibility());
    }

    @Test
    public void aFailedTotalsQueryStopsTheRefreshAndSaysSo() throws Exception {
        String other = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Ned");
        AppTestSupport.signInNewUser("Oz");
        // the session ends on the server, as when it expires
        AppTestSupport.rest("DELETE", "sessions/" + AppTestSupport.rest("GET", "sessions?where=" + java.net.URLEncoder.encode(
                "{\"sessionToken\":\"" + ParseUser.getCurrentUser().getSessionToken() + "\"}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId"), null);
        Phone.bindBleService();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("userId", other)).setup().get();
        ShadowLooper.idleMainLooper();
        // With the session gone, the page's totals query fails. The refresh indicator must stop,
        // the total time stays blank and a toast with some text appears.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) profile.findViewById(R.id.refreshable_view);
        AppTestSupport.waitFor("the refresh to stop", () -> !refresh.isRefreshing());
        assertEquals("", ((TextView) profile.findViewById(R.id.user_profile_total_times)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void theFriendsTabListsTheUsersFriendsAndATapOpensTheProfile() throws Exception {
        String friend = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Jo");
        AppTestSupport.addFriend(AppTestSupport.signInNewUser("Kim"), friend);
        Phone.bindBleService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_find_friend).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView friends = null;
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // The pager's children need not follow page order, so the RecyclerView is searched for
        // among them, and the last one found is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) friends = (RecyclerView) pager.getChildAt(i);
        }
        // A lambda can only capture an effectively final local, and friends is assigned in the
        // loop, hence the copy.
        RecyclerView list = friends;
        AppTestSupport.waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppTestSupport.layout(list, 800);
        assertEquals("Jo Test", ((TextView) list.getChildAt(0).findViewById(R.id.friend_item_name)).getText().toString());
        // Tapping the row starts UserProfileActivity with the friend's id as userId.
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend, profile.getStringExtra("userId"));
    }

    @Test
    public void aSecondFriendRequestIsRefusedAndNothingIsSaved() throws Exception {
        String to = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Lu");
        AppTestSupport.signInNewUser("Mo");
        Phone.bindBleService();
        UmbrellaUser me = (UmbrellaUser) ParseUser.getCurrentUser();
        UmbrellaUser target = UmbrellaUser.createWithoutData(UmbrellaUser.class, to);
        AtomicReference<Object> first = new AtomicReference<>();
        // The callback stores saved on success or the exception otherwise, so a non-null value
        // means it has run.
        me.sendFriendRequest(target, e -> first.set(e == null ? "saved" : e));
        AppTestSupport.waitFor("the first request", () -> first.get() != null);
        assertEquals("saved", first.get());

        AtomicReference<ParseException> second = new AtomicReference<>();
        // The wait only ends if the callback receives a non-null exception.
        me.sendFriendRequest(target, second::set);
        AppTestSupport.waitFor("the second request", () -> second.get() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_has_been_friend),
                ShadowToast.getTextOfLatestToast());

        // Only one request from this user exists and it is still pending, so the refused second
        // request wrote nothing.
        ParseQuery<FriendRequest> query = ParseQuery.getQuery(FriendRequest.class);
        query.whereEqualTo(FriendRequest.KEY_USER_FROM, me);
        java.util.List<FriendRequest> saved = query.find();
        assertEquals(1, saved.size());
        assertEquals(FriendRequest.STATUS_PENDING, saved.get(0).getStatus());
    }
}
