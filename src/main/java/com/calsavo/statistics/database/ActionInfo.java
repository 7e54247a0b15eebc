package com.calsavo.statistics.database;

/**
 * One pending event, as stored in the action_info table and sent again by the retry pass.
 */
public class ActionInfo {
    public long id;
    public String eventId;
    public String eventName;
    public String eventData;
    public String eventType;
    /** JSON of the rest of the event map. */
    public String ext;
    public int retry;
    /** Event time in milliseconds (column date_time). */
    public long time;
    public int repeatCount;
}
