/*
 * A RelativeLayout row that shows a date, a temperature and a weather icon. It finds its three
 * children once inflation is finished. resetView only works after that, and only if the inflated
 * layout contains these ids.
 */
package com.mt.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mt.umbrella.R;

public class WeatherOtherView
extends RelativeLayout{

	TextView mDateView;
	TextView mTempView;
	ImageView mWeatherIconView;
	
	public WeatherOtherView(Context context) {
		super(context);
	}
	
	public WeatherOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public WeatherOtherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// The child lookups happen here, after inflation, because the children do not exist yet
    	// when the constructors run.
    	mDateView = (TextView)findViewById(R.id.weather_tv_date);
    	mTempView = (TextView)findViewById(R.id.weather_tv_temp);
    	mWeatherIconView = (ImageView)findViewById(R.id.weather_ic);
    }
    
    /**
     * resID must be a drawable resource id, which is set directly as the icon.
     */
    public void resetView(String date, String temp, int resID){
    	mDateView.setText(date);
    	mTempView.setText(temp);
    	mWeatherIconView.setImageResource(resID);
    }

}
