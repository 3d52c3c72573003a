/*
 * Carries one downloaded batch of address rows and user rows; the constructor starts both lists
 * empty rather than null, so code that iterates them needs no null check.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "address")
public class AddressListInfo {

	public List<AddressInfo> addressList = null;
		
	public List<UserInfo> policeList = null;
	
	public AddressListInfo()
	{
		addressList = new ArrayList<AddressInfo>();
		policeList = new ArrayList<UserInfo>();
	}
	
}
