/*
 * Holds the Android software type code as a static string that can be reassigned.
 */
package com.galnelia.upgrade.defins;

public class SoftwareType {
	
	public static String Android = "3";	// Android安卓
	
}
