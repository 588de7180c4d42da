/*
 * Base fragment for screens whose layout contains views with ids toolbar and toolbar_title.
 * setupToolbar installs the toolbar as the activity's action bar and hides the built-in title, so
 * the title TextView shows it. It also makes the menu icon open the left drawer when the host
 * activity implements IDrawerControl. Subclasses call it in onCreateView before using mToolbar or
 * mToolTitleView.
 */
package com.mt.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mt.umbrella.R;
import com.mt.view.IDrawerControl;

public class BaseAppFragment extends Fragment {
    protected Toolbar mToolbar;
    protected TextView mToolTitleView;

    public void setupToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolTitleView = (TextView) view.findViewById(R.id.toolbar_title);
        // The cast requires an AppCompatActivity host; any other activity throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.menu_pic);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IDrawerControl) {
                    ((IDrawerControl) getActivity()).openLeftDrawer();
                }
            }
        });
    }
}
