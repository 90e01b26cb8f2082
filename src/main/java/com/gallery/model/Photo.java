package com.gallery.model;

public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    /** The image file's absolute path. */
    public String getPath() {
        return path;
    }
}
