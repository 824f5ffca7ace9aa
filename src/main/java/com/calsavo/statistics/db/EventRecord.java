package com.calsavo.statistics.db;

/**
 * One row of the events table.
 */
public class EventRecord {
    public long id;
    public String eventId;
    public String eventName;
    public String eventData;
    public String eventType;
    // 其余字段（类型、扩展信息）的 JSON
    public String extJson;
    public long timestamp;
    public int repeatCount;
}
