/*
 * String codes that tell the two kinds of registered person apart.
 */
package com.galnelia.ipeople.defins;

public final class PeopleType {
	public final static String People="1";
	public final static String Worker="2";
}
