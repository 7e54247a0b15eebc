/*
 * Holds one event as given. The constructor stores the map reference without copying it, so later
 * changes to that map show through getProperties, and both fields stay public and writable.
 */
package com.lanrato.riversdk.core.social.model;

import java.util.Map;

/**
 * One game-stats event: its name and its properties.
 */
public class GameStatsEvent {
    public String eventName;
    public Map<String, Object> properties;

    public GameStatsEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "GameStatsEvent{" + eventName + ", " + properties + "}";
    }
}
