/*
 * Pages one WeatherView per place in a ViewPager. Page 0 is always the current location and pages
 * 1 to n are the listed cities.
 */
package com.mt.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.umbrella.R;
import com.mt.view.WeatherView;

import java.util.ArrayList;

public class WeatherCityAdapter extends PagerAdapter{

	private final ArrayList<String> mCityList;
	private final Context mContext;
	
	public WeatherCityAdapter(Context context, ArrayList<String> cityList) {
		mContext = context;
		mCityList = cityList;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every page after
		// notifyDataSetChanged, so list changes show up.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// The first page shows the current location's weather
		return mCityList == null ? 1 : mCityList.size() + 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The layout's root must be a WeatherView for the cast below to work; a null root means no
		// parent params are applied.
		View itemView = LayoutInflater.from(mContext)
				.inflate(R.layout.weather_view, null);
		WeatherView weatherView = (WeatherView)itemView;
    	if (position == 0) {
			// Page 0 is set up without a city name.
			weatherView.initCity("");
		} else {
			// Subtract one because page 0 is taken by the current location.
			weatherView.initCity(mCityList.get(position - 1));
		}
    	// Each new page starts its own refresh when the pager creates it.
    	weatherView.refreshWithCity();
    	container.addView(weatherView);
		return weatherView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned as the page key.
		container.removeView((View)object);
	}

}
