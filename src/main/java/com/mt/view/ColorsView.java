/*
 * Maps a press on this view to one of eight direction sectors around its center and passes the
 * sector number to a callback. onSizeChanged records the size, and the touch listener set in init
 * measures each press from the center, with y flipped so that up is positive. The slope of that
 * offset is compared with the tangents of the sector borders, separately for each half. Sectors
 * run clockwise: 1 top, 2 upper right, 3 right, 4 lower right, 5 bottom, 6 lower left, 7 left, 8
 * upper left.
 */
package com.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorsView extends View {

    private Context context;

    /**
     * Slopes of the borders 22.5 degrees either side of each axis. Tangent repeats every half
     * turn, so the last four equal the first four (about 2.414, 0.414, -0.414, -2.414) and serve
     * the left half.
     */
    private final double conner1 = Math.tan(Math.PI * 3 / 8);
    private final double conner2 = Math.tan(Math.PI / 8);
    private final double conner3 = Math.tan(-Math.PI / 8);
    private final double conner4 = Math.tan(-Math.PI * 3 / 8);
    private final double conner5 = Math.tan(-Math.PI * 5 / 8);
    private final double conner6 = Math.tan(-Math.PI * 7 / 8);
    private final double conner7 = Math.tan(Math.PI * 7 / 8);
    private final double conner8 = Math.tan(Math.PI * 5 / 8);

    private int width = 0;
    private int height = 0;

    private ColorsCallback callback = null;

    public ColorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (callback != null) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: on a 200 by 200 view, a press at (150, 20) gives d_x 50, d_y 80
                        // and slope 1.6, between 0.414 and 2.414, so sector 2. Before the first
                        // layout the size is 0 and the center is the top-left corner.
                        double d_x = event.getX() - width / 2;
                        double d_y = height / 2 - event.getY();
                        double conner = d_y / d_x;
                        System.out.println("X->" + event.getX() + ",Y->"
                                + event.getY() + "," + d_x + "," + d_y + ","
                                + conner);
                        // Testing d_x first keeps the infinite slope of a vertical line out of
                        // play; that case falls to the last two branches, where the exact center
                        // gives 5.
                        if (d_x > 0) {
                            if (conner >= conner1) {
                                callback.onclick(1);
                            } else if (conner >= conner2) {
                                callback.onclick(2);
                            } else if (conner >= conner3) {
                                callback.onclick(3);
                            } else if (conner >= conner4) {
                                callback.onclick(4);
                            } else {
                                callback.onclick(5);
                            }
                        } else if (d_x < 0) {
                            if (conner >= conner5) {
                                callback.onclick(5);
                            } else if (conner >= conner6) {
                                callback.onclick(6);
                            } else if (conner >= conner7) {
                                callback.onclick(7);
                            } else if (conner >= conner8) {
                                callback.onclick(8);
                            } else {
                                callback.onclick(1);
                            }
                        } else if (d_y > 0) {
                            callback.onclick(1);
                        } else {
                            callback.onclick(5);
                        }

                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        System.out.println("W->" + w + ",H->" + h);
        this.width = w;
        this.height = h;
    }

    public interface ColorsCallback {
        void onclick(int i);
    }

    public void setCallback(ColorsCallback callback) {
        this.callback = callback;
    }

}
