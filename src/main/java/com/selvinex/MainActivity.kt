/*
 * Home screen activity that shows a layout with three image buttons, adds a click effect to each,
 * and routes their clicks. It also sets up a LoadingScreen for an app open ad and a banner.
 * onCreate reaches initAdMob through initActivity, and that is where mLoadingScreen is assigned.
 * Because of this, onResume, onPause and onStop can forward to it safely. The buttons open
 * PhotoActivity, a privacy URL, or a store search by publisher.
 */
package com.selvinex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.selvinex.helpers.HelperManager
import com.dorretec.LoadingScreen
import lgbt.love.pics.R

@Suppress("DEPRECATION")
class MainActivity : BasicActivity(), View.OnClickListener {

    // Loading Screen
    private lateinit var mLoadingScreen: LoadingScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set view which don't need ads
        setContentView(R.layout.main_activity)

        // general flow
        initActivity()
    }

    override fun onResume() {
        super.onResume()
        // mLoadingScreen is lateinit, so this works only because onCreate has already assigned it
        // through initAdMob; moving that assignment later would throw
        // UninitializedPropertyAccessException here.
        mLoadingScreen.onResume()
    }

    override fun onStop() {
        mLoadingScreen.onStop()
        super.onStop()
    }

    override fun onPause() {
        mLoadingScreen.onPause()
        super.onPause()
    }

    private fun initActivity() {
        // View IDs come from the template R class, while the layout and strings come from
        // lgbt.love.pics.R.
        val btnOpenAPhotoActivity: ImageView = findViewById(com.selvinex.aplication.template.R.id.btnOpenAPhoto)
        btnOpenAPhotoActivity.setOnClickListener(this@MainActivity)
        val btnPrivacyPolicy: ImageView = findViewById(com.selvinex.aplication.template.R.id.btnPrivacyPolicy)
        btnPrivacyPolicy.setOnClickListener(this@MainActivity)
        val btnMoreApps: ImageView = findViewById(com.selvinex.aplication.template.R.id.btnMoreApps)
        btnMoreApps.setOnClickListener(this@MainActivity)

        HelperManager.buttonClickEffect(btnOpenAPhotoActivity)
        HelperManager.buttonClickEffect(btnPrivacyPolicy)
        HelperManager.buttonClickEffect(btnMoreApps)
        initAdMob()
    }

    private fun initAdMob() {
        // App Open Ad
        mLoadingScreen = LoadingScreen()
        mLoadingScreen.initAppOpenAd(this)

        // Banner
        val adViewBase: RelativeLayout = findViewById(com.selvinex.aplication.template.R.id.adView)
        // The banner unit ID comes from a string resource, and the banner is placed into the
        // adView container.
        setBanner(adViewBase, getString(R.string.adMob_banner_home_activity))
    }

    override fun onClick(v: View?) {
        // The click is ignored whenever HelperManager.isCrazyTesterClickDetected() returns true.
        if (HelperManager.isCrazyTesterClickDetected()) return

        // The views are looked up again on each click and compared by identity; a view that
        // matches none of the three buttons does nothing.
        if (v === findViewById<View>(com.selvinex.aplication.template.R.id.btnOpenAPhoto)) {
            startActivity(Intent(this@MainActivity, PhotoActivity::class.java))
        } else if (v === findViewById<View>(com.selvinex.aplication.template.R.id.btnPrivacyPolicy)) {
            val privacyUrl: String = getString(R.string.privacyUrl)
            // A blank privacyUrl resource makes this button do nothing.
            if (privacyUrl.isNotEmpty()) {
                try {
                    // Catching Exception covers the case where no app can handle the URL, so the
                    // click logs instead of crashing.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Log.i("TAGTEST", ex.toString())
                }
            }
        } else if (v === findViewById<View>(com.selvinex.aplication.template.R.id.btnMoreApps)) {
            if (isOnline(this)) {
                val goToMarket = Intent(Intent.ACTION_VIEW)
                goToMarket.data = Uri.parse("market://search?q=" + "pub:" + getString(R.string.moreAppsNalog))
                // Without an app store the start throws, so it is logged as for the privacy URL.
                try {
                    startActivity(goToMarket)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                // When offline, only a short toast is shown and no intent is started.
                Toast.makeText(this, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
