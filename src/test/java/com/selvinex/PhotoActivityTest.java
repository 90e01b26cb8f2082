/*
 * Checks, under Robolectric, the photo screen's three paths: asking for storage before the
 * gallery, picking an image in the gallery grid and passing it to the editor or back, and taking a
 * camera photo into the album. The tests build activities with open, drive them with clicks and
 * simulated results, and use TestSupport for permissions, files, a recorded media store and
 * waiting on background work.
 */
package com.selvinex;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.gallery.views.CustomPickPhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import lgbt.love.pics.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * The permission array passed back to onRequestPermissionsResult, matching the one that was
     * requested.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetClickGuard();
        TestSupport.resetFileProvider();
    }

    /**
     * Builds a set-up PhotoActivity whose isActivityOpenFromEditor extra decides where a picked
     * path goes: true returns it as a result, false opens the editor.
     */
    private static PhotoActivity open(boolean fromEditor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("isActivityOpenFromEditor", fromEditor);
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    @Test
    public void galleryAsksForStorageThenGoesOnOrExplains() {
        PhotoActivity activity = open(false);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Clears the started activities so that later getNextStartedActivity calls see only the
        // settings intent.
        shadow.clearNextStartedActivities();

        // Denied, may ask again: the rationale's Yes asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_storage_gallery), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        // A new request object shows that the dialog's Yes asked for the permission again.
        assertNotSame(request, shadow.getLastRequestedPermission());

        // Never ask again: the dialog leads to the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:lgbt.love.pics", settings.getDataString());

        // Granted: the gallery opens.
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PhotoCollectionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryListsTheDeviceImagesAndTheTappedOneOpensTheEditor() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Writes two images in different folders and a PNG under a .txt name, which the grid must
        // skip because of its extension.
        File older = TestSupport.writePng(new File(storage, "Pictures/older.png"), 8, 8, Color.RED);
        File newer = TestSupport.writePng(new File(storage, "dcim/Camera/newer.jpg"), 8, 8, Color.BLUE);
        TestSupport.writePng(new File(storage, "notes.txt"), 8, 8, Color.GREEN);
        // older gets the smaller modification time, so the newest-first grid puts newer at
        // position 0 and older at position 1.
        assertTrue(older.setLastModified(1_000_000) && newer.setLastModified(2_000_000));
        TestSupport.grantStorage();
        PhotoActivity photoScreen = open(false);
        photoScreen.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult galleryIntent = shadowOf(photoScreen).getNextStartedActivityForResult();

        PhotoCollectionActivity gallery = Robolectric.buildActivity(PhotoCollectionActivity.class, galleryIntent.intent).setup().get();
        CustomPickPhotoView grid = gallery.findViewById(R.id.gridGallery);
        // The gallery screen must set up its grid with four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits until the loader thread has posted both photos and position 1's decoded thumbnail
        // has been set on its cell; until then that cell's drawable is null.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView).getDrawable() != null);
        // Tapping position 1 picks older: the gallery finishes with RESULT_OK and the file's path
        // as the result data.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent picked = shadowOf(gallery).getResultIntent();
        assertEquals(older.getAbsolutePath(), picked.getData().getPath());

        // Delivers the gallery's result to the photo screen, which must start WorkAroundActivity
        // with the path in pathToFile.
        shadowOf(photoScreen).receiveResult(galleryIntent.intent, Activity.RESULT_OK, picked);
        Intent editor = shadowOf(photoScreen).getNextStartedActivity();
        assertEquals(WorkAroundActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), editor.getStringExtra("pathToFile"));

        // Opened from the editor, the photo screen hands the path back instead.
        PhotoActivity fromEditor = open(true);
        // The result goes straight to onActivityResult with the gallery's request code, and the
        // path must come back as pathToFile.
        fromEditor.onActivityResult(galleryIntent.requestCode, Activity.RESULT_OK, picked);
        assertTrue(fromEditor.isFinishing());
        assertEquals(older.getAbsolutePath(), shadowOf(fromEditor).getResultIntent().getStringExtra("pathToFile"));
    }

    @Test
    public void cameraWritesIntoTheAlbumThenOpensTheEditorOrDeletesTheFile() throws Exception {
        TestSupport.grantStorage();
        // Takes the recorded list of scanned paths before the camera flow starts.
        List<String> scanned = TestSupport.mediaStore();
        PhotoActivity activity = open(false);
        activity.findViewById(R.id.btnOpenPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera gets a content URI whose authority is the package name plus .provider.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("lgbt.love.pics.provider", output.getAuthority());
        File album = new File(Environment.getExternalStorageDirectory(), "dcim/" + activity.getString(R.string.app_name));
        // The camera intent is only recorded, so the test plays the camera: it fills the single
        // file the click created in the album with a 6x4 PNG.
        File photo = album.listFiles()[0];
        TestSupport.writePng(photo, 6, 4, Color.MAGENTA);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo.getPath(), editor.getStringExtra("pathToFile"));
        // The media store scan runs asynchronously, so the test waits until the photo's path has
        // been recorded.
        TestSupport.waitFor(() -> scanned.contains(photo.getAbsolutePath()));
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        // Saving state must keep the shown bitmap under viewbitmap.
        assertNotNull(state.getParcelable("viewbitmap"));

        TestSupport.resetClickGuard();
        activity.findViewById(R.id.btnOpenPhoto).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // A second click adds a second file to the album; a cancelled result must delete it,
        // leaving only the first.
        assertEquals(2, album.listFiles().length);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, album.listFiles().length);
    }
}
