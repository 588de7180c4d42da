/*
 * Offers an hour wheel from 0 to 23 and a minute wheel from 0 to 59, shown as two digits and
 * started at the current time. initView registers this class as listener on both wheels, and each
 * change passes the hour and minute together to an optional OnTimePickerListener. getPickedDate
 * puts the chosen hour and minute on today's date.
 */
package com.mt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mt.umbrella.R;

import java.util.Calendar;
import java.util.Date;

public class TimeWheelPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    NumberPicker mWheelPickerHour;
    NumberPicker mWheelPickerMinute;
    private int mCurHour;
    private int mCurMinute;

    public OnTimePickerListener getOnTimePickerListener() {
        return onTimePickerListener;
    }

    public void setOnTimePickerListener(OnTimePickerListener onTimePickerListener) {
        this.onTimePickerListener = onTimePickerListener;
    }

    /**
     * Null until set; onValueChange then skips reporting.
     */
    OnTimePickerListener onTimePickerListener;

    public TimeWheelPicker(Context context) {
        super(context);
        initView(context);
    }

    public TimeWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.wheel_time_picker_layout, this, true);

        mWheelPickerHour = (NumberPicker) findViewById(R.id.time_picker_hour);
        mWheelPickerMinute = (NumberPicker) findViewById(R.id.time_picker_minute);


        // Keeps the inner text fields from taking focus, so values are chosen by scrolling.
        mWheelPickerHour.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheelPickerMinute.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


        //init hour minute
        mWheelPickerHour.setMinValue(0);
        mWheelPickerHour.setMaxValue(23);
        mWheelPickerMinute.setMinValue(0);
        mWheelPickerMinute.setMaxValue(59);

        //format all number to be two digits
        mWheelPickerHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        mWheelPickerMinute.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });


        // Values are set only after the ranges, since NumberPicker keeps a value within the range
        // it has at that moment.
        Calendar calendar = Calendar.getInstance();
        mCurHour = calendar.get(Calendar.HOUR_OF_DAY);
        mCurMinute = calendar.get(Calendar.MINUTE);
        mWheelPickerHour.setValue(mCurHour);
        mWheelPickerMinute.setValue(mCurMinute);

        //register OnValueChange callback
        mWheelPickerHour.setOnValueChangedListener(this);
        mWheelPickerMinute.setOnValueChangedListener(this);

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A change on either wheel reports both values, so the listener always gets a full time.
        if(onTimePickerListener != null){
            onTimePickerListener.onTimePicked(mWheelPickerHour.getValue(), mWheelPickerMinute.getValue());
        }
    }

    public int getPickedHour(){
        return mWheelPickerHour.getValue();
    }

    public int getPickedMinute(){
        return mWheelPickerMinute.getValue();
    }


    /**
     * Starts from the current instant, so the date, seconds and milliseconds come from the call
     * time; picking 08 and 30 gives today at 08:30 with the current seconds.
     */
    public Date getPickedDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mWheelPickerHour.getValue());
        calendar.set(Calendar.MINUTE, mWheelPickerMinute.getValue());
        return calendar.getTime();
    }


    public interface OnTimePickerListener{
        void onTimePicked(int h, int m);
    }

}
