/*
 * Static helpers for the Robolectric tests. They clear static state that an earlier test can leave
 * behind, fake device conditions, advance the paused main looper, and write fixture images.
 * resetClickGuard and resetFileProvider reach private static fields by reflection. grantStorage
 * and setOnline change what the shadowed application and connectivity service report. idle and
 * waitFor move the main looper's clock, and mediaStore installs a provider that collects every
 * argument sent to it.
 */
package com.selvinex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.selvinex.helpers.HelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** Forgets the last click, so a test's first click is not taken for a too-rapid one. */
    static void resetClickGuard() throws Exception {
        // setLong(null, ...) works only because mLastClickTime is static; zero makes any current
        // time count as long after the last click.
        Field last = HelperManager.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // Also moves the main looper 600 ms ahead and runs what falls due in that time, so work
        // posted by the previous click finishes before the next one.
        idle(600);
    }

    /** Forgets the FileProvider roots that an earlier test's folders filled in. */
    static void resetFileProvider() throws Exception {
        // sCache is static in FileProvider, so cached roots outlive a test; once the map is
        // cleared, the next lookup builds them again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // valueOf(state.name()) maps CONNECTED and DISCONNECTED to the detailed states of the same
        // names. FullScreenAd.answerLoad reads only isConnected from this network, so offline
        // makes every ad load fail.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** A private field of the app's object, opened for a test to read or set. */
    static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks at the runtime class alone, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, while background threads work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that is already true costs nothing.
        // There are at most 500 rounds, each sleeping 10 ms of real time for background threads
        // and running 20 ms of looper time: about 5 s real and 10 s looper in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // Checked once more because the loop also stops when the rounds run out.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static File writePng(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the colour reads back
            // exactly, which the tests' exact colour checks rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Registers a media store that records the paths it is asked to scan. */
    static List<String> mediaStore() {
        // "media" is the media store's authority, so the save test sees the app's scan calls here.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return provider.scanned;
    }

    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A copy-on-write list, so calls can add from another thread while the test thread reads
         * it.
         */
        final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is the path asked to scan; the save test looks for the saved file's absolute
            // path in this list.
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
