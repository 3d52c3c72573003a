/*
 * Holds search criteria for people: the caller must give a type, and card id and name start empty.
 */
package com.galnelia.ipeople.models;

/**
 * 人员查询条件.
 */
public class PeopleWhere {
    public String type;
    public String cardId;
    public String name;

    public PeopleWhere(String type) {
        this.type = type;
        this.cardId = "";
        this.name = "";
    }
}
