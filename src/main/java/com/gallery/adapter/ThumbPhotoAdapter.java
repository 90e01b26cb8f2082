/*
 * Shows photos as square grid cells and reports taps to a listener. Each bind clears the cell,
 * tags it with the photo's path and queues a subsampled decode on the caller's executor. The
 * decoded bitmap is posted back to the view's thread and set only while the tag still matches,
 * because cells are recycled.
 */
package com.gallery.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallery.PickConfig;
import com.gallery.model.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The gallery grid's adapter: a square cell a photo, its thumbnail decoded on the loader's
 * thread.
 */
public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ThumbHolder> {

    /**
     * Of these callbacks, this adapter only calls itemSingleClicked, and only in single-pick mode.
     */
    public interface IItemsListener {
        void itemSingleClicked(Object item);

        void itemClick(Object item);

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemNumOverflow(Object item);

        void allSelected();
    }

    private final List<Photo> photos = new ArrayList<>();
    private final ExecutorService loader;
    private final int spanCount;
    private final int pickMode;
    private final IItemsListener listener;

    public ThumbPhotoAdapter(ExecutorService loader, int spanCount, int pickMode, IItemsListener listener) {
        this.loader = loader;
        this.spanCount = spanCount;
        this.pickMode = pickMode;
        this.listener = listener;
    }

    /**
     * Copies the given photos into the adapter's own list, so later changes to the caller's list
     * do not reach the grid, then rebinds every cell.
     */
    public void setPhotos(List<Photo> newPhotos) {
        photos.clear();
        photos.addAll(newPhotos);
        notifyDataSetChanged();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a square that takes an even share of the parent's width, e.g. 1080 px over
        // 4 spans gives 270 px; the holder keeps that size as the decode target.
        int size = parent.getWidth() / spanCount;
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbHolder(image, size);
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        final Photo photo = photos.get(position);
        // Clears the recycled cell so it does not show its previous photo while the new thumbnail
        // decodes.
        holder.image.setImageBitmap(null);
        holder.image.setTag(photo.getPath());
        holder.image.setOnClickListener(v -> {
            if (pickMode == PickConfig.MODE_SINGLE_PICK && listener != null) {
                listener.itemSingleClicked(photo);
            }
        });
        // An executor that has been shut down rejects execute with an exception, so the decode is
        // skipped instead.
        if (loader.isShutdown()) {
            return;
        }
        loader.execute(() -> {
            final Bitmap thumb = decodeThumb(photo.getPath(), holder.size);
            holder.image.post(() -> {
                // The cell may have been bound to another photo meanwhile.
                if (photo.getPath().equals(holder.image.getTag())) {
                    holder.image.setImageBitmap(thumb);
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Reads only the bounds first, then doubles the sample size while both halved dimensions still
     * reach size: a 4000x3000 file with size 270 stops at 8 and decodes at 500x375.
     */
    private static Bitmap decodeThumb(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final int size;

        ThumbHolder(ImageView image, int size) {
            super(image);
            this.image = image;
            this.size = size;
        }
    }
}
