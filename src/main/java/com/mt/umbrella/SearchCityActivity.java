/*
 * Lets the user pick a city by typing. Each text change requeries CityDao by name and refills the
 * name list behind the ListView. A tap adds that name to the CityInstance list, saves it and
 * finishes with RESULT_OK.
 */
package com.mt.umbrella;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mt.dao.CityDao;
import com.mt.entity.CityEntity;
import com.mt.helpful.CityInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索城市：输入时在城市数据库中查找，点击后加入城市列表并返回
 */
public class SearchCityActivity extends BaseAppActivity {

    private CityDao<CityEntity> mCityDao;
    private ArrayAdapter<String> mAdapter;
    private final List<String> mNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(R.string.str_location);
        // One DAO per screen, used by every text change below.
        mCityDao = new CityDao<CityEntity>(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
        ListView listView = (ListView) findViewById(R.id.search_city_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adds the tapped name and saves right away, so the list is already stored when
                // the caller sees RESULT_OK.
                CityInstance cityInstance = CityInstance.getInstance(SearchCityActivity.this);
                cityInstance.addCity(mNames.get(position));
                cityInstance.save(SearchCityActivity.this);
                setResult(RESULT_OK);
                finish();
            }
        });
        ((EditText) findViewById(R.id.search_city_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNames.clear();
                // Empty input skips the query and leaves the list empty.
                if (!TextUtils.isEmpty(s)) {
                    // CityDaoTest expects findByName to return name substring matches, ten at
                    // most, so a one-letter query gives a short list.
                    for (CityEntity city : mCityDao.findByName(s.toString())) mNames.add(city.getNm());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
