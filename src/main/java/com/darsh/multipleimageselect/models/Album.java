/*
 * Plain value holder filled by its constructor; both fields stay public, so callers may change
 * them later.
 */
package com.darsh.multipleimageselect.models;

/**
 * One image bucket of the device: its name and the path of its newest image as the cover.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
