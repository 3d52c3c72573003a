package com.galnelia.upgrade.defins;

public class RequestType {

	// 3个基本请求的类型	
	public static final int Login = 1;	// 登录
	public static final int Detect = 2;	// 版本检测
	public static final int Download = 3;	// 版本下载
	
}
