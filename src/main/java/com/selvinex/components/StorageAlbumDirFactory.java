/*
 * Abstract maker of the directory that holds a named album.
 */
package com.selvinex.components;

import java.io.File;

public abstract class StorageAlbumDirFactory {

    public abstract File getAlbumStorageDir(String albumName);
}
