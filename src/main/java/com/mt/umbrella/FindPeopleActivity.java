/*
 * Hosts FindFriendFragment. The fragment is added only on a fresh start, because after recreation
 * the fragment manager restores it, and adding it again would stack a duplicate.
 */
package com.mt.umbrella;

import android.os.Bundle;

import com.mt.fragment.FindFriendFragment;

/**
 * 找人页面（FindFriendFragment）
 */
public class FindPeopleActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, FindFriendFragment.newInstance())
                    .commit();
        }
    }
}
