/*
 * Maps a business unit to the ORMLite table "unit", keyed by id. It covers the registration code
 * and names, type classes, opening and licence dates, business scope, area, capital, contact
 * details, the legal person, the security contact, an importance flag and who entered the record.
 * Every column is a String, so dates, area and capital are stored as text exactly as entered and
 * nothing is checked here. The constructor sets every field to an empty string.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "unit")
public class UnitInfo {
    /**
     * Primary key of the unit table. unitNum is an ordinary column, so this mapping does not keep
     * it unique.
     */
    @DatabaseField(columnName = "id",id=true)
    public String id;          //单位编号
    @DatabaseField(columnName = "unit_num")
    public String unitNum;       //单位统一代码
    @DatabaseField(columnName = "unit_name")
    public String unitName;      //单位名称
    @DatabaseField(columnName = "english_name")
    public String englishName;      //英文名称
    @DatabaseField(columnName = "unit_type")
    public String unitType;     //单位类型
    @DatabaseField(columnName = "economic_type")
    public String economicType;      //经济类型
    @DatabaseField(columnName = "industry_type")
    public String industryType;          	//行业类型
    @DatabaseField(columnName = "start_date")
    public String startDate;       //开业日期
    @DatabaseField(columnName = "operate_main_scope")
    public String operateMainScope;       //主营范围
    @DatabaseField(columnName = "operate_part_scope")
    public String operatePartScope;       //副营范围
    @DatabaseField(columnName = "area")
    public String area;         //经营面积
    @DatabaseField(columnName = "operate_mode")
    public String operateMode;      //经营方式
    @DatabaseField(columnName = "license_id")
    public String licenseId;      //营业执照号
    @DatabaseField(columnName = "license_start_date")
    public String licenseStartDate;          //营业执照起始时间
    @DatabaseField(columnName = "license_end_date")
    public String licenseEndDate;       //营业执照到期时间
    /**
     * Capital is text, so whoever reads or writes it must apply the ten-thousands unit named in
     * its comment.
     */
    @DatabaseField(columnName = "capital")
    public String capital;         //注册资本（万）
    @DatabaseField(columnName = "tel")
    public String tel;      //总机电话
    @DatabaseField(columnName = "unit_addr")
    public String unitAddr;       //单位地址
    @DatabaseField(columnName = "unit_url")
    public String unitUrl;       //单位网址
    @DatabaseField(columnName = "legal_status")
    public String legalStatus;       //法人身份
    @DatabaseField(columnName = "legal_name")
    public String legalName;       //法人姓名
    /**
     * The legal person's details run from legalStatus to firstName: a domestic card number goes in
     * legalCard, a foreign one in foreignCard, and cardType gives the document type.
     */
    @DatabaseField(columnName = "legal_card")
    public String legalCard;         //身份证号
    @DatabaseField(columnName = "legal_tel")
    public String legalTel;      //手机号码
    @DatabaseField(columnName = "card_type")
    public String cardType;          //证件类型
    @DatabaseField(columnName = "foreign_card")
    public String foreignCard;       //境外证件号码
    @DatabaseField(columnName = "surname")
    public String surname;       //姓氏
    @DatabaseField(columnName = "first_name")
    public String firstName;         //名字
    /**
     * safeCard, safeName and safeTel describe the security contact and are kept apart from the
     * legal person's fields.
     */
    @DatabaseField(columnName = "safe_card")
    public String safeCard;      //身份证件号码
    @DatabaseField(columnName = "safe_name")
    public String safeName;          //安全保卫人员法人联系姓名
    @DatabaseField(columnName = "safe_tel")
    public String safeTel;       //安全保卫人员法人联系电话
    /**
     * A string flag, not a boolean, like isLease in PeopleLiveInfo.
     */
    @DatabaseField(columnName = "is_important")
    public String isImportant;	//是否重要单位
    /**
     * The same four input columns as in PeopleBaseInfo: who entered the unit, their area and the
     * time, as text.
     */
    @DatabaseField(columnName = "input_user_id")
    public String inputUserId;	//录入人用户编号
    @DatabaseField(columnName = "input_user")
    public String inputUser;	//录入人用户姓名
    @DatabaseField(columnName = "input_org")
    public String inputOrg;		//录入人责任区
    @DatabaseField(columnName = "input_time")
    public String inputTime;	//录入时间
    
    /**
     * The no-argument constructor that ORMLite needs to load rows.
     */
    public UnitInfo(){
    	this.id = "";
    	this.unitNum = "";
    	this.unitName = "";
    	this.englishName = "";
    	this.unitType = "";
    	this.economicType = "";
    	this.industryType = "";
    	this.startDate = "";
    	this.operateMainScope = "";
    	this.operatePartScope = "";
    	this.area = "";
    	this.operateMode = "";
    	this.licenseId = "";
    	this.licenseStartDate = "";
    	this.licenseEndDate = "";
    	this.capital = "";
    	this.tel = "";
    	this.unitAddr = "";
    	this.unitUrl = "";
    	this.legalStatus = "";
    	this.legalName = "";
    	this.legalCard = "";
    	this.legalTel = "";
    	this.cardType = "";
    	this.foreignCard = "";
    	this.surname = "";
    	this.firstName = "";
    	this.safeCard = "";
    	this.safeName = "";
    	this.safeTel = "";
    	this.isImportant = "";
    	this.inputUserId = "";
        this.inputUser = "";
        this.inputOrg = "";
        this.inputTime = "";
    }
}
