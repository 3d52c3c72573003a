/*
 * Shared constants: relative storage paths under one root folder, list and upload limits, activity
 * request codes and message codes.
 */
package com.galnelia.ipeople.defins;

public final class MyDefins {
	public final static String DIR_ROOT = "iPeople/";
	/**
	 * Paths are built from DIR_ROOT, so PHOTO_TEMP resolves to "iPeople/temp/temp.jpg"; changing
	 * the root moves every folder and file with it.
	 */
	public final static String DIR_PHOTO = DIR_ROOT + "photos/";
	public final static String DIR_TEMP = DIR_ROOT+"temp/";
	public final static String DIR_UPGRADE=DIR_ROOT+"upgrade/";
	public final static String LOG_TAG = "IPeople";
	public final static String PHOTO_TEMP=DIR_TEMP+"temp.jpg";
	public final static String PHOTO_PEOPLE=DIR_TEMP+"people.jpg";
	/**
	 * Row and page limits; as compile-time constants they are inlined wherever they are read, so
	 * callers must be rebuilt after a change.
	 */
	public final static int UPLOAD_MAX_ROWNUM = 10;
	public final static int UPLOAD_MAX_PAGE = 1000;
	public final static int LIST_MAX_ROWNUM = 500;
	public final static boolean IS_TEST =false;
	
	/**
	 * Request codes are small distinct integers, so a result handler can tell which screen
	 * returned.
	 */
	public static final int REQ_CODE_CAMERA = 1;
	public static final int REQ_CODE_READER = 2;
	public static final int REQ_CODE_SEARCH_PEOPLE = 3;
	public static final int REQ_CODE_SEARCH_WORKER = 4;
	public static final int REQ_CODE_ADDNEW_PEOPLE = 5;
	public static final int REQ_CODE_ADDNEW_WORKER = 6;
	public static final int REQ_CODE_EDIT_PEOPLE = 7;
	public static final int REQ_CODE_EDIT_WORKER = 8;

	public static final int REQ_CODE_OCR = 9;
		
	public static final int REQ_CODE_SEARCH_UNIT = 10;
	public static final int REQ_CODE_ADDNEW_UNIT = 11;
	public static final int REQ_CODE_EDIT_UNIT = 12;
	
	/**
	 * Message codes step by 100 and stay distinct; a handler that switches on them needs a unique
	 * value for any new entry.
	 */
	public final static int MSG_GET_ORG=100;
	public final static int MSG_GET_USER=200;
	public final static int MSG_ADD_PEOPLE=400;
	public final static int MSG_EDIT_PEOPLE=500;
	public final static int MSG_DEL_PEOPLE=600;
	public final static int MSG_PEOPLE_INFO=700;
	public final static int MSG_ADD_WORKER=800;
	public final static int MSG_DEL_WORKER=900;
	public final static int MSG_EDIT_WORKER=1000;
	public final static int MSG_WORKER_INFO=1100;
	public final static int MSG_SEARCH_PEOPLE=1200;
	public final static int MSG_UPLOAD_STAT=1300;
	public final static int MSG_UPLOAD_PEOPLE=1400;
	public final static int MSG_UPLOAD_WORKER=1500;
	public final static int MSG_SYNC_TIME=1600;
	public final static int MSG_REGISTER=1700;
	public final static int MSG_WEB_SEV=1800;
	public final static int MSG_TEST=1900;
	public final static int  MSG_ADD_UNIT=2000;
	public final static int  MSG_EDIT_UNIT=2100;
	public final static int  MSG_DEL_UNIT=2200;
	public final static int  MSG_UNIT_INFO=2300;
	public final static int  MSG_SEARCH_UNIT=2400;
	public final static int  MSG_UPLOAD_UNIT=2500;
	
	public final static int  MSG_DEL_ORG=2600;
	public final static int  MSG_DEL_USER=2700;
}
