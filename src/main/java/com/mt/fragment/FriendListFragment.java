/*
 * Shows the signed-in user's friends. The friends relation is queried in the background when the
 * view is created, and the list is attached once results arrive.
 */
package com.mt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.adapters.FriendListAdapter;
import com.mt.entity.UmbrellaUser;
import com.mt.umbrella.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * 我的好友：当前用户friends关系中的用户
 */
public class FriendListFragment extends BaseAppFragment {

    private RecyclerView mRecyclerView;

    public static FriendListFragment newInstance() {
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        loadFriends();
        return view;
    }

    private void loadFriends() {
        // With no signed-in user no query runs, and the list stays empty.
        UmbrellaUser currentUser = (UmbrellaUser) ParseUser.getCurrentUser();
        if (currentUser == null) return;
        // Querying the relation returns full user objects, which is why the adapter below is built
        // with needFetch set to false.
        ParseQuery<UmbrellaUser> query = currentUser.getFriends().getQuery();
        query.findInBackground(new FindCallback<UmbrellaUser>() {
            @Override
            public void done(List<UmbrellaUser> friends, ParseException e) {
                // The fragment may have been detached while the query ran, so without an activity
                // there is no context for the adapter. On error nothing is shown.
                if (getActivity() == null || e != null) return;
                // Each load builds a new adapter over the returned list, replacing any earlier
                // one.
                mRecyclerView.setAdapter(new FriendListAdapter(getActivity(), friends, false));
            }
        });
    }
}
