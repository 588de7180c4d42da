/*
 * Maps integer weather ids to a drawable icon and a color through a static table of inclusive id
 * ranges. Each row holds a min and max id, an icon resource and a color. getIconID and getColor
 * scan the table in insertion order and return the first row whose range contains the id. If no
 * row matches, they fall back to the sun icon or a fixed color.
 */
package com.mt.helpful;

import com.mt.umbrella.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气状态对应的图标对应规则
 */
public class WeatherInf {

	/**
	 * Public and mutable, so rows added elsewhere change every lookup. The built-in ranges do not
	 * overlap, so insertion order only matters for overlapping rows added later.
	 */
	public static List<WeatherInf> DEFAULT_WEATHER_INF = new ArrayList<WeatherInf>();

	static {
		DEFAULT_WEATHER_INF.add(new WeatherInf(200, 232,R.drawable.weather_thunderstorm,0xFF62768A, 0x62768A));
		DEFAULT_WEATHER_INF.add(new WeatherInf(300, 321,R.drawable.weather_drizzle_pic,0xFF62768A, 0x62768A));
		DEFAULT_WEATHER_INF.add(new WeatherInf(500, 531,R.drawable.weather_rain_pic,0xFF62768A, 0x5C6974));
		DEFAULT_WEATHER_INF.add(new WeatherInf(600, 622,R.drawable.weather_snow_pic,0xFF62768A, 0x6EE1EF));
		DEFAULT_WEATHER_INF.add(new WeatherInf(701, 781,R.drawable.weather_atmosphere_pic,0xFF62768A, 0x6EE1EF));
		DEFAULT_WEATHER_INF.add(new WeatherInf(800, 800,R.drawable.weather_sun_pic,0xFF0083C8, 0x303440));
		DEFAULT_WEATHER_INF.add(new WeatherInf(801, 804,R.drawable.weather_cloud_pic,0xFF62768A, 0x303440));
		DEFAULT_WEATHER_INF.add(new WeatherInf(900, 906,R.drawable.weather_sun_pic,0xFF0083C8, 0x6EE1EF));
		DEFAULT_WEATHER_INF.add(new WeatherInf(951, 962,R.drawable.weather_sun_pic,0xFF0083C8, 0x6EE1EF));
	}

	/**
	 * 通过当前weatherid取对应的icon图标id
	 * 
	 * @param value
	 * @return
	 */
	public static int getIconID(int value) {
		// Example: 802 falls in 801–804 and returns the cloud icon. 800 matches only the 800–800
		// row and returns the sun icon.
		for (WeatherInf i : DEFAULT_WEATHER_INF) {
			if (value >= i.getMin_id() && value <= i.getMax_id()) {
				return i.getIcon_id();

			}
		}
		// Ids in gaps between rows, such as 250 or 850, get the sun icon.
		return R.drawable.weather_sun_pic;
	}
	
	/**
	 * 通过当前weatherid取对应的beginColor颜色值
	 * 
	 * @param value
	 * @return
	 */
	public static int getColor(int value) {
		for (WeatherInf i : DEFAULT_WEATHER_INF) {
			if (value >= i.getMin_id() && value <= i.getMax_id()) {
				return i.getColor();

			}
		}
		// The fallback is the same color the sun rows use.
		return 0xFF0083C8;
	}

	public int getMin_id() {
		return min_id;
	}

	public int getMax_id() {
		return max_id;
	}

	public int getIcon_id() {
		return icon_id;
	}
	
	public int getColor(){
		return begincolor;
	}

	/**
	 * This constructor leaves begincolor at 0, so getColor returns 0 for a row built with it.
	 */
	public WeatherInf(int min_id, int max_id, int icon_id) {
		super();
		this.min_id = min_id;
		this.max_id = max_id;
		this.icon_id = icon_id;
	}
	
	public WeatherInf(int min_id, int max_id, int icon_id,int bc,int ec) {
		super();
		this.min_id = min_id;
		this.max_id = max_id;
		this.icon_id = icon_id;
		this.begincolor = bc;
	}

	private int min_id;
	private int max_id;
	private int icon_id;
	private int begincolor; //背景的颜色
}
