/*
 * Stores and reads the selected city id, city name and splash-screen URL as strings in one private
 * preferences file. Each getter supplies its own default when the key is absent, and each setter
 * writes a single key.
 */
package com.lannenex.dianchebao.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPres {

	private static final String DEFAULT_NAME = "che_conf";

	private static final String CITY_ID_KEY = "city_id";
	private static final String CITY_NAME_KEY = "city_name";

	private static final String SPLASH_URL = "splash_url";

	/////////////////////////////
	// private methods
	////////////////////////////
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
	}

	/////////////////////////////
	// public methods
	////////////////////////////
	public static void setCityId(Context context, String cityId) {
		// commit() writes synchronously before returning; its success flag is ignored.
		getPreferences(context).edit().putString(CITY_ID_KEY, cityId).commit();
	}

	public static String getCityId(Context context) {
		// Falls back to "1" when no city id has been saved yet.
		return getPreferences(context).getString(CITY_ID_KEY, "1");
	}

	public static String getCity(Context context) {
		return getPreferences(context).getString(CITY_NAME_KEY, "扬州");
	}

	public static void setCity(Context context, String cityName) {
		getPreferences(context).edit().putString(CITY_NAME_KEY, cityName).commit();
	}

	public static String getSplashUrl(Context context) {
		// Returns null until a splash URL has been stored.
		return getPreferences(context).getString(SPLASH_URL, null);
	}

	public static void setSplashUrl(Context context, String splashUrl) {
		getPreferences(context).edit().putString(SPLASH_URL, splashUrl).commit();
	}

}
