/*
 * Result codes for web calls; only RET_OK is zero, and the two failure-named codes are negative.
 */
package com.galnelia.ipeople.defins;

public class WebErrorCode {
    public static final int RET_OK=0;
    public static final int RET_NOT_REG=1;
    public static final int RET_DISABLED=2;
    public static final int RET_REJECT=-1;
    public static final int RET_ERROR=-9;
}
