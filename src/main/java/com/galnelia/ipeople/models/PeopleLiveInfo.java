/*
 * Maps a person's residence and tenancy details to the ORMLite table "people_live". It covers the
 * reason and type of stay, arrival date and range, the temporary residence permit, lease terms,
 * the landlord, and the names and card numbers of parents and spouse. The table is keyed by
 * person_id, so it holds at most one row per person id. All columns are strings, dates included.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "people_live")
public class PeopleLiveInfo {
	/**
	 * Primary key; people_work uses the same person_id column name and the same keying.
	 */
	@DatabaseField(columnName = "person_id",id=true)
	public String personId;			//人员编号
	@DatabaseField(columnName = "stay_reason")
    public String stayReason;			//住留原因
	@DatabaseField(columnName = "stay_type")
    public String stayType;				//租赁类型
	@DatabaseField(columnName = "influx_date")
    public String influxDate;  			//流入时间
	@DatabaseField(columnName = "stay_place")
    public String stayPlace;              //住留地
	@DatabaseField(columnName = "stay_limit")
    public String stayLimit;                   //暂住期限
	@DatabaseField(columnName = "influx_range")
    public String influxRange;                  //流入范围
	/**
	 * A string flag rather than a boolean, so it holds whatever value the caller writes.
	 */
	@DatabaseField(columnName = "is_lease")
    public String isLease;                    //是否租住
	@DatabaseField(columnName = "stay_card_id")
    public String stayCardId;            	 //暂住证号
	@DatabaseField(columnName = "lease_type")
    public String leaseType;               //出租性质 
	/**
	 * Lease start and end dates are stored as text in two separate columns, like every date here.
	 */
	@DatabaseField(columnName = "lease_date_min")
    public String leaseDateMin;              //租住起始时间
	@DatabaseField(columnName = "lease_date_max")
    public String leaseDateMax;              //租住结束时间
	@DatabaseField(columnName = "house_owner")
    public String houseOwner;              	 //房东姓名
	/**
	 * The field name hoseOwnerIDCard differs from its column house_owner_idcard; queries by column
	 * must use the column name.
	 */
	@DatabaseField(columnName = "house_owner_idcard")
    public String hoseOwnerIDCard;                  //房东身份证号
	@DatabaseField(columnName = "owner_relation")
    public String ownerRelation;                    //同房东关系 
	@DatabaseField(columnName = "trust_relation")
    public String trustRelation;                    //信任关系
	@DatabaseField(columnName = "father")
    public String father;                     		//父亲 
	@DatabaseField(columnName = "father_card")
    public String fatherCard;                    	//父亲身份证号
	@DatabaseField(columnName = "mather")
    public String mather;                     		//母亲 
	@DatabaseField(columnName = "mather_card")
    public String matherCard;                    	//母亲身份证号
	@DatabaseField(columnName = "couple")
    public String couple;                     //配偶 
	@DatabaseField(columnName = "couple_card")
    public String coupleCard;                    //配偶身份证号
	@DatabaseField(columnName = "memo")
    public String memo;                     			//备注
	
	/**
	 * ORMLite uses this no-argument constructor when it loads rows; every column starts as an
	 * empty string.
	 */
	public PeopleLiveInfo(){
		this.personId = "";
		this.stayReason = "";
		this.stayType = "";
		this.influxDate = "";
		this.stayPlace = "";
		this.stayLimit = "";
		this.influxRange = "";
		this.isLease = "";
		this.stayCardId = "";
		this.leaseType = "";
		this.leaseDateMin = "";
		this.leaseDateMax = "";
		this.houseOwner = "";
		this.hoseOwnerIDCard = "";
		this.ownerRelation = "";
		this.trustRelation = "";
		this.father = "";
		this.fatherCard = "";
		this.mather = "";
		this.matherCard = "";
		this.couple = "";
		this.coupleCard = "";
		this.memo = "";
	} 
}
