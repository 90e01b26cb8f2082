/*
 * Keeps a list of decoded images and draws them in order, each fitted to the view and centred, so
 * later images cover earlier ones. The area size set beforehand bounds decoding: with both
 * dimensions set, addImage subsamples and rescales to fit them; otherwise only minSampleSize
 * applies.
 */
package com.selvinex.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * The editor's picture area: draws each added image, fitted and centred.
 */
public class ImageArea extends View {

    /**
     * addImage sets b and a drawable wrapping it; nativeBitmap is not set in this class.
     */
    public static class Img {
        /** The bitmap shown; the filter task replaces it. */
        public Bitmap b;
        /** The unfiltered original, kept by the filter task. */
        public Bitmap nativeBitmap;
        /** What is drawn. */
        public Drawable drawable;
    }

    private final ArrayList<Img> images = new ArrayList<>();
    private int areaWidth;
    private int areaHeight;

    public ImageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect only for images added afterwards; zero or less turns off fitting in addImage.
     */
    public void setWidth(int width) {
        areaWidth = width;
    }

    public void setHeight(int height) {
        areaHeight = height;
    }

    /**
     * Decodes the photo at path, scaled to fit the area, sampled by at least minSampleSize, and
     * adds it as the last image. A file that cannot be decoded adds nothing.
     */
    public void addImage(String path, int minSampleSize, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = Math.max(1, minSampleSize);
        // Doubles the sample size while half the width or half the height still reaches the area:
        // 4000x3000 into 1000x800 gives 4 and a 1000x750 decode.
        while (areaWidth > 0 && areaHeight > 0
                && (options.outWidth / (sampleSize * 2) >= areaWidth || options.outHeight / (sampleSize * 2) >= areaHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Asks for a mutable bitmap, so the decoded pixels can be changed in place.
        options.inMutable = true;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            Log.i("ImageArea", "cannot decode " + name);
            return;
        }
        Img img = new Img();
        img.b = decoded;
        if (areaWidth > 0 && areaHeight > 0) {
            // The smaller ratio fits both sides: for 1000x750 in 1000x800 it is min(1.0, 1.07) =
            // 1.0, so the size stays the same; each side is kept at least 1 px.
            float scale = Math.min((float) areaWidth / decoded.getWidth(), (float) areaHeight / decoded.getHeight());
            img.b = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }
        img.drawable = new BitmapDrawable(getResources(), img.b);
        images.add(img);
        invalidate();
    }

    public void removeAllImages() {
        images.clear();
    }

    public Img getLastImage() {
        return images.isEmpty() ? null : images.get(images.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Img img : images) {
            int w = img.drawable.getIntrinsicWidth();
            int h = img.drawable.getIntrinsicHeight();
            // Scales to the view, not the area: an intrinsic 1000x750 drawable in a 1080x1600 view
            // becomes 1080x810, drawn from top 395.
            float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
            int left = Math.round((getWidth() - w * scale) / 2);
            int top = Math.round((getHeight() - h * scale) / 2);
            img.drawable.setBounds(left, top, Math.round(left + w * scale), Math.round(top + h * scale));
            img.drawable.draw(canvas);
        }
    }
}
