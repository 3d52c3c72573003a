/*
 * Holds a login success flag, which defaults to true, and an info string.
 */
package com.galnelia.upgrade.models;

/**
 * 功能:登录信息的结果信息
 */
public class LoginRet
{
	public boolean IsSuccess   = true;
	public String LoginInfo    = "";
}
