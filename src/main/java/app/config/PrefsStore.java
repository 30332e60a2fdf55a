/*
 * Holds one lazily created PrefsStore that every caller shares through getInstance, so init on any
 * context makes reads and writes work everywhere. get and put handle String, Boolean, Float,
 * Integer and Long only, and other types or null data pass through without an error.
 */
package app.config;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper over one SharedPreferences file. init must run before clear, get or put,
 * which throw otherwise; contains just returns false.
 */
public class PrefsStore {
    private static final String PREFS_NAME = "neonphotoeffect";
    private SharedPreferences prefs;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PrefsStore instance;

    private PrefsStore() {
    }

    public static PrefsStore getInstance() {
        if(instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Removes every key in the file, including all values AppPrefs stores.
     */
    public void clear() {
        if(prefs == null) throw new RuntimeException("Please int Shared Preferences first!");
        prefs.edit().clear().apply();
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }

    /**
     * Absent keys give "", false, 0f, 0 or 0L for the five supported classes, and any other class
     * gives null. If a key holds a different type than requested, SharedPreferences throws
     * ClassCastException.
     */
    public <T> T get(String key, Class<T> clazz) {
        if(prefs == null) throw new RuntimeException("Please int Shared Preferences first!");

        if (clazz == String.class) {
            return (T) prefs.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (clazz == Float.class) {
            return (T)  Float.valueOf(prefs.getFloat(key, 0));
        } else if (clazz == Integer.class) {
            return (T)  Integer.valueOf(prefs.getInt(key,  0));
        } else if (clazz == Long.class) {
            return (T)  Long.valueOf(prefs.getLong(key,  0));
        }
        return null;
    }

    /**
     * Each call rebinds to the file named by PREFS_NAME through the given context, so repeated
     * init is harmless.
     */
    public void init(@NonNull Context c) {
        prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply saves in the background, and an editor with nothing put into it still has apply called
     * on it.
     */
    public <T> void put(String key, T data) {
        if(prefs == null) throw new RuntimeException("Please int Shared Preferences first!");

        SharedPreferences.Editor editor = prefs.edit();

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if(data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if(data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if(data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if(data instanceof Long) {
            editor.putLong(key, (Long) data);
        }

        editor.apply();
    }
}
