/*
 * Holds shared key strings for stored user fields, the preference file name and mode, fixed image
 * base paths, and helpers that build PathMap instances. getMap(String) parses a JSON object string
 * and copies each of its top-level entries into a new PathMap.
 */
package com.brileno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririvo.util.PathMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	/**
	 * Each key string starts with an underscore. USER_INFO is also the name of the preference file
	 * that getSharedPreferences opens.
	 */
	public static final String USER_NAME = "_USER_NAME";
	public static final String USER_INFO = "_USER_INFO";
	public static final String USER_TOKEN = "_USER_TOKEN";
	public static final String USER_PWD = "_USER_PWD";
	public static final String USER_PWD_REAL = "_USER_PWD_REAL";
	public static final String USER_EMAILL = "_USER_EMAILL";
	public static final String USER_PHONE = "_USER_PHONE";
	public static final String USER_ID = "_USER_ID";
	public static final String USER_BIRTHDAY = "_USER_BIRTHDAY";
	public static final String USER_ADVERTISEMENT = "_USER_ADVERTISEMENT";
	public static final String USER_INTEGRAL = "_USER_INTEGRAL";

	/**
	 * MODE_PRIVATE means only this app can read or write the preference file.
	 */
	public static final int SHARE_MODE = Context.MODE_PRIVATE;

	public static final String IMAGE_URL = "http://www.cake-shop.example/Upload/Product/Show/Source/";
	public static final String LIST_IMAGE_URL = "http://www.cake-shop.example/PhoneImg/";

	public static final String FREESPE_IMG_OK = "http://gift-shop.example/Upload/group/Show/Source/";
	public static final String FREESPE_IMG = "http://gift-shop.example/Upload/Product/Show/Source/";

	/**
	 * The name and mode are fixed constants, so every caller gets the same preference file.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(USER_INFO, SHARE_MODE);
	}

	public static PathMap getMap() {
		return new PathMap();
	}

	/**
	 * Values are stored exactly as org.json returns them, so nested objects stay JSONObject or
	 * JSONArray and are not converted. For example, {"a":1} gives a map with key a and Integer
	 * value 1. A malformed string prints the stack trace and returns null, so callers must check
	 * for null.
	 */
	public static PathMap getMap(String params) {
		try {
			JSONObject jsonObject = new JSONObject(params);
			Iterator<String> keyIter = jsonObject.keys();
			PathMap map = new PathMap();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object value = jsonObject.get(key);
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
