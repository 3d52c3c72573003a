package com.galnelia.ipeople.dic;

/**
 * 字典类型
 */
public class MyDic {

    /** 性别 */
    public static final String DIC_SEX             = "sex";
    /** 血型 */
    public static final String DIC_BLOOD_TYPE      = "blood_type";
    /** 民族 */
    public static final String DIC_NATION          = "nation";
    /** 信仰或宗教 */
    public static final String DIC_FAITH           = "faith";
    /** 学历 */
    public static final String DIC_EDUCATION       = "education";
    /** 婚姻状况 */
    public static final String DIC_MARITAL_STATUS  = "marital_status";
    /** 证件类别 */
    public static final String DIC_CARD_TYPE       = "card_type";
    /** 与户主关系 */
    public static final String DIC_RELATION        = "relation";
    /** 居住类别 */
    public static final String DIC_STAY_TYPE       = "stay_type";
    /** 期限类别 */
    public static final String DIC_STAY_LIMIT      = "stay_limit";
    /** 住房场所 */
    public static final String DIC_HOUSE_PLACE     = "house_place";
    /** 租赁类型 */
    public static final String DIC_LEASE_TYPE      = "lease_type";
    /** 居住地点 */
    public static final String DIC_STAY_PLACE      = "stay_place";
    /** 流入范围 */
    public static final String DIC_INFLUX_RANGE    = "influx_range";
    /** 居住事由 */
    public static final String DIC_STAY_REASON     = "stay_reason";
    /** 管理类别 */
    public static final String DIC_MANGE_TYPE      = "manage_type";
    /** 经济类型 */
    public static final String DIC_ECONOMIC_TYPE   = "economic_type";
    /** 工作类型 */
    public static final String DIC_WORK_TYPE       = "work_type";
    /** 职务 */
    public static final String DIC_JOB_TYPE        = "job_type";
    /** 军职 */
    public static final String DIC_ARMY            = "army";
    /** 职级 */
	public static final String DIC_RANK            = "rank";
    /** 行业类别 */
    public static final String DIC_INDUSTRY_TYPE   = "industry_type";
}
