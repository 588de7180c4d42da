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



    NumberPicker mWeatherViewYear;
    NumberPicker mWeatherViewMonth;
    NumberPicker mWeatherViewDay;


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

        mWeatherViewYear = (NumberPicker) findViewById(R.id.date_picker_year);
        mWeatherViewMonth = (NumberPicker) findViewById(R.id.date_picker_month);
        mWeatherViewDay = (NumberPicker) findViewById(R.id.date_picker_day);

        // Blocks focus on the pickers' inner text fields, so the wheels are scrolled and not typed
        // into.
        mWeatherViewYear.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWeatherViewMonth.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWeatherViewDay.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //init year
        mCurYear = Calendar.getInstance().get(Calendar.YEAR);
        // Offers 41 years, centred on the current year.
        mWeatherViewYear.setMaxValue(mCurYear + YEAR_SIZE);
        mWeatherViewYear.setMinValue(mCurYear - YEAR_SIZE);
        mWeatherViewYear.setValue(mCurYear);

        //init month
        mCurMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mWeatherViewMonth.setMaxValue(12);
        mWeatherViewMonth.setMinValue(1);
        mWeatherViewMonth.setValue(mCurMonth);

        //init day
        mCurDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The max day must be set before setValue, because NumberPicker keeps values within
        // min..max.
        mWeatherViewDay.setMinValue(1);
        mWeatherViewDay.setMaxValue(getMaxDay(mCurYear, mCurMonth));
        mWeatherViewDay.setValue(mCurDay);

        //format all number to be two digits
        mWeatherViewMonth.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        mWeatherViewDay.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        //becareful,they all need to register OnValueChange event
        //cause they are not independent,they are related,which means
        //one's value change may need to change another's max value
        mWeatherViewYear.setOnValueChangedListener(this);
        mWeatherViewMonth.setOnValueChangedListener(this);
        mWeatherViewDay.setOnValueChangedListener(this);

    }


    /**
     * Takes a 1-based month. For example, month 2 in a leap year gives 29 and month 4 gives 30.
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
        return mWeatherViewYear.getValue();
    }

    //zero-based, like Calendar.MONTH
    public int getPickedMonth(){
        return mWeatherViewMonth.getValue() - 1;
    }

    public int getPickedDay(){
        return mWeatherViewDay.getValue();
    }

    public Date getPickedDate(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the time of day at the current moment; only the date fields change.
        calendar.set(mWeatherViewYear.getValue(), mWeatherViewMonth.getValue() - 1, mWeatherViewDay.getValue());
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

    OnDatePickerListener onDatePickerListener;

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {



        // The month wheel is 1-based, which is the form getMaxDay expects.
        int liveMaxDay = getMaxDay(mWeatherViewYear.getValue(), mWeatherViewMonth.getValue());
        //if maxdayOfLiveYear/Month change(29/30/31)
        if(liveMaxDay != mWeatherViewDay.getMaxValue()){
            //set day Max Value
            mWeatherViewDay.setMaxValue(liveMaxDay);
            //scroll to the appropriate the position
            //2.天数变化的话，
            //(1).当前天比应该大的，切到maxDay
            //(2).当前天不比应该的大，不变
            mWeatherViewDay.setValue(mWeatherViewDay.getValue() > liveMaxDay ? liveMaxDay : mWeatherViewDay.getValue());
        }

        if(onDatePickerListener != null){
            // The listener receives the month 1-based, unlike getPickedMonth.
            onDatePickerListener.onDatePicked(mWeatherViewYear.getValue(),
                    mWeatherViewMonth.getValue(), mWeatherViewDay.getValue());
        }

    }
}
