/*
 * Pages a ViewPager through a fixed list of ready-made views: instantiateItem attaches the view
 * for a position and returns the view itself as the page key, and destroyItem detaches it again.
 */
package com.mt.umbrella;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一组现成视图的ViewPager适配器
 */
public class MYViewPagerAdapter extends PagerAdapter {

	/**
	 * Starts empty, so getCount is 0 until setViews is called.
	 */
	private List<View> mViews = new ArrayList<View>();

	/**
	 * Keeps the caller's list itself, not a copy, then tells the pager to rebuild its pages.
	 */
	public void setViews(List<View> views) {
		mViews = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view may have only one parent; without this removal addView would throw when a view is
		// still attached elsewhere.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in mViews and is attached again the next time its
		// position is shown.
		container.removeView((View) object);
	}
}
