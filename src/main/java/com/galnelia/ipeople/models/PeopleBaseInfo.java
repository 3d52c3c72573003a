/*
 * Maps one person's base record to the ORMLite table "people": identity, personal details,
 * contact, occupation, addresses and who entered the record. Every column is a String, including
 * dates, height and codes, so values are stored exactly as given and never parsed. The constructor
 * sets each field to an empty string, so a new row saves with no null columns.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "people")
public class PeopleBaseInfo {
	/**
	 * Primary key of the people table; each row needs its own value.
	 */
	@DatabaseField(columnName = "id", id=true)
	public String id;	//人员序号
	@DatabaseField(columnName = "type")
	public String type;	//人员类型
	/**
	 * Kept apart from id: id is the row key and cardId the identity card number, which this
	 * mapping does not force to be unique.
	 */
	@DatabaseField(columnName = "card_id")
	public String cardId;		//公民身份证号码
	@DatabaseField(columnName = "name")
	public String name ;		//公民姓名
	@DatabaseField(columnName = "name_other")
	public String nameOther;	//曾用名.
	@DatabaseField(columnName = "sex")
	public String sex;		//公民性别
	/**
	 * Birthday is text, so sorting or comparing it compares strings.
	 */
	@DatabaseField(columnName = "birthday")
	public String birthday;		//公民生日
	@DatabaseField(columnName = "stature")
	public String stature;		//身高
	@DatabaseField(columnName = "blood_type")
	public String bloodType;	//血型
	@DatabaseField(columnName = "nation")
	public String nation;		//公民民族
	@DatabaseField(columnName = "education")
	public String education;	//学历
	@DatabaseField(columnName = "marital_status")
	public String maritalStatus;		//婚姻状况
	@DatabaseField(columnName = "rank")
	public String rank;		//籍贯
	@DatabaseField(columnName = "tel")
	public String tel;		//公民电话
	@DatabaseField(columnName = "manage_type")
	public String manageType;		//人员管理类型
	@DatabaseField(columnName = "faith")
	public String faith;		//信仰
	@DatabaseField(columnName = "army")
	public String army;		//兵役状况
	@DatabaseField(columnName = "service_place")
	public String servicePlace;	//服役地址
	@DatabaseField(columnName = "job_type")
	public String jobType;	//职业类型
	@DatabaseField(columnName = "job")
	public String job;		//职业
	@DatabaseField(columnName = "house_place")
	public String housePlace;
	@DatabaseField(columnName = "photo")
	public String photo ;   //公民照片
	@DatabaseField(columnName = "addr_home")
	public String addrHome ;		//户籍地址
	@DatabaseField(columnName = "addr_now")
	public String addrNow;		//现住地址
	/**
	 * The four input columns record who entered the row, their responsibility area and when, with
	 * the time stored as text.
	 */
	@DatabaseField(columnName = "input_user_id")
	public String inputUserId;	//录入人用户编号
	@DatabaseField(columnName = "input_user")
	public String inputUser;	//录入人用户姓名
	@DatabaseField(columnName = "input_org")
	public String inputOrg;		//录入人责任区
	@DatabaseField(columnName = "input_time")
	public String inputTime;	//录入时间
	@DatabaseField(columnName = "memo")
	public String memo;		//备注
	
	/**
	 * ORMLite needs this no-argument constructor to build rows when it reads the table.
	 */
	public PeopleBaseInfo(){
		this.id = "";
		this.type = "";
		this.cardId = "";
		this.name = "";
		this.nameOther = "";
		this.sex = "";
		this.birthday = "";
		this.stature = "";
		this.bloodType = "";
		this.nation = "";
		this.education = "";
		this.maritalStatus = "";
		this.rank = "";
		this.tel = "";
		this.manageType = "";
		this.faith = "";
		this.army = "";
		this.servicePlace = "";
		this.jobType = "";
		this.job = "";
		this.housePlace = "";
		this.photo = "";
		this.addrHome = "";
		this.addrNow = "";
		this.inputUserId = "";
		this.inputUser = "";
		this.inputOrg = "";
		this.inputTime = "";
		this.memo = "";
	}
}
