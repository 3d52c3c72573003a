/*
 * Holds the fields read from a citizen identity card as plain strings, including sex and nation
 * codes next to their text and a photo path. The constructor sets each field to an empty string,
 * so a new card has no null fields.
 */
package com.galnelia.ipeople.models;

/**
 * 身份证信息.
 */
public class IDCard {
    public String id ;			//公民身份证号码
    public String name ;		//公民姓名
    public String sex;			//公民性别
    public String sexCode;      //公民性别编码.
    public String nation;		//公民民族
    public String nationCode;   //公民民族编码.
    public String birthday;		//公民生日
    public String address ;		//公民地址
    public String organ ;		//公民证件签发证件机关
    public String startDate;	//公民证件有效期起始时间
    public String endDate ;		//公民证件有效期终止时间
    public String photoPath ;   //公民照片路径

    public IDCard() {
        id = "";
        name = "";
        sex = "";
        sexCode = "";
        nation = "";
        nationCode = "";
        birthday = "";
        address = "";
        organ = "";
        startDate = "";
        endDate = "";
        photoPath = "";
    }
}
