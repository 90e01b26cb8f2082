/*
 * Resolves an album folder under lowercase dcim in external storage; album Pics gives
 * <root>/dcim/Pics.
 */
package com.selvinex.components;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends StorageAlbumDirFactory {

    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
