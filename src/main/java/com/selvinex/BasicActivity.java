/*
 * Base activity that converts the screen width to density-independent units at creation, runs a
 * one-time hook on the first window focus change, checks network connectivity, and builds adaptive
 * banner ads. Subclasses call super.onCreate before setBanner so that the stored width is set.
 * onFirstInit runs once per instance.
 */
package com.selvinex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BasicActivity extends AppCompatActivity {

    boolean firstInit;
    private int bannerWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstInit = true;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Width in dp. For example, 1080 px at density 2.75 gives 392 after truncation, which is
        // the unit the anchored adaptive banner size takes.
        bannerWidth = (int) (adWidthPixels / density);

    }

    protected void onFirstInit() {
    }

    // ON WINDOW FOCUS CHANGED
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before the hook, so later focus changes, which happen often, never
        // rerun it.
        if (firstInit) {
            firstInit = false;
            onFirstInit();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is false when the service is absent or there is no active network.
        return manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
    }


    public void setBanner(RelativeLayout adContainer, String bannerId) {
        AdView adView = new AdView(this);
        // The banner size uses the dp width computed in onCreate.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, bannerWidth));
        adView.setAdUnitId(bannerId);
        adContainer.addView(adView);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
