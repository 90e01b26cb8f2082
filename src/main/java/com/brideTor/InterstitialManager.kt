/*
 * Wraps a single Google Mobile Ads interstitial for one activity: it loads an ad, tracks whether
 * one is loaded and whether it is on screen, and shows it on a random share of calls.
 * showInterstitialAd starts a load when nothing is loaded; otherwise it rolls a percentage chance
 * against interstitialFrequency before showing. Each loaded ad gets a full-screen callback that
 * keeps interstitialIsShow current. On dismissal, that callback requests the next ad and then
 * notifies the listener. The load and show callbacks and the show path all share these flags.
 */
package com.brideTor

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Random

class InterstitialManager(val activity: Activity, private val interstitialId: String, private val interstitialFrequency: Int) {
    // Interstitial properties
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Set true only by onAdLoaded and false only by onAdFailedToLoad; it decides whether
     * showInterstitialAd shows an ad or starts a load.
     */
    private var isInterstitialLoaded = false
    /**
     * True from onAdShowedFullScreenContent until dismissal or a failed show, so a second show is
     * not attempted while one is on screen.
     */
    private var interstitialIsShow = false
    /**
     * Optional; when null, a dismissal is only logged and reloads.
     */
    private var interstitialAdListener: InterstitialAdListener? = null

    // Interface for interstitial ads listener
    interface InterstitialAdListener {
        fun onInterstitialClose()
    }

    /**
     * Passing null removes the current listener.
     */
    fun setInterstitialAdListener(interstitialAdListener: InterstitialAdListener?) {
        this.interstitialAdListener = interstitialAdListener
    }

    fun initInterstitialAd() {
        if (!isInterstitialLoaded) {
            loadInterstitialAd()
        }
    }

    /**
     * Each call sends a fresh request, and the outcome arrives later through the callback below,
     * not as a return value.
     */
    private fun loadInterstitialAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            activity, interstitialId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    Log.v("InterstitialAd", "Loaded")

                    // onAdLoaded sets this flag, and a failed load clears it so the next show loads
                    // again.
                    isInterstitialLoaded = true
                    mInterstitialAd = interstitialAd
                    // The callback is attached to every newly loaded ad, so state changes from
                    // that ad's display reach this manager.
                    mInterstitialAd!!.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                super.onAdFailedToShowFullScreenContent(adError)
                                // Cleared so that a later showInterstitialAd call may try again.
                                interstitialIsShow = false
                            }

                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                Log.v("InterstitialAd", "Opened")

                                interstitialIsShow = true
                            }

                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                Log.v("InterstitialAd", "Closed")

                                // A new ad is requested as soon as this one closes, and the
                                // listener runs only after interstitialIsShow is cleared.
                                loadInterstitialAd()
                                interstitialIsShow = false
                                if (interstitialAdListener != null) interstitialAdListener!!.onInterstitialClose()
                            }
                        }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    super.onAdFailedToLoad(loadAdError)
                    Log.v("InterstitialAd", "Error: " + loadAdError.message)

                    mInterstitialAd = null
                    isInterstitialLoaded = false
                    interstitialIsShow = false
                }
            })
    }

    /**
     * No ad is shown on the call that triggers a load; a later call shows it once loading has
     * finished.
     */
    fun showInterstitialAd() {
        if (isInterstitialLoaded) {
            if (!interstitialIsShow && shouldShowInterstitial()) {
                if (mInterstitialAd != null) mInterstitialAd!!.show(activity)
            }
        } else initInterstitialAd()
    }

    private fun shouldShowInterstitial(): Boolean {
        // nextInt(100) yields 0 to 99, so a frequency of 30 passes for 0 to 29, about 30 percent
        // of calls; 0 or less never passes, and 100 or more always does.
        return Random().nextInt(100) < interstitialFrequency
    }
}
