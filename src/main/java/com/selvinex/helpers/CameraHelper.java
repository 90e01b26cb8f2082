package com.selvinex.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.selvinex.components.BaseAlbumDirFactory;

import java.io.File;
import java.io.IOException;

import lgbt.love.pics.R;

public class CameraHelper {

    private final Activity mActivity;

    /** The file the camera writes into, made by dispatchTakePictureIntent. */
    public File output;
    public Bitmap mImageBitmap;

    public CameraHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Makes a new image file in the album folder, named by app_name, and starts the camera to
     * write the photo into it.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        File albumDir = new BaseAlbumDirFactory().getAlbumStorageDir(mActivity.getString(R.string.app_name));
        try {
            if (!albumDir.isDirectory() && !albumDir.mkdirs()) {
                throw new IOException("cannot create " + albumDir);
            }
            output = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", albumDir);
        } catch (IOException e) {
            Log.i("TAGTEST", e.toString());
            output = null;
            return;
        }
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", output);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Takes the photo the camera wrote into output: loads it and adds the file to the media store.
     */
    public void handleBigCameraPhoto() {
        if (output != null) {
            mImageBitmap = BitmapFactory.decodeFile(output.getAbsolutePath());
            new SingleMediaScanner(mActivity, output);
        }
    }
}
