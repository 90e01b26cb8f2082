/*
 * Checks, under Robolectric, the start screen's loading overlay with its percent counter and
 * banner. It also checks how the overlay ends after an app-open ad is shown or fails to show, and
 * that the buttons open the photo screen, the privacy page and the store. Each test gets a freshly
 * set-up activity, with the click guard reset first.
 */
package com.selvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lgbt.love.pics.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs the full setup, so each test starts from a resumed, visible activity.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetClickGuard();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsLoadingOverlayUntilTheAppOpenAdIsDismissed() {
        TextView progress = activity.findViewById(R.id.progres);
        assertNotNull(progress);
        // The counter text must look like 0/100% or 45/100%: digits, a slash and 100%.
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("\\d+/100%"));
        assertNotNull(activity.findViewById(R.id.btnOpenAPhoto));
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.adView)).getChildCount());

        // TestSupport.idle(1500) must be enough for the overlay to be taken out of the layout.
        TestSupport.idle(1500);
        assertNull(activity.findViewById(R.id.progres));
    }

    @Test
    public void overlayGoesAfterAPauseWithoutStopOrWhenTheAdFailsToShow() throws Exception {
        // Paused without a stop while the ad waits to be shown: resumed, it is shown after all.
        controller.pause().resume();
        TestSupport.idle(1500);
        assertNull(activity.findViewById(R.id.progres));

        // The loaded ad fails to show.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the private loading screen by reflection and swaps in an ad whose show reports a
        // failure through its own full-screen callback.
        Object loadingScreen = TestSupport.field(second, "mLoadingScreen").get(second);
        TestSupport.field(loadingScreen, "mAppOpenAd").set(loadingScreen, new AppOpenAd() {
            @Override
            public void show(Activity activity) {
                getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("not shown"));
            }
        });
        // Even though the ad was never dismissed, the overlay must still go.
        TestSupport.idle(1500);
        assertNull(second.findViewById(R.id.progres));
    }

    @Test
    public void openAPhotoOpensThePhotoScreen() {
        activity.findViewById(R.id.btnOpenAPhoto).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensTheUrlOrLogsWithoutAViewer() throws Exception {
        activity.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.privacyUrl), view.getDataString());

        // With activity checking on, starting an intent that no installed activity resolves
        // throws, so the second click must be caught: nothing starts and the activity keeps
        // running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.resetClickGuard();
        activity.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStoreOnlineAndWarnsOffline() throws Exception {
        activity.findViewById(R.id.btnMoreApps).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store search takes the publisher name from moreAppsNalog.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.moreAppsNalog), market.getDataString());

        // Without a store app the click does nothing rather than crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.resetClickGuard();
        activity.findViewById(R.id.btnMoreApps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Offline, the click starts nothing and shows the noNetwork toast instead; activity
        // checking is still on at this point.
        TestSupport.setOnline(false);
        TestSupport.resetClickGuard();
        activity.findViewById(R.id.btnMoreApps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }
}
