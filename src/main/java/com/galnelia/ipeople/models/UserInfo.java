/*
 * Maps a login user to the ORMLite table "user", keyed by id; type defaults to "1".
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息.
 */
@DatabaseTable(tableName = "user")
public class UserInfo {
    @DatabaseField(columnName = "id", id = true)
    public String id;        //用户编号.
    @DatabaseField(columnName = "type")
    public String type;    //用户类型.
    /**
     * The login name, separate from the key id; LoginActivity copies both.
     */
    @DatabaseField(columnName = "user_id")
    public String userId;			//用户名.
    /**
     * Stored as given; LoginActivity.checkInput requires the typed text to match it exactly.
     */
    @DatabaseField(columnName = "password")
    public String password;   	    //密码.
    @DatabaseField(columnName = "name")
    public String name;				//用户姓名.
    @DatabaseField(columnName = "org_id")
    public String orgId;
    @DatabaseField(columnName = "police_id")
    public String policeId;

    /**
     * Has no DatabaseField annotation, so ORMLite neither saves nor loads it.
     */
    public String orgName;    //责任区名称(警员选择时使用，不存库).

    public UserInfo() {
        id = "";
        type = "1";
        userId = "";
        password = "";
        name = "";
        orgId = "";
        policeId = "";
    }
}
