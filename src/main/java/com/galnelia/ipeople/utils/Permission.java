/*
 * OCR is allowed unless the company setting's permission field equals "0".
 */
package com.galnelia.ipeople.utils;

import com.galnelia.ipeople.settings.Settings;

public class Permission {
	public static boolean ocr() {
		return !Settings.getCompanyInfo().permission.equals("0") ? true : false;
	}
}
