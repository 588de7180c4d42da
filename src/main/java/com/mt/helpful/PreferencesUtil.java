/*
 * Stores app settings in two private SharedPreferences files and saves serialized objects to
 * private app files named by their key. The short getXxxByKey and putXxxByKey helpers forward to
 * their InMap versions with MAP_SHARE_USER_DATA. Version tracking and the mock location use
 * MAP_SHARE_SYSTEM_DATA instead. Every put calls commit, so the write reaches disk before the call
 * returns. The object save and load methods are synchronized on the class, so two of them never
 * overlap.
 */
package com.mt.helpful;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 用来管理Shared Preferences的工具类
 */
public class PreferencesUtil {

	// SharedPreferences使用的常量
	public static final String MAP_SHARE_USER_DATA = "MAP_SHARE_USER_DATA";
	/**
	 * Kept in its own file so clearUserData, which wipes only MAP_SHARE_USER_DATA, leaves the
	 * stored version and the mock location in place.
	 */
	public static final String MAP_SHARE_SYSTEM_DATA = "MAP_SHARE_SYSTEM_DATA";
	public static final String SHARE_LOGIN_USERNAME = "SHARE_LOGIN_USERNAME";
	public static final String SHARE_LOGIN_PASSWORD = "SHARE_LOGIN_PASSWORD";
	public static final String SHARE_VERSION_CODE = "VERSION_CODE";
	public static final String SHARE_VERSION_NAME = "VERSION_NAME";
	
	public static final String IS_NEED_SLIDEMENU_GUIDE = "IS_NEED_SLIDEMENU_GUIDE";
	public static final String GUIDE_LOOKING = "GUIDE_LOOKING";
	public static final String GUIDE_SLIDE_MENE = "GUIDE_SLIDE_MENE";
	public static final String GUIDE_CHOOSE_COLOR = "GUIDE_CHOOSE_COLOR";
	public static final String IS_WXLOGIN = "IS_WXLOGIN";
	public static final String LAST_PHONE_NUMBER = "LAST_PHONE_NUMBER";	
	
	// 最近一次获取到的版本号和版本名
	private static int VersionCode;
	/**
	 * Set and returned on every getVersionCode and getVersionName call, so they only ever hold the
	 * result of the latest lookup.
	 */
	private static String VersionName;
    
	/**
	 * 获取存储系统数据的sharedPreferences
	 * 
	 * @param context
	 * @return
	 */
	public static SharedPreferences getSystemSharedPreferences(Context context) {
		return context.getSharedPreferences(
				MAP_SHARE_SYSTEM_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * 判断app是否运行过（系统级）
	 * 
	 * @param context
	 * @return <li>true：没运行过</li> <li>false：已经运行过了</li>
	 */
	public static boolean isFirst(Context context) {
		SharedPreferences shared = getSystemSharedPreferences(context);
		// 0 means no version has been stored yet, because getVersionCode never returns 0 on its
		// own fallback path.
		int code = shared.getInt(SHARE_VERSION_CODE, 0);
		boolean result = false;
		// 版本号为0说明没创建过
		if (code == 0) {
			// Storing the current version makes every later call read a nonzero code and return
			// false. isUpdate also writes this key, so if isUpdate runs first on a fresh install,
			// isFirst then returns false. Call isFirst first when both are needed.
			shared.edit().putInt(SHARE_VERSION_CODE, getVersionCode(context))
					.commit();
			result = true;

		}
		return result;
	}

	/**
	 * 判断app是否已更新，是则保存新的版本号和版本名
	 * @param context
	 * @return
	 */
	public static boolean isUpdate(Context context){
		SharedPreferences shared = getSystemSharedPreferences(context);
		int code = shared.getInt(SHARE_VERSION_CODE, 0);
		boolean result = false;
		int newcode = getVersionCode(context);
		// Example: stored 3 and installed 4 saves 4 and the current name and returns true. Equal
		// or lower codes write nothing and return false. On a fresh install the stored value is 0,
		// so this also returns true.
		if(newcode >code){
			shared.edit().putInt(SHARE_VERSION_CODE, getVersionCode(context)).commit();
			shared.edit().putString(SHARE_VERSION_NAME, getVersionName(context)).commit();
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取版本号，获取失败时为1
	 * 
	 * @param context
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			VersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback is nonzero, so isFirst never stores 0, which would make it report a
			// first run every time.
			VersionCode = 1;
			e.printStackTrace();
		}
		return VersionCode;
	}

	/**
	 * 获取版本名
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			VersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure a fixed placeholder text is cached and returned instead of null.
			VersionName = "未知版本号";
			e.printStackTrace();
		}
		return VersionName;		
	}
	
	/**
	 * 设置用户名和密码
	 * 
	 * @param context
	 * @param username
	 * @param password
	 */
	public static void setNameAndPass(Context context, String username,
			String password) {
		// Two separate commits, so the username and password are written as two disk writes.
		putStringByKeyInMap(context, MAP_SHARE_USER_DATA, SHARE_LOGIN_USERNAME,
				username);
		putStringByKeyInMap(context, MAP_SHARE_USER_DATA, SHARE_LOGIN_PASSWORD,
				password);
	}

	public static void modifyPass(Context context, String password){
		putStringByKeyInMap(context, MAP_SHARE_USER_DATA, SHARE_LOGIN_PASSWORD,
				password);
	}
	
	/**
	 * 获得用户名和密码
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getNameAndPass(Context context) {
		// Index 0 is the username and index 1 the password. Each is "" if it was never stored.
		String[] nameAndPwd = new String[2];
		nameAndPwd[0] = getStringByKeyInMap(context, MAP_SHARE_USER_DATA,
				SHARE_LOGIN_USERNAME, "");
		nameAndPwd[1] = getStringByKeyInMap(context, MAP_SHARE_USER_DATA,
				SHARE_LOGIN_PASSWORD, "");
		return nameAndPwd;
	}

	/**
	 * MAP_SHARE_USER_DATA下面存储的字符串
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringByKey(Context context, String key,
			String defaultValue) {
		// Reads from MAP_SHARE_USER_DATA, so the value disappears after clearUserData.
		return getStringByKeyInMap(context, MAP_SHARE_USER_DATA, key,
				defaultValue);
	}

	/**
	 * 指定shared Preferences根据键取字符串值
	 * 
	 * @param context
	 * @param mapFile
	 *            map的名称
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getStringByKeyInMap(Context context, String mapFile,
			String key, String defaultValue) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		return shared.getString(key, defaultValue);
	}

	public static int getIntByKey(Context context, String key, int defaultValue) {
		return getIntByKeyInMap(context, MAP_SHARE_USER_DATA, key, defaultValue);
	}

	public static int getIntByKeyInMap(Context context, String mapFile,
			String key, int defaultValue) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		return shared.getInt(key, defaultValue);
	}

	public static boolean getBoolByKey(Context context, String key,
			boolean defaultValue) {
		return getBoolByKeyInMap(context, MAP_SHARE_USER_DATA, key,
				defaultValue);
	}

	public static boolean getBoolByKeyInMap(Context context, String mapFile,
			String key, boolean defaultValue) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		return shared.getBoolean(key, defaultValue);
	}

	public static long getLongByKey(Context context, String key,
			long defaultValue) {
		return getLongByKeyInMap(context, MAP_SHARE_USER_DATA, key, defaultValue);
	}

	public static long getLongByKeyInMap(Context context, String mapFile,
			String key, long defaultValue) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		return shared.getLong(key, defaultValue);
	}

	/**
	 * 在MAP_SHARE_USER_DATA下面存储字符串
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putStringByKey(Context context, String key, String value) {
		putStringByKeyInMap(context, MAP_SHARE_USER_DATA, key, value);
	}

	public static void putStringByKeyInMap(Context context, String mapFile,
			String key, String value) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		// commit returns whether the write succeeded, but that result is not passed to the caller.
		shared.edit().putString(key, value).commit();
	}

	public static void putIntByKey(Context context, String key, int value) {
		putIntByKeyInMap(context, MAP_SHARE_USER_DATA, key, value);
	}

	public static void putIntByKeyInMap(Context context, String mapFile,
			String key, int value) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		shared.edit().putInt(key, value).commit();
	}

	public static void putBoolByKey(Context context, String key, boolean value) {
		putBoolByKeyInMap(context, MAP_SHARE_USER_DATA, key, value);
	}

	public static void putBoolByKeyInMap(Context context, String mapFile,
			String key, boolean value) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		shared.edit().putBoolean(key, value).commit();
	}

	public static void putLongByKey(Context context, String key, long value) {
		putLongByKeyInMap(context, MAP_SHARE_USER_DATA, key, value);
	}

	public static void putLongByKeyInMap(Context context, String mapFile,
			String key, long value) {
		SharedPreferences shared = context.getSharedPreferences(mapFile,
				Context.MODE_PRIVATE);
		shared.edit().putLong(key, value).commit();
	}

	/**
	 * 保存对象到本地
	 * 
	 * @param context
	 * @param key
	 * @param mObject
	 */
	public synchronized static void saveObject(Context context, String key,
			Object mObject) {
		// openFileOutput with MODE_PRIVATE replaces any existing file of that name. The key is
		// used as a file name, so it must not contain a path separator. An object that is not
		// Serializable raises NotSerializableException, an IOException that is printed here and
		// not passed to the caller.
		try (ObjectOutputStream os = new ObjectOutputStream(
				context.openFileOutput(key, Context.MODE_PRIVATE))) {
			os.writeObject(mObject);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static Object loadObject(Context context, String key) {

		Object mObject = null;
		// Every exception is swallowed without logging, so null means no file, an unreadable
		// stream, an unknown class, or a stored null.
		try (ObjectInputStream is = new ObjectInputStream(
				context.openFileInput(key))) {
			mObject = is.readObject();
		} catch (Exception e) {
		}

		return mObject;
	}

	/**
	 * 保存对象列表到本地
	 * 
	 * @param context
	 * @param key
	 * @param mObjectList
	 */
	public synchronized static <T> void saveObjects(Context context, String key,
			ArrayList<T> mObjectList) {
		// Writes the whole list as one object, in the same file format saveObject uses, so either
		// loader can read it back.
		try (ObjectOutputStream os = new ObjectOutputStream(
				context.openFileOutput(key, Context.MODE_PRIVATE))) {
			os.writeObject(mObjectList);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本地保存的对象文件
	 * 
	 * @param context
	 * @param key
	 */
	public static void removeObject(Context context, String key) {
		// getFilesDir is the directory openFileOutput writes to, so this removes files created by
		// saveObject and saveObjects.
		File f = new File(context.getFilesDir(), key);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 从本地加载list<T>
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized static <T> ArrayList<T> loadObjects(Context context,
			String key) {
		// Starts as an empty list, so a missing file (for example on first launch) returns an
		// empty list, not null. The cast sits inside the try, so a stored object that is not an
		// ArrayList is caught and the empty list is returned. Element types are not checked, so a
		// wrong element type only fails later, when an element is used. A stored null is returned
		// as null.
		ArrayList<T> mObjectList = new ArrayList<T>();
		try (ObjectInputStream is = new ObjectInputStream(
				context.openFileInput(key))) {
			mObjectList = (ArrayList<T>) is.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mObjectList;
	}

	/**
	 * MapShareSystemData中设置模拟位置信息
	 */
	private final static String SHARE_IS_LOCATION_MOCKUP = "SHARE_IS_LOCATION_MOCKUP";
	/**
	 * Latitude and longitude are stored as strings because SharedPreferences has no double type.
	 * String.valueOf and Double.parseDouble round-trip a double exactly.
	 */
	private final static String SHARE_MOCKUP_LOCATION_LAT = "SHARE_MOCKUP_LOCATION_LAT";
	private final static String SHARE_MOCKUP_LOCATION_LON = "SHARE_MOCKUP_LOCATION_LON";

	/**
	 * 是否模拟了位置
	 * 
	 * @param context
	 * @param isMockUp
	 */
	public static void saveIsMockUpLocation(Context context, boolean isMockUp) {
		putBoolByKeyInMap(context, MAP_SHARE_SYSTEM_DATA,
				SHARE_IS_LOCATION_MOCKUP, isMockUp);
	}
	public static boolean isMockUpLocation(Context context) {
		// Defaults to false when the flag was never saved.
		return getBoolByKeyInMap(context, MAP_SHARE_SYSTEM_DATA,
				SHARE_IS_LOCATION_MOCKUP, false);
	}

	/**
	 * 取出模拟的位置
	 * 
	 * @param mContext
	 * @return
	 */
	public static double[] getMockUpLocation(Context mContext) {
		// 默认初始化为0.0
		double[] geoLocation = { 0.0, 0.0 };
		try {
			// If latitude parses but longitude does not, the result keeps the parsed latitude and
			// a longitude of 0.0.
			geoLocation[0] = Double.parseDouble(getStringByKeyInMap(mContext,
					MAP_SHARE_SYSTEM_DATA, SHARE_MOCKUP_LOCATION_LAT, "0.0"));
			geoLocation[1] = Double.parseDouble(getStringByKeyInMap(mContext,
					MAP_SHARE_SYSTEM_DATA, SHARE_MOCKUP_LOCATION_LON, "0.0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return geoLocation;
	}

	/**
	 * 保存模拟的位置
	 * 
	 * @param mContext
	 * @param geoLat
	 * @param geoLon
	 */
	public static void saveMockUpLocation(Context mContext, double geoLat,
			double geoLon) {

		putStringByKeyInMap(mContext, MAP_SHARE_SYSTEM_DATA,
				SHARE_MOCKUP_LOCATION_LAT, String.valueOf(geoLat));
		putStringByKeyInMap(mContext, MAP_SHARE_SYSTEM_DATA,
				SHARE_MOCKUP_LOCATION_LON, String.valueOf(geoLon));
	}

	public static void clearUserData(Context mContext) {
		SharedPreferences shared = mContext.getSharedPreferences(
				MAP_SHARE_USER_DATA, Context.MODE_PRIVATE);
		// Clears only MAP_SHARE_USER_DATA. The system file and any object files saved with
		// saveObject or saveObjects are left untouched.
		shared.edit().clear().commit();
	}
}
