package com.valtatro.maker.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide flags shared between the screens and the services' worker threads, such as "STOP".
 */
public class ValueStore {

    private static final ValueStore instance = new ValueStore();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static ValueStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(this.values.get(key));
    }
}
