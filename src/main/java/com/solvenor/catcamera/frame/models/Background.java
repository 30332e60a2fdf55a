/*
 * Read-only holder whose fields get values only from Gson, which sets private fields by
 * reflection; a key missing from the JSON leaves its field null.
 */
package com.solvenor.catcamera.frame.models;

/**
 * Background entry read by Gson from the background JSON: a unique local file name, the full image URL and the
 * thumbnail URL.
 */
public class Background {
    private String name;
    private String full;
    private String thumb;

    public String getName() {
        return name;
    }

    public String getFull() {
        return full;
    }

    public String getThumb() {
        return thumb;
    }
}
