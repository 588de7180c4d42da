/*
 * Lists the saved cities held by the CityInstance singleton, and the toolbar button opens
 * SearchCityActivity to add one. When the search screen returns RESULT_OK, a new adapter is built
 * from the singleton's current list and set on the RecyclerView. Any other result leaves the old
 * adapter in place.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mt.adapters.CityListAdapter;
import com.mt.helpful.CityInstance;

public class CityManagerActivity extends BaseAppActivity {

    RecyclerView mRecyclerView;
    CityListAdapter mAdapter;

    private ImageView mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(R.string.str_location);

        mRightBtn = (ImageView)findViewById(R.id.topbar_right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityManagerActivity.this, SearchCityActivity.class);
                // onActivityResult never checks request code 2; any OK result rebuilds the list.
                startActivityForResult(intent, 2);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.city_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new CityListAdapter(this, CityInstance.getInstance(this).getmCityList());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            // Replacing the adapter, not notifying the old one, picks up the list as the singleton
            // holds it now.
            mAdapter = new CityListAdapter(this, CityInstance.getInstance(this).getmCityList());
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
