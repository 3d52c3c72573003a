/*
 * Integer tags for the three groups of person information.
 */
package com.galnelia.ipeople.defins;

public final class PeopleInfoType {
	public final static int Base = 1;
	public final static int Live = 2;
	public final static int Work = 3;
}
