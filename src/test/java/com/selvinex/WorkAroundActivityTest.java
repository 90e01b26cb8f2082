/*
 * Robolectric tests of the photo editor. Each test runs on a 60 by 40 solid-colour PNG that setUp
 * writes to external storage and that is passed by path in the "pathToFile" extra. open grants
 * storage, builds and resumes the activity, and lets posted work run. shownColor draws the picture
 * area offscreen and reads its centre pixel. Background work such as filtering and saving is
 * awaited through waitFor, on the activity's flags or on the latest toast.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selvinex.components.ImageArea;
import com.selvinex.helpers.filters.ImageFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import lgbt.love.pics.R;

@RunWith(RobolectricTestRunner.class)
public class WorkAroundActivityTest {

    /**
     * Compared as an exact colour: the PNG is lossless and the photo is solid, so scaling leaves
     * the centre at this value.
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 120, 40);

    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetClickGuard();
        TestSupport.resetFileProvider();
        // Rewritten before each test, after the click guard and FileProvider cache that earlier
        // tests set are cleared.
        photo = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), "photo.png"), 60, 40, PHOTO_COLOR);
    }

    private <T extends WorkAroundActivity> T open(Class<T> editor) {
        // Storage is granted before the build, since without it the editor finishes on resume, as
        // editorClosesOnResumeWithoutStoragePermission shows.
        TestSupport.grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("pathToFile", photo.getPath());
        // setup() runs create through resume and makes the window visible; window focus is then
        // handed to the activity.
        T activity = Robolectric.buildActivity(editor, intent).setup().windowFocusChanged(true).get();
        TestSupport.idle(100);
        return activity;
    }

    /**
     * The area must be laid out: a zero width or height makes createBitmap throw.
     */
    private static int shownColor(WorkAroundActivity editor) {
        ImageArea image = editor.findViewById(R.id.image);
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        return shown.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static void tapItem(WorkAroundActivity editor, int listId, int position) {
        RecyclerView list = editor.findViewById(listId);
        // The holder is null unless the item is laid out, so the list must be open and settled
        // first; the tests idle 600 ms after opening it.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imagePreview).performClick();
    }

    @Test
    public void editorShowsThePhotoFittedInThePictureArea() {
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        ImageArea image = editor.findViewById(R.id.image);
        Bitmap shown = image.getLastImage().b;
        // Fitted means the shown bitmap matches the area exactly along at least one side.
        assertTrue(shown.getWidth() == image.getWidth() || shown.getHeight() == image.getHeight());
        assertEquals(PHOTO_COLOR, shownColor(editor));
    }

    @Test
    public void framesButtonSlidesOneListAtATimeAndATapLaysTheFrame() throws Exception {
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        View framesList = editor.findViewById(R.id.framesList);
        View filtersList = editor.findViewById(R.id.filtersList);
        editor.findViewById(R.id.btnFrames).performClick();
        // 600 ms of looper time lets the list's slide finish before its visibility is read.
        TestSupport.idle(600);
        assertEquals(View.VISIBLE, framesList.getVisibility());

        // Position 1 sets big_frame_1 as the frame's background; position 0 removes it, leaving no
        // background.
        tapItem(editor, R.id.framesList, 1);
        View frame = editor.findViewById(R.id.Frame);
        assertEquals(R.drawable.big_frame_1, shadowOf(frame.getBackground()).getCreatedFromResId());
        tapItem(editor, R.id.framesList, 0);
        assertNull(frame.getBackground());

        // Reset before each further click in a test, so the click is not dropped as too rapid.
        TestSupport.resetClickGuard();
        editor.findViewById(R.id.btnFilters).performClick();
        TestSupport.idle(600);
        // Opening filters hides the open frames list, so only one list shows; pressing filters
        // again closes it.
        assertEquals(View.GONE, framesList.getVisibility());
        assertEquals(View.VISIBLE, filtersList.getVisibility());

        TestSupport.resetClickGuard();
        editor.findViewById(R.id.btnFilters).performClick();
        TestSupport.idle(600);
        assertEquals(View.GONE, filtersList.getVisibility());
    }

    @Test
    public void filtersComputeFromTheOriginalInTheBackground() throws Exception {
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        editor.findViewById(R.id.btnFilters).performClick();
        TestSupport.idle(600);
        assertEquals(21, ((RecyclerView) editor.findViewById(R.id.filtersList)).getAdapter().getItemCount());

        tapItem(editor, R.id.filtersList, 1);
        // The bar shows right after the tap, while the filter runs off the main thread; waitFor
        // lets the main looper deliver the result.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.progressBar).getVisibility());
        TestSupport.waitFor(() -> !editor.filterInProgress);
        assertEquals(View.GONE, editor.findViewById(R.id.progressBar).getVisibility());
        int grey = shownColor(editor);
        // A grey pixel has equal red, green and blue.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        tapItem(editor, R.id.filtersList, 2);
        TestSupport.waitFor(() -> !editor.filterInProgress);
        // The expected colour is contrast 80 applied to a 1 by 1 copy of the original colour. A
        // match shows the second filter started from the original photo, not from the grey result.
        Bitmap original = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        original.eraseColor(PHOTO_COLOR);
        assertEquals(ImageFilters.createContrast(original, 80).getPixel(0, 0), shownColor(editor));

        tapItem(editor, R.id.filtersList, 0);
        TestSupport.waitFor(() -> !editor.filterInProgress);
        // Position 0 brings back the unfiltered photo.
        assertEquals(PHOTO_COLOR, shownColor(editor));
    }

    @Test
    public void saveWritesThePictureAsPngAndReportsAfterTheInterstitial() throws Exception {
        // Registered before the editor opens, so the scan after a save reaches this provider.
        List<String> scanned = TestSupport.mediaStore();
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        View picture = editor.findViewById(R.id.picture);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), editor.getString(R.string.app_name));
        // A file where the album folder goes: the save fails and says so.
        album.getParentFile().mkdirs();
        // createNewFile succeeds only when nothing is there, so the album's name is now held by a
        // plain file.
        assertTrue(album.createNewFile());
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.waitFor(() -> editor.getString(R.string.messageNotSaved).equals(ShadowToast.getTextOfLatestToast()));
        // Removing the file lets the next save create the folder.
        assertTrue(album.delete());

        // The capture clears the picture's focus, which only the main thread may do.
        picture.setFocusableInTouchMode(true);
        // requestFocus succeeds only because the picture was made focusable in touch mode just
        // before.
        assertTrue(picture.requestFocus());
        TestSupport.resetClickGuard();
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.waitFor(() -> editor.getString(R.string.messageSaved).equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named by digits alone, such as 1234.png.
        assertTrue(saved[0].getName().matches("\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG has the picture view's full size, so the whole view was captured.
        assertEquals(picture.getWidth(), png.getWidth());
        assertEquals(picture.getHeight(), png.getHeight());
        // The media store was asked to scan the saved file by its absolute path.
        TestSupport.waitFor(() -> scanned.contains(saved[0].getAbsolutePath()));

        // Offline, the interstitial's reload fails; back online, a save loads one and the next shows it.
        for (int save = 0; save < 3; save++) {
            // Round 0 runs offline; rounds 1 and 2 run online.
            TestSupport.setOnline(save > 0);
            // Cleared so the check after the loop sees only the last round's toasts.
            ShadowToast.reset();
            TestSupport.resetClickGuard();
            editor.findViewById(R.id.btnSave).performClick();
            // Waits until the activity clears its save-or-share flag.
            TestSupport.waitFor(() -> !editor.clickOnSaveOrShare);
            TestSupport.idle(100);
        }
        // The last round, after the ad round trip, must still report the save.
        assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() {
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        View picture = editor.findViewById(R.id.picture);
        editor.findViewById(R.id.btnShare).performClick();

        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("lgbt.love.pics.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // A SEND of image/png with a content URI under the app's provider authority and read
        // access granted, so the receiving app can open it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared file is share.png in the cache folder, captured at the picture view's size.
        Bitmap png = BitmapFactory.decodeFile(new File(editor.getCacheDir(), "share.png").getPath());
        assertEquals(picture.getWidth(), png.getWidth());
        assertEquals(picture.getHeight(), png.getHeight());
    }

    @Test
    public void openPhotoReplacesThePhotoWithTheChosenOne() throws Exception {
        WorkAroundActivity editor = open(WorkAroundActivity.class);
        editor.findViewById(R.id.btnOpenPhoto).performClick();
        // The click starts PhotoActivity for a result, with the extra marking it as opened from
        // the editor.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("isActivityOpenFromEditor", false));

        File other = TestSupport.writePng(new File(photo.getParentFile(), "other.png"), 30, 30, Color.CYAN);
        // receiveResult hands the answer to the editor, which loads the 30 by 30 cyan file, so the
        // centre turns cyan.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("pathToFile", other.getPath()));
        assertEquals(Color.CYAN, shownColor(editor));
    }

    @Test
    public void editorClosesOnResumeWithoutStoragePermission() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkAroundActivity.class).putExtra("pathToFile", photo.getPath());
        // Built without grantStorage, so after setup runs resume the editor is already finishing.
        assertTrue(Robolectric.buildActivity(WorkAroundActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void styleTwoHasNoOpenPhotoOrMoreAppsButtonsAndStillWorks() throws Exception {
        StyleTwoEditor editor = open(StyleTwoEditor.class);
        // findViewById returns null because the style "2" layout has neither button.
        assertNull(editor.findViewById(R.id.btnOpenPhoto));
        assertNull(editor.findViewById(R.id.btnMoreAppsEditor));
        assertEquals(PHOTO_COLOR, shownColor(editor));
        editor.findViewById(R.id.btnFrames).performClick();
        TestSupport.idle(600);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.framesList).getVisibility());
    }

    /** The editor as built with editor_screen_style "2". */
    public static class StyleTwoEditor extends WorkAroundActivity {
        /**
         * Built on first use and kept, so every call returns the same Resources.
         */
        private Resources styleTwo;

        @Override
        public Resources getResources() {
            if (styleTwo == null) {
                Resources base = super.getResources();
                // Shares the base's assets, metrics and configuration. Only getString(int) is
                // overridden, so other lookups of editor_screen_style still see the real value.
                styleTwo = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.editor_screen_style ? "2" : super.getString(id);
                    }
                };
            }
            return styleTwo;
        }
    }
}
