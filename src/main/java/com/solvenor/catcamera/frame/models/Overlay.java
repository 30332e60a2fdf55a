/*
 * Read-only holder filled by Gson through reflection, as it has no setters; any key absent from
 * the JSON leaves that field null.
 */
package com.solvenor.catcamera.frame.models;

/**
 * Overlay entry read by Gson from the overlay JSON: a unique local file name, the full image URL and the
 * thumbnail URL.
 */
public class Overlay {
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
