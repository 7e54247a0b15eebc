package com.lanrato.riversdk.event;

/**
 * A named SDK event and its payload (an EventData, a RoleData, ...).
 */
public class Event {
    private final String name;
    private final Object data;

    public Event(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }
}
