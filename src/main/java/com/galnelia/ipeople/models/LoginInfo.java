/*
 * Pairs the chosen organization and user; the constructor creates both, so their fields can be set
 * at once.
 */
package com.galnelia.ipeople.models;

/**
 * 用户登录信息.
 */
public class LoginInfo {
    public OrgInfo org;                //责任区.
    public UserInfo user;                //登录用户.

    public LoginInfo() {
        org = new OrgInfo();
        user = new UserInfo();
    }
}
