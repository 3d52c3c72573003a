/*
 * Stand-in for the UTDID device-identifier library (com.ta.utdid2), which the registries here do not
 * serve: getUtdid makes a random identifier once and keeps it in the app's preferences, so the same
 * device answers the same id on every later call.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {
	private static final String PREFS = "com.ta.utdid2";
	private static final String KEY = "utdid";

	public static synchronized String getUtdid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String utdid = sp.getString(KEY, "");
		if (utdid.length() == 0) {
			utdid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY, utdid).commit();
		}
		return utdid;
	}
}
