package com.mt.helpful;

import android.content.Context;
import android.util.TypedValue;

import com.mt.ble.BLEService;

/**
 * 常量存放
 * 
 */

public class Helpful {

    // 蓝牙模块的MAC地址
    public static String BLE_MAC;
    
    //命名规则：大写 类名_常量代表的含义（如果有的话）
    //注意：只是为了区分各个常量，避免传值重复
    //不要添加什么“记录MAC地址”之类无关的补充
    
    //Intent node
    public static final String SAVE_MAC = "SAVE_MAC";
    public static final String SAVE_DATA = "SAVE_DATA";
    
    public final static String SERVICES_UUID = "9d7e8f80-81ad-11e4-b4a9-0800200c9a66";//--------服务UUID
    public final static String LEDCONFIG_UUID = "9d7e8f81-81ad-11e4-b4a9-0800200c9a66";//--------Sync Config UUID
    public final static String DATASYNC_UUID = "9d7e8f82-81ad-11e4-b4a9-0800200c9a66";//--------Sync Data Set UUID 
    public final static String DATANOTI_UUID = "9d7e8f83-81ad-11e4-b4a9-0800200c9a66";//--------Sync Data Notify UUID 
    public final static String TIMESYNC_UUID = "9d7e8f84-81ad-11e4-b4a9-0800200c9a66";//--------Sync Time UUID
    public final static String NAMESYNC_UUID = "9d7e8f85-81ad-11e4-b4a9-0800200c9a66";//--------Device Name UUID
    public final static String OAD_UUID = "9d7e8f86-81ad-11e4-b4a9-0800200c9a66";//--------OAD UUID
    /**
     * The two battery UUIDs are the standard Bluetooth SIG 16-bit IDs 0x180F and 0x2A19 placed
     * into the Bluetooth base UUID. The custom ones above share one base and differ only in the
     * last hex digit of the first group.
     */
    public final static String BATTERY_SERVICES_UUID = "0000180f-0000-1000-8000-00805f9b34fb";//--------Battery Service UUID
	public final static String BATTERY_CHAR_UUID = "00002a19-0000-1000-8000-00805f9b34fb";//--------Battery level UUID
	
    // 蓝牙操作类
    public static BLEService ble_Service ;
    
    //会话ID
    public static final String CONVERSATION_ID = "conversation-id";

    //Request node
    public static final int REQUEST_CODE_BLE = 1;
    /**
     * Request codes must stay distinct so onActivityResult can tell which request a result belongs
     * to.
     */
    public static final int REQUEST_CODE_EDIT_LOCATION = 2;
   
    /**
     * 格式化温度显示
     * @param temperatureData
     * @return
     */
    public static String formatTempData(double temperatureData) {
        // Math.round rounds half up and returns a long, e.g. 21.5 gives "22°" and -0.5 gives "0°".
        // No unit letter is added.
        return Math.round(temperatureData) + "°";
    }
    
    /**
     * 根据手机的分辨率从 dp(或者dip) 的单位 转成为 px(像素)，保证尺寸大小不变
     * @param dpVal dp（或者dip）
     * @return
     */
    public static int dpToPx(Context context, float dpVal) {
        // The cast truncates toward zero. For example, 10dp at density 1.5 gives 15px, but 3dp at
        // density 1.5 gives 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }
    
}
