/*
 * Maps a person's employment details to the ORMLite table "people_work". It is keyed by person_id,
 * so each person id has at most one row. Every column is text, and the constructor sets each one
 * to an empty string.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "people_work")
public class PeopleWorkInfo {
	@DatabaseField(columnName = "person_id",id=true)
    public String personId;   //人员编号
	@DatabaseField(columnName = "company_name")
    public String companyName;   //用人单位
	@DatabaseField(columnName = "work")
    public String work;        //职务
	@DatabaseField(columnName = "work_date")
    public String workDate;            //上岗时间
	@DatabaseField(columnName = "work_type")
    public String workType; 			//固定性质 
	@DatabaseField(columnName = "memo")
    public String memo;               //备注
	
	public PeopleWorkInfo(){
		this.personId = "";
		this.companyName = "";
		this.work = "";
		this.workDate = "";
		this.workType = "";
		this.memo = "";
	}
}
