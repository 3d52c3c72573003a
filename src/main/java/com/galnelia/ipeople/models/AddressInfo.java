/*
 * ORMLite-mapped row of the "address" table, keyed by a string id, with both columns defaulting to
 * empty strings.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "address")
public class AddressInfo {

	@DatabaseField(columnName = "id",id=true)
	public String id = "";
	
	@DatabaseField(columnName = "address")
	public String address = "";
	
}
