/*
 * Maps a responsibility-area organization to the ORMLite table "org", keyed by id. The no-argument
 * constructor, used by ORMLite, fills in empty strings; the other sets both fields.
 */
package com.galnelia.ipeople.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 责任区信息.
 */
@DatabaseTable(tableName = "org")
public class OrgInfo {
    @DatabaseField(columnName = "id", id = true)
    public String id;
    @DatabaseField(columnName = "name")
    public String name;

    public OrgInfo() {
        this.id = "";
        this.name = "";
    }

    public OrgInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
