/*
 * Shows another user's profile by hosting UserProfileFragment with false and the intent's userId.
 */
package com.mt.umbrella;

import android.os.Bundle;

import com.mt.fragment.UserProfileFragment;

/**
 * 其他用户的资料页（userId）
 */
public class UserProfileActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // On recreation the restored fragment is kept instead of being replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content,
                            UserProfileFragment.newInstance(false, getIntent().getStringExtra("userId")))
                    .commit();
        }
    }
}
