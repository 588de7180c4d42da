package com.mt.refersh;

import com.mt.refersh.header.PtrIndicator;

/**
 * Visual callbacks for a refresh header. Position changes report the touch state, the current
 * status byte and the indicator holding the offsets, so the header can redraw while it is dragged.
 */
public interface PtrUIHandler {

    /**
     * 复位时回调，可能是{@link PtrFrameLayout#refreshComplete()} 被调用，或者达到回弹动画结束并且回到初始位置
     *
     * @param frame
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * 被触摸，准备状态
     *
     * @param frame
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * 刷新状态
     *
     * @param frame
     */
    void onUIRefreshBegin(final PtrFrameLayout frame);

    /**
     * 刷新完成
     *
     * @param frame
     * @see PtrFrameLayout#refreshComplete()
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 当位置改变时回调
     *
     * @param frame
     * @param isUnderTouch      是否被触摸
     * @param status            状态 {@link PtrFrameLayout#PTR_STATUS_INIT},{@link PtrFrameLayout#PTR_STATUS_PREPARE},{@link PtrFrameLayout#PTR_STATUS_LOADING}
     * @param ptrIndicator      用于获取信息的PtrIndicator.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
