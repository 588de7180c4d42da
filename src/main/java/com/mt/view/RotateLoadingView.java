/*
 * Draws a 270-degree arc inside the view. After start, each onDraw advances the start angle and
 * asks for another frame, which makes the arc spin.
 */
package com.mt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的旋转圆弧，start()后开始转动
 */
public class RotateLoadingView extends View {

    private static final int STEP_DEGREES = 10;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private boolean mRunning;
    private int mAngle;

    public RotateLoadingView(Context context) {
        this(context, null);
    }

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp stroke, for example 8 px at density 2.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the bounds by the stroke width so the stroke, which is centred on the arc's path,
        // stays inside the view.
        float inset = mPaint.getStrokeWidth();
        mArcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweeps 270 degrees from mAngle and leaves a 90-degree gap.
        canvas.drawArc(mArcBounds, mAngle, 270, false, mPaint);
        if (mRunning) {
            // Wraps at 360: 350 + 10 gives 0. At 10 degrees per frame, one turn takes 36 frames.
            mAngle = (mAngle + STEP_DEGREES) % 360;
            postInvalidateOnAnimation();
        }
    }
}
