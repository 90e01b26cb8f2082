/*
 * Runs a photo editor screen that shows a chosen image inside a "picture" layout and slides in
 * horizontal lists of frames and filters over it. Filters run in a background task on a copy of
 * the untouched original image. The composed picture can be saved as a PNG under the public
 * Pictures folder, or written to the cache and shared. Saving waits for the storage permission,
 * and its result message is held until the interstitial ad closes. The flags clickOnSaveOrShare
 * and filterInProgress are shared across callbacks and drop taps while a save, share or filter is
 * still running.
 */
package com.selvinex;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.Ragnarok.BitmapFilter;

import com.brideTor.InterstitialManager;
import com.selvinex.adapters.FilterAdapter;
import com.selvinex.adapters.FrameAdapter;
import com.selvinex.components.ImageArea;
import com.selvinex.helpers.BasicConst;
import com.selvinex.helpers.HelperManager;
import com.selvinex.helpers.SingleMediaScanner;
import com.selvinex.helpers.filters.ImageFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lgbt.love.pics.R;

/**
 * One activity acts as the listener for its own buttons, the FrameAdapter and FilterAdapter item
 * taps, and the interstitial close event. onClick(View) handles buttons and onClick(String)
 * handles frame picks.
 */
public class WorkAroundActivity extends BasicActivity implements View.OnClickListener, FrameAdapter.FrameAdapterInterface, FilterAdapter.FilterAdapterInterface, InterstitialManager.InterstitialAdListener {

    /**
     * Created in initAdMob and shown at the end of every completed save in
     * SaveImageTask.onPostExecute.
     */
    private InterstitialManager interstitialManager;

    /**
     * Sent with the PhotoActivity launch and matched in onActivityResult to replace the current
     * image.
     */
    public static final int OPEN_PHOTO_FROM_EDITOR_REQUEST = 103;
    /**
     * Used both for the runtime permission request and for the app settings screen opened after a
     * permanent denial. onActivityResult does not act on this code, so the check on return from
     * settings happens in onResume.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    private ConstraintLayout container;
    private ConstraintLayout picture;
    private ImageView open_photo_btn;
    private ImageView btnMoreApps;
    private ImageView filters;
    private ImageView okvir;
    private ImageView save_btn;
    private ImageView share;
    /**
     * frame_on and filter_on mirror which list button shows its pressed drawable. Opening one list
     * clears the other's flag.
     */
    boolean frame_on = false;
    boolean filter_on = false;

    boolean clickOnSaveOrShare = false;

    private ImageArea image;
    private RecyclerView framesList;
    private RecyclerView filtersList;
    private ImageView frame;

    /**
     * Filled in onCreate from BasicConst's frames and handed to FrameAdapter in onFirstInit.
     */
    private ArrayList<Object> frameListItems = new ArrayList<>();
    /**
     * Holds the Integers 0 to 20, each an index that FilterAdapter reports back to onClickFilter
     * and that setFilter maps to a filter.
     */
    private ArrayList<Object> filterListItems = new ArrayList<>();


    /**
     * Puts a banner into the adView container and builds the interstitial with a show frequency
     * taken from resources. Registering this activity as the listener is what routes the close
     * event to onInterstitialClose.
     */
    private void initAdMob() {

        RelativeLayout rlAdContainer = findViewById(R.id.adView);

        setBanner(rlAdContainer,getString(R.string.adMob_banner_editor_activity));

        interstitialManager=new InterstitialManager(this,getString(R.string.adMob_finish_interstitial_editor_activity),getResources().getInteger(R.integer.interstitial_frequency_finish));
        interstitialManager.setInterstitialAdListener(this);
        interstitialManager.initInterstitialAd();
    }

    /**
     * Binds the layout views and sets this activity as their click listener. It must run after
     * setContentView, and before onFirstInit, which uses container, image and both lists.
     */
    private void findViews() {

        container = findViewById(R.id.clEditorContentLayout);
        picture = findViewById(R.id.picture);
        image = findViewById(R.id.image);
        frame = findViewById(R.id.Frame);

        framesList = findViewById(R.id.framesList);
        filtersList = findViewById(R.id.filtersList);

        filters = findViewById(R.id.btnFilters);
        save_btn = findViewById(R.id.btnSave);
        share = findViewById(R.id.btnShare);
        okvir = findViewById(R.id.btnFrames);

        filters.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        share.setOnClickListener(this);
        okvir.setOnClickListener(this);

        // Layout style "2" skips the open-photo and more-apps buttons, so open_photo_btn and
        // btnMoreApps remain null in that style.
        if (!getString(R.string.editor_screen_style).equalsIgnoreCase("2")) {
            open_photo_btn = findViewById(R.id.btnOpenPhoto);
            btnMoreApps = findViewById(R.id.btnMoreAppsEditor);
            open_photo_btn.setOnClickListener(this);
            btnMoreApps.setOnClickListener(this);

            HelperManager.Companion.buttonClickEffect(open_photo_btn);
            HelperManager.Companion.buttonClickEffect(btnMoreApps);
        }

        HelperManager.Companion.buttonClickEffect(okvir);
        HelperManager.Companion.buttonClickEffect(filters);
        HelperManager.Companion.buttonClickEffect(save_btn);
        HelperManager.Companion.buttonClickEffect(share);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Tints the spinner that the save and filter tasks show and hide, with SRC_IN so only its
        // drawn pixels take the color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorProgressBarEditor), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {

        // Drops the click whenever HelperManager.Companion.isCrazyTesterClickDetected() reports
        // true.
        if (HelperManager.Companion.isCrazyTesterClickDetected())
            return;

        // Toggles the filter list, and closes the frame list first so only one list is open at a
        // time. openList sets VISIBLE as its animation starts and closeList sets GONE only at the
        // end, so a list still counts as visible during its 500 ms slide-out.
        if (v == filters) {
            if (filtersList.getVisibility() != View.VISIBLE) {
                if (framesList.getVisibility() == View.VISIBLE) {
                    closeList(framesList);
                    // Drawables are looked up by resource name at run time. A name that does not
                    // exist yields id 0.
                    okvir.setImageResource(getResources().getIdentifier("button_frame", "drawable", getPackageName()));
                    frame_on = false;
                }
                openList(filtersList);
                filters.setImageResource(getResources().getIdentifier("filters_click", "drawable", getPackageName()));
                filter_on = true;
            } else {
                filters.setImageResource(getResources().getIdentifier("filters", "drawable", getPackageName()));
                filter_on = false;
                closeList(filtersList);
            }
        } else if (v == open_photo_btn) {

            // The extra tells PhotoActivity it was opened from the editor. The chosen path comes
            // back through onActivityResult.
            Intent open_photo = new Intent(this, PhotoActivity.class);
            open_photo.putExtra("isActivityOpenFromEditor", true);
            startActivityForResult(open_photo, OPEN_PHOTO_FROM_EDITOR_REQUEST);

        } else if (v == save_btn) {
            // clickOnSaveOrShare blocks repeated taps on save and share until the current one
            // finishes. For save, it is cleared in SaveImageTask's onPostExecute or onCancelled.
            if (!clickOnSaveOrShare) {
                clickOnSaveOrShare = true;
                Log.i("TAG", "Cuva sliku");

                // Saves at once if the permission is already held. Otherwise the save continues
                // from onRequestPermissionsResult after a grant.
                checkPermissionAndRun();
            }
        } else if (v == share) {

            if (!clickOnSaveOrShare) {
                clickOnSaveOrShare=true;
                Log.i("TAG", "share");

                // Shares through a single cache file, share.png, which each share overwrites. For
                // PNG the quality value 90 is ignored because the format is lossless.
                try {
                    File basePath = new File(getCacheDir(), "share.png");
                    FileOutputStream stream = new FileOutputStream(basePath);
                    getBitmapForShare().compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.close();

                    Intent intent = new Intent(Intent.ACTION_SEND);

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", basePath);
                    } else {
                        uri = Uri.fromFile(basePath);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/png");
                    startActivity(intent);
                    // Sharing does not wait for the chooser to return, so the flag is cleared as
                    // soon as the intent is started.
                    clickOnSaveOrShare=false;

                } catch (IOException e) {
                    Log.i("TAGTEST", e.toString());
                    clickOnSaveOrShare=false;
                }
            }

        } else if (v == okvir) {
            if (framesList.getVisibility() != View.VISIBLE) {
                if (filtersList.getVisibility() == View.VISIBLE) {
                    closeList(filtersList);
                    filters.setImageResource(getResources().getIdentifier("filters", "drawable", getPackageName()));
                    filter_on = false;
                }
                openList(framesList);
                okvir.setImageResource(getResources().getIdentifier("button_frame_click", "drawable", getPackageName()));
                frame_on = true;
            } else {
                okvir.setImageResource(getResources().getIdentifier("button_frame", "drawable", getPackageName()));
                frame_on = false;
                closeList(framesList);
            }
        } else if (v == btnMoreApps) {

            // Opens a Play Store search for the publisher name from resources. An
            // ActivityNotFoundException, raised when nothing handles the market scheme, is only
            // logged.
            if (isOnline(this)) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsNalog)));
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Log.i("TAGTEST", e.toString());
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Slides the list in from its own width to 0 over 500 ms. For example, a 1080 px wide list
     * starts 1080 px to the right. It becomes VISIBLE at the start so the whole slide is seen.
     */
    private void openList(final RecyclerView list) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(list, "translationX", list.getWidth(), 0);
        animation.setDuration(500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                list.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    /**
     * Reverse of openList, sliding from 0 to the list's width. GONE is set only when the animation
     * ends, so the list stays drawn while it slides out.
     */
    private void closeList(final RecyclerView list) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(list, "translationX", 0, list.getWidth());
        animation.setDuration(500);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                list.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked by the editor_screen_style string, and findViews follows it because
        // the two layouts differ in which buttons exist.
        if (getString(R.string.editor_screen_style).equalsIgnoreCase("2"))
            setContentView(R.layout.work_around_2);
        else
            setContentView(R.layout.work_around_1);


        findViews();

        // Enables drawing caches on the views that getViewBitmap later captures.
        picture.setDrawingCacheEnabled(true);
        image.setDrawingCacheEnabled(true);

        // Called before BasicConst.getInstance().frames is read on the next lines.
        BasicConst.getInstance().listRaw("frame_", getApplicationContext());

        frameListItems.clear();
        frameListItems.addAll(BasicConst.getInstance().frames);

        filterListItems.clear();
        // The count 21 matches cases 0 to 20 in setFilter. Any higher index would fall to default
        // and return the image unfiltered.
        for(int i = 0; i<21;i++){
            filterListItems.add(i);
        }

        initAdMob();

    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE only when it is missing. The answer arrives in
     * onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE_CODE.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, and then nothing happens.
        // Only the first result is checked because a single permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    saveAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                        //Show permission explanation dialog and offer to ask again
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_storage_gallery));

                        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Asking again from the rationale dialog brings the answer back
                                // into this same method.
                                ActivityCompat.requestPermissions(WorkAroundActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });

                        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        //Never ask again was chosen, point the user to the app settings
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.permission_denied));
                        alertDialog.setMessage(getString(R.string.permission_storage_gallery_settings));

                        alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent goToSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                goToSettings.setData(uri);
                                // Opens this app's system settings page. Returning from it
                                // triggers onResume, which checks the permission again.
                                startActivityForResult(goToSettings, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });

                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so a save is not
     * queued behind a running FilteringImage, which uses execute().
     */
    private void saveAs() {
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The bitmap is captured in onPreExecute on the main thread and written to disk in
     * doInBackground. onPostExecute hides the spinner, releases the save/share lock and shows the
     * interstitial.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        String textForToast = "";
        Bitmap bitmap;

        protected Boolean doInBackground(Void... params) {

            // Requests a collection before a full-size PNG is encoded.
            System.gc();

            // imageForShare is null when saving failed, and that picks the failure message. The
            // task returns true in both cases, so success is judged only by the file.
            imageForShare = saveImage(bitmap);
            textForToast = getString(imageForShare != null ? R.string.messageSaved : R.string.messageNotSaved);

            return true;
        }

        protected void onPreExecute() {
            if (findViewById(R.id.progressBar) != null)
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // The views are captured here, on the main thread; only the file is written in the
            // background.
            bitmap = getBitmapForShare();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (findViewById(R.id.progressBar) != null)
                findViewById(R.id.progressBar).setVisibility(View.GONE);

            // The message is not shown here. It is kept in textForToastShow and shown by
            // onInterstitialClose, so it appears after the interstitial closes.
            textForToastShow = textForToast;
            clickOnSaveOrShare = false;
            interstitialManager.showInterstitialAd();
        }

        @Override
        protected void onCancelled() {
            if (findViewById(R.id.progressBar) != null)
                findViewById(R.id.progressBar).setVisibility(View.GONE);

            clickOnSaveOrShare = false;
        }
    }

    /**
     * The last file written by saveImage, or null after a failed save. It is set from the
     * background thread.
     */
    File imageForShare;

    /**
     * Captures the picture layout exactly as it is drawn on screen.
     */
    private Bitmap getBitmapForShare() {
        return getViewBitmap(picture);
    }

    /**
     * Turns on drawing caching with a transparent background for both v and image, takes the cache
     * as a bitmap, then restores each view's earlier settings. Returns null when getDrawingCache
     * gives nothing.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        image.clearFocus();
        image.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        boolean willNotCache1 = image.willNotCacheDrawing();
        image.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        int color1 = image.getDrawingCacheBackgroundColor();
        image.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // Color.TRANSPARENT is 0, so a nonzero earlier color means any existing cache was drawn on
        // another background. That cache is dropped so the rebuild uses transparency.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        if (color1 != 0) {
            image.destroyDrawingCache();
        }
        v.buildDrawingCache();
        image.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // The bitmap is taken from the cache before the cache is destroyed and the saved settings
        // restored below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        image.destroyDrawingCache();
        image.setWillNotCacheDrawing(willNotCache1);
        image.setDrawingCacheBackgroundColor(color1);

        return bitmap;
    }

    @Override
    protected void onFirstInit() {

        // Sets the ImageArea's size to its current measured width and height. This relies on
        // layout having run, since both are 0 before it.
        image.setWidth(image.getWidth());
        image.setHeight(image.getHeight());

        // The path comes from the launching intent and is passed to addImage unchanged.
        String pathToFile = getIntent().getStringExtra("pathToFile");

        image.addImage(pathToFile, 1, pathToFile);

        framesList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        // Each list item's size is a quarter of the container height. For example, an 800 px
        // container gives 200 px items.
        frameAdapter = new FrameAdapter(this, (int) (container.getHeight() * 0.25f), frameListItems);
        frameAdapter.setFrameAdapterInterface(this);
        framesList.setAdapter(frameAdapter);

        filtersList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        filterAdapter = new FilterAdapter(this, (int) (container.getHeight() * 0.25f), filterListItems);
        filterAdapter.setFilterInterface(this);
        filtersList.setAdapter(filterAdapter);

    }

    FrameAdapter frameAdapter;
    FilterAdapter filterAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from PhotoActivity with a non-empty path replaces the image.
        // removeAllImages runs first so the new image is the only one, and both views are
        // invalidated so the change is redrawn.
        if (requestCode == OPEN_PHOTO_FROM_EDITOR_REQUEST) {
            if (resultCode == RESULT_OK) {
                String pathToFile = data.getStringExtra("pathToFile");

                if (pathToFile != null && !pathToFile.isEmpty()) {
                    image.removeAllImages();
                    image.addImage(pathToFile, 1, pathToFile);
                    image.invalidate();
                    picture.invalidate();
                }
            }
        }
    }

    /**
     * Names the file from the current time in milliseconds, for example 1700000000000.png, inside
     * Pictures/<app_name>. Returns null if the folder cannot be created or writing throws
     * IOException. On success the bitmap passed in is recycled, so callers must not draw it
     * afterwards.
     */
    public File saveImage(Bitmap bitmap) {
        File pictureFile = null;
        try {
            String fileName = System.currentTimeMillis() + ".png";
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));

            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }

            File newFile = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // Hands the new file to SingleMediaScanner along with this activity.
            new SingleMediaScanner(this, newFile);

            bitmap.recycle();
            pictureFile = newFile;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return pictureFile;
    }

    /**
     * Receives a drawable resource name from FrameAdapter and sets it as the frame overlay's
     * background. An unknown name resolves to id 0, and setBackgroundResource(0) removes the
     * background.
     */
    @Override
    public void onClick(String fileName) {
        frame.setBackgroundResource(getResources().getIdentifier(fileName, "drawable", getPackageName()));
    }

    /**
     * Set in FilteringImage.onPreExecute and cleared in onPostExecute or onCancelled. Filter taps
     * made while a filter is running are ignored.
     */
    boolean filterInProgress=false;

    @Override
    public void onClickFilter(int filter) {
        if(!filterInProgress)
            new FilteringImage(this).execute(filter);
    }

    /**
     * Each filter starts from the stored original, not from the image as last filtered, so filters
     * never stack. The result replaces the last image's bitmap and drawable.
     */
    private class FilteringImage extends AsyncTask<Integer, Void, String> {

        ImageArea.Img currImage;
        Bitmap b;
        Bitmap nativeBitmap;

        Context context;

        FilteringImage(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            filterInProgress=true;

            currImage = image.getLastImage();

            // On the first filter the current bitmap is kept as the original. Later, applying gray
            // and then sepia gives a sepia version of the original, not of the gray one.
            if(currImage.nativeBitmap == null){
                currImage.nativeBitmap = currImage.b.copy(currImage.b.getConfig(), true);
            }

            // Works on a fresh copy so filters that change pixels in place never alter the stored
            // original. This copy is recycled when the task finishes.
            nativeBitmap = currImage.nativeBitmap.copy(currImage.nativeBitmap.getConfig(), true);

            if (findViewById(R.id.progressBar) != null)
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Copies before b is recycled below. For index 0, b is nativeBitmap itself, which is
            // also recycled, so without this copy the image would point at a recycled bitmap.
            currImage.b = b.copy(b.getConfig(), true);
            currImage.drawable = new BitmapDrawable(getResources(), currImage.b);
            image.invalidate();

            if (findViewById(R.id.progressBar) != null)
                findViewById(R.id.progressBar).setVisibility(View.GONE);

            if(b != null)
                b.recycle();
            b = null;

            if(nativeBitmap != null)
                nativeBitmap.recycle();
            nativeBitmap = null;

            filterInProgress=false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if(b != null)
                b.recycle();
            b = null;

            if(nativeBitmap != null)
                nativeBitmap.recycle();
            nativeBitmap = null;

            filterInProgress=false;
        }

        @Override
        protected String doInBackground(Integer... params) {

            // Runs off the main thread and reads only nativeBitmap, which was prepared in
            // onPreExecute.
            b = setFilter(params[0]);

            return null;
        }

        /**
         * Maps indices 0 to 20 to filters, with fixed parameters passed straight to ImageFilters
         * or BitmapFilter. Index 0 and any unknown index return the working copy unchanged.
         */
        Bitmap setFilter(int n) {
            Bitmap output = null;

            switch (n) {
                case 0:
                    output = nativeBitmap;
                    break;
                case 1:
                    output = ImageFilters.changeToGray(nativeBitmap);
                    break;
                case 2:
                    output = ImageFilters.createContrast(nativeBitmap, 80);
                    break;
                case 3:
                    output = BitmapFilter.changeStyle(nativeBitmap, 17);
                    break;
                case 4:
                    output = ImageFilters.blurWithFilter(nativeBitmap);
                    break;
                case 5:
                    output = ImageFilters.changeToOld(nativeBitmap);
                    break;
                case 6:
                    output = ImageFilters.doColorFilter(nativeBitmap, 0.5, 0.5, 0.5);
                    break;
                case 7:
                    output = ImageFilters.doGamma(nativeBitmap, 0.6, 0.6, 0.6);
                    break;
                case 8:
                    output = ImageFilters.fastblur(nativeBitmap, 5);
                    break;
                case 9:
                    output = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.Beige));
                    break;
                case 10:
                    output = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.Bisque));
                    break;
                case 11:
                    output = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.DarkSeaGreen));
                    break;
                case 12:
                    output = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.BurlyWood));
                    break;
                case 13:
                    output = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.DarkKhaki));
                    break;
                case 14:
                    output = ImageFilters.boost(nativeBitmap, 2, 0.5f);
                    break;
                case 15:
                    output = ImageFilters.tintImage(nativeBitmap, 50);
                    break;
                case 16:
                    output = ImageFilters.boost(nativeBitmap, 3, 6.7f);
                    break;
                case 17:
                    output = ImageFilters.createSepiaToningEffect(nativeBitmap, 1, 100.0, 80.0, 200.0);
                    break;
                case 18:
                    output = ImageFilters.applySnowEffect(nativeBitmap);
                    break;
                case 19:
                    output = ImageFilters.applyBlackFilter(nativeBitmap);
                    break;
                case 20:
                    output = BitmapFilter.changeStyle(nativeBitmap, 7);
                    break;
                default:
                    output = nativeBitmap;
                    break;
            }

            return output;
        }
    }


    /**
     * Passes the save result message from SaveImageTask to onInterstitialClose. An empty string
     * means nothing is waiting to be shown.
     */
    private String textForToastShow="";

    @Override
    public void onInterstitialClose() {

        // Shows the pending message once and then clears it, so a later close that does not follow
        // a save shows no toast.
        if(!textForToastShow.equals("")){

            Toast.makeText(getApplicationContext(), textForToastShow, Toast.LENGTH_SHORT).show();
            textForToastShow="";
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the editor open only while the storage permission is granted. Every return to the
        // foreground checks it again and finishes the activity if it is missing.
        if (!(ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
