/*
 * Stand-in for Firebase Realtime Database's DataSnapshot, written from this app's calls:
 * getValue(), getValue(Class), getChildren(). getValue() gives the node as the real SDK does (Map,
 * List, String, Long, Double, Boolean or null), so Gson serialises it; getValue(Class) maps that
 * tree onto the class through Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        // Gson maps fields by name and ignores getters, setters and @PropertyName, unlike the
        // SDK's own class mapper.
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        } else if (value instanceof List) {
            for (Object child : (List<?>) value) {
                if (child != null) {
                    children.add(new DataSnapshot(child));
                }
            }
        }
        return children;
    }
}
