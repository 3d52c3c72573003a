package com.galnelia.ipeople.utils;

import android.content.Intent;

/**
 * ActivityResult事件监听接口
 * 
 */
public interface OnTabActivityResultListener {
	/**
	 * ActivityResult事件回调
	 * @param requestCode 对应调用startActivityForResult的requestCode参数
	 * @param resultCode 结果码
	 * @param data 数据
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
