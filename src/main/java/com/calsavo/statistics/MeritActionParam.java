package com.calsavo.statistics;

/**
 * The keys of an event's map; each is also the name of its field in the upload.
 */
public class MeritActionParam {
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_TYPE = "event_type";
    public static final String EVENT_DATA = "event_data";
    public static final String EVENT_EXT1 = "event_ext1";
    public static final String EVENT_EXT2 = "event_ext2";
    public static final String EVENT_EXT3 = "event_ext3";
    // 本地数据库中的行 id
    public static final String TABLE_ID = "table_id";
    public static final String NOTRY = "notry";
}
