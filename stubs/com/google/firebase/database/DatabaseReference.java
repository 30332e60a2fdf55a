/*
 * Stand-in for Firebase Realtime Database's DatabaseReference, written from this app's calls:
 * child(path), addValueEventListener, addListenerForSingleValueEvent. See FirebaseDatabase for
 * where the tree is read from.
 *
 * The file is read when a listener is added; the listener is then called back once on the main
 * thread (a Handler on the main Looper), like the real SDK. The file is not watched for later
 * changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final File file;
    private final String path;

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No check is made on the path here; the SDK throws DatabaseException for a path holding
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(file, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The file is read and parsed on the calling thread before the callback is posted, so a
        // large file blocks the caller; the SDK does this work on its own thread.
        read(listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        read(listener);
    }

    private void read(ValueEventListener listener) {
        if (!file.isFile()) {
            return;
        }
        Object value;
        try {
            String json = readFile(file);
            value = toValue(new JSONTokener(json).nextValue());
            for (String segment : path.split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                value = childValue(value, segment);
            }
        } catch (IOException | JSONException e) {
            DatabaseError error = new DatabaseError(e.getMessage());
            MAIN.post(() -> listener.onCancelled(error));
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(value);
        MAIN.post(() -> listener.onDataChange(snapshot));
    }

    private static String readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object childValue(Object value, String key) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).get(key);
        }
        if (value instanceof List) {
            try {
                int index = Integer.parseInt(key);
                List<?> list = (List<?>) value;
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * JSON to the value tree the real getValue() gives: Map (children ordered by key, numeric keys
     * first), List, String, Long, Double, Boolean; JSON null is no value.
     */
    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys, DatabaseReference::compareKeys);
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : keys) {
                Object child = toValue(object.get(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list.isEmpty() ? null : list;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    private static int compareKeys(String a, String b) {
        Long na = asIndex(a);
        Long nb = asIndex(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (na != null) {
            return -1;
        }
        if (nb != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long asIndex(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
