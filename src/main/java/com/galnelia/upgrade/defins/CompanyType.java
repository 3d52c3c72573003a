/*
 * Holds company code strings as constants, where each value equals its constant's name.
 */
package com.galnelia.upgrade.defins;

public class CompanyType {
	public static final String A01 = "A01";
	public static final String C01 = "C01";
	public static final String C02 = "C02";
	public static final String E01 = "E01";
	public static final String E04 = "E04";
	public static final String L00 = "L00";
	public static final String LE1 = "LE1";
	public static final String R02 = "R02";
	public static final String U00 = "U00";
	public static final String VSA = "VSA";
	public static final String Z02 = "Z02";
}
