/*
 * Shows a profile screen for either the signed-in user or another user named by an object ID;
 * newInstance stores the mode and ID as fragment arguments and onCreate reads them back.
 * onCreateView binds the views, picks logout or friend/chat buttons by mode, and posts a first
 * refresh. refreshData fetches the user record, has getUserInfo total share statistics from
 * UserLocationRecord rows and, for another user, hides add-friend when an accepted request exists
 * in either direction. Async callbacks write to the shared view fields, and only getUserInfo's
 * callback clears the refresh spinner.
 */
package com.mt.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mt.entity.FriendRequest;
import com.mt.entity.UmbrellaUser;
import com.mt.layer.LayerImpl;
import com.mt.pubfun.PubFun;
import com.mt.umbrella.MessagesListActivity;
import com.mt.umbrella.R;
import com.mt.umbrella.WelcomeActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserProfileFragment extends BaseAppFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String ARG_IS_LOGIN_USER = "is_login_user";
    private static final String ARG_USER_ID = "user_id";
    /**
     * True shows the signed-in user with a logout button; false shows the user in userId with
     * add-friend and chat buttons.
     */
    private boolean isLoginUser;
    /**
     * Replaced on every refresh, either by the current Parse user or by a pointer built from
     * userId.
     */
    private UmbrellaUser mUser;
    private String userId;
    TextView mShareTimesView;
    TextView mShareDistView;
    TextView mShareCountView;
    TextView mNameTextView;
    RoundedImageView mHeaderImageView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button mLogOutButton;
    Button mAddFriendButton;
    LinearLayout mButtonLayout;
    Button mSendMessageButton;

    /**
     * Mode and ID go through the arguments Bundle so onCreate can read them back when the fragment
     * is recreated.
     */
    public static UserProfileFragment newInstance(boolean isLoginUser, String userId) {
        Bundle args = new Bundle();
        UserProfileFragment fragment = new UserProfileFragment();
        args.putBoolean(ARG_IS_LOGIN_USER, isLoginUser);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment stays in other-user mode with a null userId.
        if (getArguments() != null) {
            isLoginUser = getArguments().getBoolean(ARG_IS_LOGIN_USER, false);
            userId = getArguments().getString(ARG_USER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
        mButtonLayout = (LinearLayout) view.findViewById(R.id.user_profile_layout_button);
        mLogOutButton = (Button) view.findViewById(R.id.user_profile_btn_logout);
        mAddFriendButton = (Button) view.findViewById(R.id.user_profile_btn_add_friend);
        mSendMessageButton = (Button) view.findViewById(R.id.user_profile_btn_chat);
        mNameTextView = (TextView) view.findViewById(R.id.user_profile_name);
        mShareCountView = (TextView) view.findViewById(R.id.user_profile_num);
        mShareDistView = (TextView) view.findViewById(R.id.user_profile_total_dist);
        mShareTimesView = (TextView) view.findViewById(R.id.user_profile_total_times);
        mHeaderImageView = (RoundedImageView) view.findViewById(R.id.user_profile_head);
        mAddFriendButton.setOnClickListener(this);
        mSendMessageButton.setOnClickListener(this);
        mLogOutButton.setOnClickListener(this);
        if (isLoginUser) {
            mUser = (UmbrellaUser) ParseUser.getCurrentUser();
            setupToolbar(view);
            mButtonLayout.setVisibility(View.GONE);
            mLogOutButton.setVisibility(View.VISIBLE);
            // The name comes straight from the cached current user, so it shows before any refresh
            // completes.
            mNameTextView.setText(((UmbrellaUser) ParseUser.getCurrentUser()).getName());
            Picasso.with(getActivity())
                    .load(mUser.getHeaderUrl())
                    .fit()
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .centerCrop()
                    .into(mHeaderImageView);
        } else {
            // In other-user mode this view's toolbar becomes the activity's action bar, with up
            // navigation shown and the title hidden.
            mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(mToolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            mLogOutButton.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.VISIBLE);
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_blue_bg), Color.BLUE);
        // The posted Runnable runs once the view is attached, so the first load starts with the
        // spinner showing; getUserInfo's callback turns it off.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData() {

        if (isLoginUser) {
            // The current user is read again on each refresh rather than reusing the instance from
            // onCreateView.
            mUser = (UmbrellaUser) ParseUser.getCurrentUser();
            getUserInfo(mUser.getObjectId());
            // resetView runs whatever the fetch outcome, unlike the other-user branch, which
            // redraws only on success.
            mUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    resetView();
                }
            });
        } else {
            // This object carries only the ID until fetchIfNeededInBackground fills in its fields;
            // the friend queries below use it as a pointer value.
            mUser = UmbrellaUser.createWithoutData(UmbrellaUser.class,userId);
            //query if we have been friends
            ParseQuery<FriendRequest> tParseQuery1 = ParseQuery.getQuery(FriendRequest.class);
            tParseQuery1.whereEqualTo(FriendRequest.KEY_STATUS, FriendRequest.STATUS_ACCEPT);
            tParseQuery1.whereEqualTo(FriendRequest.KEY_USER_TO, UmbrellaUser.getCurrentUser());
            tParseQuery1.whereEqualTo(FriendRequest.KEY_USER_FROM, mUser);

            ParseQuery<FriendRequest> tParseQuery2 = ParseQuery.getQuery(FriendRequest.class);
            tParseQuery2.whereEqualTo(FriendRequest.KEY_STATUS, FriendRequest.STATUS_ACCEPT);
            tParseQuery2.whereEqualTo(FriendRequest.KEY_USER_FROM, UmbrellaUser.getCurrentUser());
            tParseQuery2.whereEqualTo(FriendRequest.KEY_USER_TO, mUser);

            List<ParseQuery<FriendRequest>> queries = new ArrayList<ParseQuery<FriendRequest>>();
            queries.add(tParseQuery1);
            queries.add(tParseQuery2);

            ParseQuery<FriendRequest> tParseQuery = ParseQuery.or(queries);
            tParseQuery.findInBackground(new FindCallback<FriendRequest>() {
                @Override
                public void done(List<FriendRequest> objects, ParseException e) {
                    // A failed query or an empty result both leave add-friend visible.
                    if (e == null && objects != null && !objects.isEmpty()) {
                        mAddFriendButton.setVisibility(View.GONE);
                    } else {
                        mAddFriendButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            getUserInfo(mUser.getObjectId());
            mUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // On a fetch error the name and avatar stay as they were.
                    if (e == null) {
                        resetView();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while mUser is null; otherwise it redraws the name and loads the avatar with
     * the launcher icon as placeholder and on error.
     */
    public void resetView() {
        if (mUser != null) {
            mNameTextView.setText(mUser.getName());
            Picasso.with(getActivity())
                    .load(mUser.getHeaderUrl())
                    .fit()
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .centerCrop()
                    .into(mHeaderImageView);
        }
    }

    /**
     * Gathers the user's UserLocationRecord rows with status 1 and sums how many were completed,
     * the distance between their start and end points, and the time between creation and last
     * update.
     */
    private void getUserInfo(String userId) {
        ParseQuery<ParseObject> tParseQuery = ParseQuery.getQuery("UserLocationRecord");
        tParseQuery.whereEqualTo("userId", userId);
        tParseQuery.whereEqualTo("status", 1);
        tParseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                // Results can arrive after the fragment is detached. getString and the views need
                // an attached activity, so detached queries stop here; a failed one says why.
                if (getActivity() == null) {
                    return;
                }
                if (e != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                double totalDistance = 0;
                int helpedCount = 0;
                int totalTimeUsed = 0;
                for (ParseObject tParseObject : object) {
                    // The status is re-checked per row and unboxed as an Integer.
                    int status = (Integer) tParseObject.get("status");
                    if (status == 1) {
                        try {
                            // Only the first point of each location list is used. An exception on
                            // a row skips its remaining steps; if it comes from the dates, that
                            // row's count and distance have already been added, but its time has
                            // not.
                            ParseGeoPoint tStartLocation = ((ArrayList<ParseGeoPoint>) tParseObject.get("startLocation")).get(0);
                            ParseGeoPoint tEndLocation = ((ArrayList<ParseGeoPoint>) tParseObject.get("endLocation")).get(0);
                            helpedCount++;
                            double distance = PubFun.getDistanceFromXtoY(
                                    tStartLocation.getLatitude(),
                                    tStartLocation.getLongitude(),
                                    tEndLocation.getLatitude(),
                                    tEndLocation.getLongitude());
                            totalDistance += distance;

                            Date tCreatedAt = tParseObject.getCreatedAt();
                            Date tUpdatedAt = tParseObject.getUpdatedAt();
                            // Elapsed milliseconds from creation to last update; the compound
                            // assignment below narrows the long sum to the int total.
                            long timeDifference = tUpdatedAt.getTime() - tCreatedAt.getTime();
                            totalTimeUsed += timeDifference;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // Converts milliseconds to whole seconds and splits them; for example 3,725,000 ms
                // gives 3725 s, then 5 seconds, 2 minutes and 1 hour, shown as 01:02:05.
                totalTimeUsed = totalTimeUsed / 1000;
                int seconds = totalTimeUsed % 60;
                int minutes = (totalTimeUsed / 60) % 60;
                int hours = totalTimeUsed / 3600;
                mShareTimesView.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
                mShareCountView.setText(String.format(getString(R.string.share_times), helpedCount));
                // The distance from PubFun is summed unchanged and printed with one decimal and an
                // "m" suffix, so 1234.56 reads "1234.6m".
                mShareDistView.setText(String.format("%.1fm", totalDistance));

                // The refresh indicator is cleared after the stats are shown.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The request targets a pointer built from userId; the toast appears only if the save
            // succeeds and the fragment is still attached.
            case R.id.user_profile_btn_add_friend:
                ((UmbrellaUser) UmbrellaUser.getCurrentUser()).sendFriendRequest(UmbrellaUser.createWithoutData(UmbrellaUser.class, userId), new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (getActivity() == null || e != null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.str_success_request, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case R.id.user_profile_btn_chat:
                intent = new Intent(getActivity(), MessagesListActivity.class);
                // MessagesListActivity receives the viewed user's ID first, then the current
                // user's ID.
                intent.putExtra("participantIds", new String[]{userId, UmbrellaUser.getCurrentUser().getObjectId()});
                startActivity(intent);
                break;

            case R.id.user_profile_btn_logout:
                // The Layer client is disconnected and deauthenticated before the Parse session
                // ends; then the welcome screen opens and the host activity finishes, so back does
                // not return to this profile.
                LayerImpl.getLayerClient().disconnect();
                LayerImpl.getLayerClient().deauthenticate();
                ParseUser.logOut();
                startActivity(new Intent(getActivity(), WelcomeActivity.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

}
