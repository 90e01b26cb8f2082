/*
 * Shows a loading overlay with a percentage counter while an app-open ad loads, then shows the ad
 * or removes the overlay. initAppOpenAd must run first: it attaches the overlay, starts the load
 * and starts a countdown that paces the counter. A loaded ad cancels the countdown and is shown
 * one second later. A failed load or show, a dismissed ad, the countdown ending, onStop or a
 * finishing activity removes the overlay. onPause and onResume stop and restart the pending
 * countdown or show, using the shared isPaused flag.
 */
package com.dorretec

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import lgbt.love.pics.R

class LoadingScreen {

    /**
     * Countdown length in milliseconds, copied into maxTime by initAppOpenAd.
     */
    private val loadTime = 10000
    private lateinit var progressTv: TextView
    private lateinit var rootView: ViewGroup
    var maxTime: Long = 0
    private lateinit var loadingScreen: View
    private lateinit var activity: Activity
    private lateinit var timer: CountDownTimer

    private var mAppOpenAd: AppOpenAd? = null
    private var appOpenAdIsShow = false
    private var isPaused: Boolean = false
    private val handler = Handler()

    @SuppressLint("InflateParams")
    fun initAppOpenAd(newActivity: Activity) {
        activity = newActivity
        loadingScreen = View.inflate(newActivity, R.layout.loading_1, null)
        isPaused = false
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView.addView(loadingScreen)
        // Looked up only after the overlay is added, so the counter view is inside the content
        // hierarchy.
        progressTv = activity.findViewById(R.id.progres)
        loadAppOpenAd()
        maxTime = loadTime.toLong()

        timer = object : CountDownTimer(maxTime, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val diff = (maxTime - millisUntilFinished).toFloat()
                // Elapsed share as a whole percent: with 7500 ms left of 10000, the elapsed 2500
                // gives 25, shown as "25/100%".
                var str = ((diff / maxTime) * 100).toInt()
                when {
                    // Ticks are 100 ms apart, so the last tick may stop short of 100; under 500 ms
                    // left forces the full value.
                    millisUntilFinished < 500 -> str = 100
                }
                @SuppressLint("SetTextI18n")
                val text = "$str/100%"
                progressTv.text = text
            }

            // Countdown ended with no loaded ad, so the overlay is removed and nothing is shown.
            override fun onFinish() {
                rootView.removeView(loadingScreen)
            }

        }

        timer.start()
    }

    private fun showAd() {
        progressTv.text = "100/100%"
        if (!isPaused) {
            // The one-second delay keeps "100/100%" visible before the ad covers the screen.
            handler.postDelayed(showAppOpenAdRunnable, 1000)
        }
    }

    fun loadAppOpenAd() {
        Log.v("AppOpenAdd", "start loading app open")
        // A held ad is a load that succeeded and has not been shown yet, so no second request is
        // made.
        if (mAppOpenAd != null) {
            Log.v("AppOpenAdd", "isAppOpenAdReady -> return")
            return
        }
        val loadCallback: AppOpenAd.AppOpenAdLoadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    Log.v("AppOpenAdd", "onAdLoaded")
                    mAppOpenAd = ad
                    // Cancelling here keeps onFinish from removing the overlay before the ad
                    // appears.
                    timer.cancel()
                    showAd()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.v("AppOpenAdd", "onAdFailedToLoad: " + loadAdError.message)
                    mAppOpenAd = null
                    timer.cancel()
                    rootView.removeView(loadingScreen)
                }
            }
        AppOpenAd.load(
            activity,
            activity.resources.getString(R.string.app_open_id),
            AdManagerAdRequest.Builder().build(),
            2,
            loadCallback
        )
    }

    private val showAppOpenAdRunnable = Runnable {
        // Checked when the runnable runs because the activity may pause or start finishing during
        // the delay.
        if (activity.isFinishing || isPaused) {
            rootView.removeView(loadingScreen)
        } else {
            showAppOpenAd()
        }
    }

    fun showAppOpenAd() {
        // appOpenAdIsShow stops a second show while one is already on screen.
        if (!appOpenAdIsShow && mAppOpenAd != null) {
            mAppOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.v("AppOpenAdd", adError.message)
                    // Each end state clears the ad so the next loadAppOpenAd requests a new one.
                    mAppOpenAd = null
                    appOpenAdIsShow = false
                    rootView.removeView(loadingScreen)
                }

                override fun onAdShowedFullScreenContent() {
                    Log.v("AppOpenAdd", "onAdShowedFullScreenContent")
                    appOpenAdIsShow = true
                }

                override fun onAdDismissedFullScreenContent() {
                    Log.v("AppOpenAdd", "onAdDismissedFullScreenContent")
                    appOpenAdIsShow = false
                    mAppOpenAd = null
                    rootView.removeView(loadingScreen)
                }
            }
            mAppOpenAd?.show(activity)
            Log.v("LOG_TAG", "mAppOpenAd?.show")
        }
    }

    fun onStop() {
        rootView.removeView(loadingScreen)
    }

    fun onPause() {
        isPaused = true
        // Cancels the countdown and any pending show. onResume starts them again while the
        // overlay is still up.
        timer.cancel()
        handler.removeCallbacks(showAppOpenAdRunnable)
    }

    fun onResume() {
        val wasPaused = isPaused
        isPaused = false
        if (wasPaused && loadingScreen.parent != null) {
            // A held ad is posted for showing again; otherwise CountDownTimer.start runs the
            // countdown again from its full length.
            if (mAppOpenAd != null) showAd() else timer.start()
        }
    }
}
