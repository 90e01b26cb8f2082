/*
 * Shows a grid of gallery images and returns the file URI of the first tapped photo to the caller,
 * with a banner ad below. onCreate inflates the layout, registers this activity as the grid's
 * progress setter, configures the grid for single pick, and then loads the banner. The grid
 * reports through the item-listener and progress-setter callbacks, and only itemSingleClicked
 * acts. onStop stops the grid only when the activity is finishing.
 */
package com.selvinex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;

import java.io.File;

import lgbt.love.pics.R;

public class PhotoCollectionActivity extends BasicActivity implements ThumbPhotoAdapter.IItemsListener,
        CustomPickPhotoView.IProgressSetter {

    private CustomPickPhotoView gridGallery;

    private void initAdMob() {
        RelativeLayout adContainer = findViewById(R.id.adView);
        String bannerID = getString(R.string.adMob_banner_gallery_activity);
        setBanner(adContainer, bannerID);
    }


    private void findViews() {
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_collection_activity);
        this.findViews();
        // findViewById returns null if the layout lacks this id, so setup is skipped in that case.
        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1, -1, 0, 7, 2);
        }
        // This runs after setContentView so the ad container exists in the inflated layout.
        initAdMob();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop that is not finishing, such as backgrounding, leaves the grid running so it can
        // resume.
        if (gridGallery != null && isFinishing()) {
            gridGallery.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This guards against repeated taps. Only the first click sets a result and finishes, and the
     * flag is never reset because the activity ends.
     */
    boolean clicked = false;

    @Override
    public void itemSingleClicked(Object item) {
        if (!clicked) {
            clicked = true;
            if (item instanceof Photo) {
                Photo photo = (Photo) item;
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(photo.getPath())));
                // A non-Photo item finishes without a result, leaving the caller
                // with RESULT_CANCELED.
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * This and the callbacks below do nothing, so the result comes only from itemSingleClicked.
     */
    public void itemMaxReached(Object item) {
    }

    @Override
    public void allSelected() {
    }

    public void allSelectedFromGallery() {
    }

    public void allSelectedFromResources() {
    }

    @Override
    public void itemClick(Object item) {
    }

    @Override
    public void itemSelected(Object item) {
    }

    @Override
    public void itemDeselected(Object item) {
    }

    @Override
    public void startProgressBar() {
    }

    @Override
    public void stopProgressBar() {
    }

    @Override
    public void dataReady() {
    }

    @Override
    public void itemNumOverflow(Object item) {
    }
}
