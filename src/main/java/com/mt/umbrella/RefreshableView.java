/*
 * A vertical LinearLayout that turns a pull-down on its first child list into a refresh request.
 * dispatchTouchEvent records the start y on ACTION_DOWN only while listAtTop holds, and on
 * ACTION_UP fires onRefresh once the finger has moved past the threshold. The refreshing flag
 * blocks further calls until finishRefreshing.
 */
package com.mt.umbrella;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新的容器，内含一个列表：列表在顶部时向下拉过一定距离后松手，调用PullToRefreshListener.onRefresh，
 * 直到finishRefreshing之前不再重复刷新
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;
	private PullToRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * id是调用方页面的编号，本视图不使用
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		mRefreshing = false;
	}

	/**
	 * A missing first child or one that is not an AbsListView counts as being at the top, and so
	 * does a list with no rows.
	 */
	private boolean listAtTop() {
		View list = getChildCount() > 0 ? getChildAt(0) : null;
		if (!(list instanceof AbsListView)) return true;
		AbsListView absList = (AbsListView) list;
		// At the top means row 0 is the first visible row and its top edge has not scrolled above
		// the list's top padding.
		return absList.getChildCount() == 0
				|| (absList.getFirstVisiblePosition() == 0 && absList.getChildAt(0).getTop() >= absList.getPaddingTop());
	}

	/**
	 * Overrides dispatch rather than onTouchEvent so the gesture is seen even when the child list
	 * consumes the touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = listAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// With density 3 the threshold is 60 × 3 = 180 px; for example, a start at y=50
				// released at y=240 moves 190 and fires.
				float pulled = mDownY < 0 ? 0 : ev.getY() - mDownY;
				mDownY = -1;
				if (pulled >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
						&& !mRefreshing && mListener != null) {
					// Set before calling the listener, so a second pull cannot fire until
					// finishRefreshing clears it.
					mRefreshing = true;
					mListener.onRefresh();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
