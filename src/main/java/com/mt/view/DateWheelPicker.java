/*
 * Builds year, month and day wheels from an inflated layout, starts them on today's date and keeps
 * the day range valid for the chosen month. initView sets the ranges and registers this class as
 * change listener on all three wheels; each change recomputes the month length with getMaxDay,
 * clamps the day and reports the date to an optional OnDatePickerListener. Months are shown and
 * reported as 1 to 12, while getPickedMonth returns them zero-based as Calendar does.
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

/**
 * 日期滚轮的封装
 *
 */
public class DateWheelPicker extends LinearLayout implements NumberPicker.OnValueChangeListener{



    NumberPicker mWheelPickerYear;
    NumberPicker mWheelPickerMonth;
    NumberPicker mWheelPickerDay;


    /**
     * 显示时间多久，从当前开始往下、往上顺延 YEAR_SIZE 年
     */
    public static final int YEAR_SIZE = 20;

    private int mCurMonth;
    private int mCurYear;
    private int mCurDay;


    public DateWheelPicker(Context context) {
        super(context);
        initView(context);
    }

    public DateWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DateWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    protected void initView(Context context){

        LayoutInflater.from(context).inflate(R.layout.wheel_date_picker_layout, this, true);

        mWheelPickerYear = (NumberPicker) findViewById(R.id.date_picker_year);
        mWheelPickerMonth = (NumberPicker) findViewById(R.id.date_picker_month);
        mWheelPickerDay = (NumberPicker) findViewById(R.id.date_picker_day);

        // Keeps each wheel's inner text field from taking focus, so the value is chosen by
        // scrolling.
        mWheelPickerYear.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheelPickerMonth.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheelPickerDay.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //init year
        mCurYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year wheel spans YEAR_SIZE years either side of the current year Y, from Y - 20 to Y
        // + 20, 41 values.
        mWheelPickerYear.setMaxValue(mCurYear + YEAR_SIZE);
        mWheelPickerYear.setMinValue(mCurYear - YEAR_SIZE);
        mWheelPickerYear.setValue(mCurYear);

        //init month
        mCurMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mWheelPickerMonth.setMaxValue(12);
        mWheelPickerMonth.setMinValue(1);
        mWheelPickerMonth.setValue(mCurMonth);

        //init day
        mCurDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mWheelPickerDay.setMinValue(1);
        // The day bound comes from the current month and is set before the day, so today's day
        // fits the range.
        mWheelPickerDay.setMaxValue(getMaxDay(mCurYear, mCurMonth));
        mWheelPickerDay.setValue(mCurDay);

        //format all number to be two digits
        mWheelPickerMonth.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        mWheelPickerDay.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        //becareful,they all need to register OnValueChange event
        //cause they are not independent,they are related,which means
        //one's value change may need to change another's max value
        mWheelPickerYear.setOnValueChangedListener(this);
        mWheelPickerMonth.setOnValueChangedListener(this);
        mWheelPickerDay.setOnValueChangedListener(this);

    }


    /**
     * Takes a 1-based month and returns its length, e.g. 29 for February of a leap year, 28 for
     * other Februaries, 30 for April.
     */
    private int getMaxDay(int year, int month){
        Calendar calendar = Calendar.getInstance();
        // start from the first day so a short month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    public int getPickedYear(){
        return mWheelPickerYear.getValue();
    }

    //zero-based, like Calendar.MONTH
    public int getPickedMonth(){
        return mWheelPickerMonth.getValue() - 1;
    }

    public int getPickedDay(){
        return mWheelPickerDay.getValue();
    }

    public Date getPickedDate(){
        Calendar calendar = Calendar.getInstance();
        // The month is shifted back to zero-based for Calendar; hour, minute, second and
        // milliseconds keep the values of the moment of the call.
        calendar.set(mWheelPickerYear.getValue(), mWheelPickerMonth.getValue() - 1, mWheelPickerDay.getValue());
        return calendar.getTime();
    }


    /* --------------------------- listener and listener related --------------------- */
    public interface OnDatePickerListener{
        void onDatePicked(int y, int m, int d);
    }


    public OnDatePickerListener getOnDatePickerListener() {
        return onDatePickerListener;
    }

    public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
        this.onDatePickerListener = onDatePickerListener;
    }

    /**
     * Null means changes are not reported.
     */
    OnDatePickerListener onDatePickerListener;

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {



        // Runs for every wheel, the day wheel included, where the length does not change and only
        // the report matters. Example: day 31 with the month moved to April gives liveMaxDay 30,
        // so the bound and the day drop to 30; moving on to May raises the bound to 31 but leaves
        // 30 selected.
        int liveMaxDay = getMaxDay(mWheelPickerYear.getValue(), mWheelPickerMonth.getValue());
        //if maxdayOfLiveYear/Month change(29/30/31)
        if(liveMaxDay != mWheelPickerDay.getMaxValue()){
            //set day Max Value
            mWheelPickerDay.setMaxValue(liveMaxDay);
            //scroll to the appropriate the position
            //2.天数变化的话，
            //(1).当前天比应该大的，切到maxDay
            //(2).当前天不比应该的大，不变
            mWheelPickerDay.setValue(mWheelPickerDay.getValue() > liveMaxDay ? liveMaxDay : mWheelPickerDay.getValue());
        }

        if(onDatePickerListener != null){
            // The month here comes straight from the wheel, so it is 1-based, unlike
            // getPickedMonth.
            onDatePickerListener.onDatePicked(mWheelPickerYear.getValue(),
                    mWheelPickerMonth.getValue(), mWheelPickerDay.getValue());
        }

    }
}
