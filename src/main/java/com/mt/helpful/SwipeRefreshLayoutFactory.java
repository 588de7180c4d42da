/*
 * Gives a SwipeRefreshLayout the app's progress colors: the common_blue_bg color resource, then
 * Color.BLUE.
 */
package com.mt.helpful;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mt.umbrella.R;

/**
 * 用来初始化SwipeRefreshLayout的工具类
 */
public class SwipeRefreshLayoutFactory {
	public static void initSwipeRefreshLayout(Context context,
			SwipeRefreshLayout swipeRefreshLayout) {
		swipeRefreshLayout.setColorSchemeColors(context.getResources()
				.getColor(R.color.common_blue_bg), Color.BLUE);
	}
}
