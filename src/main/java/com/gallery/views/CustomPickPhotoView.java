package com.gallery.views;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A grid of the image files under the external storage directory, newest first. Listing and
 * thumbnails load off the main thread; taps go to the IItemsListener its context implements.
 */
public class CustomPickPhotoView extends RecyclerView {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();

        void dataReady();
    }

    private IProgressSetter progressSetter;
    private ExecutorService loader;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Lays out spanCount columns and starts listing the device's images. Only spanCount and
     * pickMode shape this grid: it has one type and no toolbar, preselection or multi-pick, so the
     * other values are not used.
     */
    public void setup(TYPE type, ArrayList<Photo> selectedPhotos, int selectedCount, int spanCount, int pickMode,
                      int maxPickSize, boolean showAllImages, int toolbarColor, int toolbarTextColor,
                      int firstVisiblePosition, int thumbnailCacheSize, int itemSpacing) {
        loader = Executors.newSingleThreadExecutor();
        final ThumbPhotoAdapter adapter = new ThumbPhotoAdapter(loader, spanCount, pickMode,
                (ThumbPhotoAdapter.IItemsListener) getContext());
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        setAdapter(adapter);
        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        loader.execute(() -> {
            final List<Photo> photos = new ArrayList<>();
            List<File> files = new ArrayList<>();
            collectImages(Environment.getExternalStorageDirectory(), files);
            files.sort(Comparator.comparingLong(File::lastModified).reversed());
            for (File file : files) {
                photos.add(new Photo(file.getAbsolutePath()));
            }
            post(() -> {
                adapter.setPhotos(photos);
                if (progressSetter != null) {
                    progressSetter.stopProgressBar();
                    progressSetter.dataReady();
                }
            });
        });
    }

    private static void collectImages(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(child);
            }
        }
    }

    /** Ends the loading; nothing more is listed or decoded. */
    public void stop() {
        if (loader != null) {
            loader.shutdownNow();
        }
    }
}
