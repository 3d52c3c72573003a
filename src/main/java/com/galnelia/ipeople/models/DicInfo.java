/*
 * Maps one dictionary entry, grouped by type, to the ORMLite table "dic"; the no-argument
 * constructor that ORMLite needs sets every column to an empty string.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 字典实体模型类.
 */
@DatabaseTable(tableName = "dic")
public class DicInfo {
	@DatabaseField(columnName = "type")
	public String type;	// 字典类型
	@DatabaseField(columnName = "id")
	public String id;	// 字典编号
	@DatabaseField(columnName = "name")
	public String name;	// 字典名称
	@DatabaseField(columnName = "comment")
	public String comment;	// 字典描述

	public DicInfo(){
		this.type = "";
		this.id = "";
		this.name = "";
		this.comment = "";
	}
}
