/*
 * Search criteria for units by name and legal person; both start empty.
 */
package com.galnelia.ipeople.models;

/**
 * 单位查询条件.
 */
public class UnitWhere {
	public String unitName;
	public String legalName;

	public UnitWhere() {
        unitName = "";
        legalName = "";
	}
}
