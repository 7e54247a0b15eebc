// Stand-in for Play Games' game event (com.google.android.gms.games.playergameevent.PlayerGameEvent):
// a name and typed properties.
package com.google.android.gms.games.playergameevent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder collects typed properties in insertion order, and build copies them, so later
 * addProperty calls leave events already built unchanged.
 */
public class PlayerGameEvent {
    public final String name;
    public final Map<String, Object> properties;

    private PlayerGameEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static class Builder {
        private final String name;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder addProperty(String key, boolean value) {
            properties.put(key, value);
            return this;
        }

        public Builder addProperty(String key, long value) {
            properties.put(key, value);
            return this;
        }

        public Builder addProperty(String key, double value) {
            properties.put(key, value);
            return this;
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(name, new LinkedHashMap<>(properties));
        }
    }
}
