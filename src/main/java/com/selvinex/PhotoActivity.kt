/*
 * Lets the user choose a picture from PhotoCollectionActivity or take one with the camera, after
 * first checking storage write permission, and then passes the resulting file path on. Each source
 * button sets clickedOnGallery before checkPermissionAndRun. That flag is read again later by the
 * permission callback, by the rationale dialog's re-request and by the return from the settings
 * screen, so the chosen action is resumed after any of these asynchronous steps. onActivityResult
 * routes by request code: 102 after settings, 1313 for the camera and 1 for the gallery.
 * openEditActivity either returns the path to the caller or starts WorkAroundActivity.
 */
package com.selvinex

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selvinex.helpers.CameraHelper
import com.selvinex.helpers.HelperManager
import kotlinx.android.synthetic.main.photo_activity.*
import lgbt.love.pics.R

class PhotoActivity : BasicActivity(), View.OnClickListener {

    /**
     * Chooses gallery (true) or camera (false) once permission is available, so it must be set
     * before checkPermissionAndRun runs.
     */
    private var clickedOnGallery : Boolean = false
    private lateinit var cameraHelper : CameraHelper

    /**
     * When true, the picked path is sent back to the launching activity with setResult instead of
     * opening a new screen.
     */
    private var isActivityOpenFromEditor = false

    companion object {
        /**
         * Used both for the permission request and for launching the app settings screen, so
         * onActivityResult can tell a return from settings by this code.
         */
        private const val REQUEST_EXTERNAL_STORAGE_CODE = 102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_activity)
        initActivity()
    }

    private fun initActivity() {
        btnGallery.setOnClickListener(this)
        btnOpenPhoto.setOnClickListener(this)
        btnPrivacyPolicy.setOnClickListener(this)
        btnMoreApps.setOnClickListener(this)
        HelperManager.buttonClickEffect(btnGallery)
        HelperManager.buttonClickEffect(btnOpenPhoto)
        HelperManager.buttonClickEffect(btnPrivacyPolicy)
        HelperManager.buttonClickEffect(btnMoreApps)

        cameraHelper = CameraHelper(this)

        // An absent extra defaults to false, which means the normal, non-editor flow.
        isActivityOpenFromEditor = intent.getBooleanExtra("isActivityOpenFromEditor",false)

        initAdMob()
    }

    private fun initAdMob() {
       setBanner(adView,resources.getString(R.string.adMob_banner_open_photo_activity))
    }

    override fun onClick(v: View?) {
        // When HelperManager.isCrazyTesterClickDetected() returns true, the click is dropped
        // without any action.
        if(HelperManager.isCrazyTesterClickDetected())
            return
        if (v == btnGallery) {
            clickedOnGallery = true
            checkPermissionAndRun()
        }
        else if (v == btnOpenPhoto) {
            clickedOnGallery = false
            checkPermissionAndRun()
        }
        else if (v == btnPrivacyPolicy) {
            val privacyPolicy = resources.getString(R.string.privacyUrl)
            // An empty string resource turns the link off; a failed launch, such as no app
            // handling the URI, is only logged.
            if (privacyPolicy.isNotEmpty()) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        else if (v == btnMoreApps) {
            if(isOnline(this)) {
                val intent = Intent(Intent.ACTION_VIEW)
                // Builds a store search URI from the moreAppsNalog string; if no app handles the
                // market scheme, startActivity throws and the exception is caught and logged
                // below.
                intent.data = Uri.parse("market://search?q=pub:" + this.resources.getString(R.string.moreAppsNalog))
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else {
                Toast.makeText(
                    this,
                    getString(R.string.noNetwork),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun openCamera() {
        clickedOnGallery = false
        // 1313 is the request code that onActivityResult matches to handle the captured photo.
        cameraHelper.dispatchTakePictureIntent(1313)
    }

    private fun openGallery() {
        val intent = Intent(this,PhotoCollectionActivity::class.java)
        // Request code 1 is matched in onActivityResult, which reads the returned data URI.
        startActivityForResult(intent, 1)
        clickedOnGallery = false
    }

    private fun openEditActivity(pathToFile : String) {
        // In editor mode the path goes back as RESULT_OK with "pathToFile", and finish returns the
        // user to the editor.
        if(isActivityOpenFromEditor) {
            val intent = Intent()
            intent.putExtra("pathToFile", pathToFile)
            setResult(RESULT_OK,intent)
            finish()
        }
        else {
            val intent = Intent(this, WorkAroundActivity::class.java)
            intent.putExtra("pathToFile", pathToFile)
            startActivity(intent)
        }
    }

    private fun checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_EXTERNAL_STORAGE_CODE
            )
        }
        else {
            if (clickedOnGallery)
                openGallery()
            else
                openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, which happens when the request is interrupted, does
        // nothing; only index 0 is checked because a single permission was requested.
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    if (clickedOnGallery) {
                        openGallery()
                    } else {
                        openCamera()
                    }
                }
            }
            else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // After a denial, true means the user can still be asked, so the dialog
                    // re-requests the permission. False means the system dialog will not appear
                    // again, so the user is sent to the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(this.getString(R.string.permission_denied))
                        builder.setMessage(this.getString(R.string.permission_storage_gallery))
                        builder.setPositiveButton(this.getString(R.string.yes)) { _, _ ->
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_EXTERNAL_STORAGE_CODE)
                        }
                        builder.setNegativeButton(this.getString(R.string.no)) { _, _ -> }
                        builder.show()
                    }
                    else {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(this.getString(R.string.permission_denied))
                        builder.setMessage(this.getString(R.string.permission_storage_gallery_settings))
                        builder.setPositiveButton(this.getString(R.string.goToSettings)) { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", packageName, null)
                            intent.data = uri
                            // Started for result with the same code so that onActivityResult
                            // re-checks the permission when the user comes back.
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE)
                        }
                        builder.setNegativeButton(this.getString(R.string.cancel)) { _, _ -> }
                        builder.show()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps cameraHelper's bitmap across activity recreation through the Bundle.
        outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap)
        outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null)

        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the lateinit cameraHelper is already initialized here.
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            // The user may return from settings without granting the permission, so it is checked
            // again before the flag resumes the gallery or camera action.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (clickedOnGallery) {
                    openGallery()
                } else {
                    openCamera()
                }
            }
        }
        if(requestCode == 1313) {
            if(resultCode == Activity.RESULT_OK) {
                // handleBigCameraPhoto runs before output is read, and then the path of output is
                // passed on. On cancel, the file at output is deleted instead.
                cameraHelper.handleBigCameraPhoto()
                if (cameraHelper.output != null) {
                    val path = cameraHelper.output.path
                    openEditActivity(path)
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                if (cameraHelper.output != null) {
                    cameraHelper.output.delete()
                }
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The path part of the returned URI is used as the file path; a null URI or a null
            // path leaves the screen unchanged.
            val uri = data?.data
            if (uri != null) {
                val path = uri.path
                if(path != null) {
                    openEditActivity(path)
                }
            }
        }
    }
}
