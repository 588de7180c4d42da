/*
 * A ScrollView that reports a pull-down from its top edge. On ACTION_DOWN it records the start y
 * only when scrolled to the top; on ACTION_UP it measures how far the finger moved down and, past
 * the threshold with no refresh running, marks itself refreshing and calls the listener. The
 * caller must call finishRefresh before another refresh can fire.
 */
package com.mt.umbrella;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView：在顶部向下拉过一定距离后松手，调用RefreshListener.onRefresh，
 * 直到finishRefresh之前不再重复刷新
 */
public class PullDownScrollView extends ScrollView {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	private static final int PULL_DISTANCE_DP = 60;
	private RefreshListener mRefreshListener;
	private boolean mRefreshing;
	/**
	 * -1 means no pull is being tracked, because the touch did not begin at the top.
	 */
	private float mDownY = -1;

	public PullDownScrollView(Context context) {
		super(context);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void finishRefresh() {
		mRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getScrollY() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// With density 2 the threshold is 60 × 2 = 120 px; a touch from y=100 released at
				// y=230 gives 130 and fires, while a touch that began below the top gives 0.
				float pulled = mDownY < 0 ? 0 : ev.getY() - mDownY;
				mDownY = -1;
				if (getScrollY() == 0 && pulled >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
						&& !mRefreshing && mRefreshListener != null) {
					// Set before the callback, so repeated pulls during the refresh are ignored
					// until finishRefresh.
					mRefreshing = true;
					mRefreshListener.onRefresh(this);
				}
				break;
		}
		// Every event still reaches ScrollView, so ordinary scrolling is unchanged.
		return super.onTouchEvent(ev);
	}
}
