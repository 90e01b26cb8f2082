package com.gallery;

public class PickConfig {

    /** A tap picks one photo and hands it to the listener at once. */
    public static final int MODE_SINGLE_PICK = 1;
}
