/*
 * Shows the friends screen as two tabs in a ViewPager: search on page 0 and the friend list on
 * page 1. The adapter records the search page both when it creates it and when the pager restores
 * it after recreation. The toolbar's navigation button uses that reference to close search results
 * first, and opens the drawer only when no results are showing. Location activity results are also
 * routed to the search page through it. The navigation listener set here replaces the one from
 * setupToolbar, so setupToolbar must run first.
 */
package com.mt.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.umbrella.R;
import com.mt.view.IDrawerControl;
import com.nispok.views.SlidingTabLayout;

public class FindFriendFragment extends BaseAppFragment {
    /**
     * These indexes are used by both getItem and getPageTitle, so a tab's title and its page stay
     * paired.
     */
    private static final int FRAGMENT_INDEX_NEWS = 0;
    private static final int FRAGMENT_INDEX_REQUEST = 1;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private SearchFriendFragment searchFriendFragment;

    public static FindFriendFragment newInstance() {
        Bundle args = new Bundle();
        FindFriendFragment fragment = new FindFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        setupToolbar(rootView);
        mTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setBackgroundColor(Color.WHITE);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new FindFriendViewPagerAdapter(getChildFragmentManager()));
        // The adapter must be set on the pager before the tab layout is attached to it, so the
        // tabs can read the page titles.
        mTabLayout.setViewPager(mViewPager);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchFriendFragment is assigned when the adapter creates or restores page 0.
                if (searchFriendFragment.isShowSearchResult()) {
                    searchFriendFragment.showSearchLayout();
                } else {
                    if (getActivity() instanceof IDrawerControl) {
                        ((IDrawerControl) getActivity()).openLeftDrawer();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search page's location request is forwarded to it. Helpful.REQUEST_CODE_BLE, which
        // ColorFragment uses for the device finder, has the same value.
        if (requestCode == SearchFriendFragment.REQUEST_CODE_LOCATION) {
            // Other request codes go only to the base implementation.
            searchFriendFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class FindFriendViewPagerAdapter extends FragmentPagerAdapter {

        public FindFriendViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount is 2, so the pager never asks for
            // them.
            BaseAppFragment fragment = null;
            switch (position) {
                case FRAGMENT_INDEX_NEWS:
                    // FragmentPagerAdapter calls getItem only when no fragment for this position
                    // exists yet, so the reference is reassigned whenever a fresh page is built.
                    searchFriendFragment = SearchFriendFragment.newInstance();
                    fragment = searchFriendFragment;
                    break;
                case FRAGMENT_INDEX_REQUEST:
                    fragment = FriendListFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen restores its pages without getItem.
            Object item = super.instantiateItem(container, position);
            if (position == FRAGMENT_INDEX_NEWS) {
                searchFriendFragment = (SearchFriendFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An unknown position gets an empty title.
            String title = "";
            switch (position) {
                case FRAGMENT_INDEX_NEWS:
                    title = getString(R.string.find_friend);
                    break;
                case FRAGMENT_INDEX_REQUEST:
                    title = getString(R.string.str_my_friends);
                    break;
            }
            return title;
        }
    }
}
