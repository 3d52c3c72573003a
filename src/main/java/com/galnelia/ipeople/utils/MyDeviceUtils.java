package com.galnelia.ipeople.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;

@SuppressLint("NewApi")
public class MyDeviceUtils {

	/**
	 * 获取设备ID, 如返回值为空，请在权限中添加 android.permission.READ_PHONE_STATE
	 */
	public static String getDeviceId(Context context) {
		String mDeviceId;
		if (context == null) {
			mDeviceId = "";
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The result may be null or empty on devices with no telephony; without the permission,
			// or on newer platforms, the call throws. Either way the fallback below is used.
			try {
				mDeviceId = tm.getDeviceId();
			} catch (SecurityException x) {
				mDeviceId = null;
			}
			if (TextUtils.isEmpty(mDeviceId)) {
				try {
					// The fallback is a 16-character MD5 of the UTDID. If that fails, the
					// telephony value, possibly null, is returned.
					mDeviceId = MD5Utils.encrypt16(UTDevice.getUtdid(context));
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}

		return mDeviceId;
	}
}
