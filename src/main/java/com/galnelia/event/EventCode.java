/*
 * Integer codes that identify an event's kind; LOG_SEARCH and LOG_CLEAN are derived from LOG_CODE,
 * giving 101 and 102, while AREA_GET_LIST is written as the literal 401.
 */
package com.galnelia.event;

public class EventCode {
	public final static int LOG_CODE = 100;
	public final static int LOG_SEARCH = LOG_CODE + 1;
	public final static int LOG_CLEAN = LOG_CODE + 2;
	public final static int ACTION_BAR_MENU = 200;
	public final static int ACTION_BAR_LIST = 300;
	
	public final static int AREA_CODE = 400;
	public final static int AREA_GET_LIST = 401;
	
	public final static int UPGRADE=500;
}
