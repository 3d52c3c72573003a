/*
 * String codes for account roles, compared as text rather than as numbers.
 */
package com.galnelia.ipeople.defins;

public final class UserType {
	public final static String Admin="0";
	public final static String Police="1";
	public final static String Center="2";
	public final static String Company="3";
}
