package com.mt.refersh;

import android.view.View;

/**
 * Host callbacks for the pull layout: decide whether a pull may start, and load data once
 * refreshing begins.
 */
public interface PtrHandler {

    /**
     * onRefreshBegin
     * {@link PtrFrameLayout#autoRefresh()}被调用或松手刷新时回调
     *
     * @param frame
     */
    void onRefreshBegin(final PtrFrameLayout frame);

    /**
     * 检查是否可以刷新
     *
     * @param frame   {@link PtrFrameLayout}
     * @param content 是ListView/ScrollView/WebView等
     * @param header  头布局{@link PtrUIHandler}
     * @return
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);
}
