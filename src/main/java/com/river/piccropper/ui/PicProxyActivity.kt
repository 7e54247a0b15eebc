/*
 * Serves one picture request. onCreate takes the request left in the companion's pending field and
 * opens the gallery picker. When the starting intent sets EXTRA_CAMERA it opens the camera
 * instead, asking for the camera permission first if that is not yet granted. The camera gets a
 * Uri for a new file from PicCropperRequestOld, with read and write grants, and writes its photo
 * there. Once a request is held, every outcome finishes the activity and then calls it: onPicked
 * with the picture's Uri, fail with FAIL_CANCELLED for a cancel or refused permission, or
 * FAIL_NOT_STARTED when no app handles the intent.
 */
package com.river.piccropper.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.river.piccropper.logic.PicCropperRequestOld
import java.io.File

/**
 * Transparent activity that asks the gallery or the camera for a picture and hands the answer to the request
 * that started it (the host activity does not forward activity results). Its manifest entry keeps it through
 * configuration changes, so the request is asked once.
 */
class PicProxyActivity : Activity() {
    private var request: PicCropperRequestOld? = null
    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pending is read and cleared together, so only this proxy serves the request. A later
        // proxy started without a new request finds null and closes at once.
        request = pending
        pending = null
        if (request == null) {
            finish()
            return
        }
        if (!intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            val pick = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startForResult(pick, REQUEST_ALBUM)
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            finishWithFail(PicCropperRequestOld.FAIL_CANCELLED, "camera permission refused")
        }
    }

    private fun startCamera() {
        val file = PicCropperRequestOld.newFile(this, "camera_")
        cameraFile = file
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, PicCropperRequestOld.uriForFile(this, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startForResult(capture, REQUEST_CAMERA)
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            finishWithFail(PicCropperRequestOld.FAIL_NOT_STARTED, e.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = cameraFile
        // For the camera the photo is in cameraFile, so its Uri is rebuilt and the result intent's
        // data is not read. The picker's answer is the data Uri.
        val uri = if (requestCode == REQUEST_CAMERA && file != null) PicCropperRequestOld.uriForFile(this, file) else data?.data
        if (resultCode != RESULT_OK || uri == null) {
            finishWithFail(PicCropperRequestOld.FAIL_CANCELLED, "cancelled")
            return
        }
        finish()
        request?.onPicked(this, uri)
    }

    private fun finishWithFail(code: Int, msg: String) {
        finish()
        request?.fail(code, msg)
    }

    companion object {
        const val EXTRA_CAMERA = "piccropper.camera"
        private const val REQUEST_ALBUM = 1
        private const val REQUEST_CAMERA = 2
        private const val REQUEST_PERMISSION = 3

        /** The request the next proxy serves (set just before the proxy is started). */
        internal var pending: PicCropperRequestOld? = null
    }
}
