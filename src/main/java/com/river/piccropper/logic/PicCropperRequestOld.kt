package com.river.piccropper.logic

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.river.piccropper.callback.PicOperationListener
import com.river.piccropper.model.CropParams
import com.river.piccropper.model.PicType
import com.river.piccropper.ui.PicProxyActivity
import java.io.File
import java.io.FileOutputStream

/** One request for a picture from the album or the camera, cropped when the type says so. */
class PicCropperRequestOld private constructor(
    val activity: Activity?,
    val picType: PicType,
    val cropParams: CropParams,
    val listener: PicOperationListener?
) {
    /** Asks the system for an image (a pick intent); the answer reaches the listener. */
    fun getPicFromAlbum() {
        start(false)
    }

    /** Asks the camera for a photo into a file of the app's; the answer reaches the listener. */
    fun getPicFromCamera() {
        start(true)
    }

    private fun start(camera: Boolean) {
        val activity = activity ?: return fail(FAIL_NOT_STARTED, "no activity")
        // the proxy receives the gallery's or the camera's answer, since the host activity does not forward it
        PicProxyActivity.pending = this
        try {
            activity.startActivity(Intent(activity, PicProxyActivity::class.java).putExtra(PicProxyActivity.EXTRA_CAMERA, camera))
        } catch (e: ActivityNotFoundException) {
            PicProxyActivity.pending = null
            fail(FAIL_NOT_STARTED, e.toString())
        }
    }

    /** The picked or shot image: checks that it reads as an image, crops it for CROP, then tells the listener. */
    internal fun onPicked(context: Context, uri: Uri) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        } catch (e: Exception) {
            Log.w(TAG, "onPicked: $uri", e)
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return fail(FAIL_UNREADABLE, "not an image: $uri")
        }
        if (picType == PicType.STANDARD) {
            listener?.onSuccess(uri)
            return
        }
        val cropped = try {
            crop(context, uri, bounds.outWidth, bounds.outHeight)
        } catch (e: Exception) {
            Log.w(TAG, "crop: $uri", e)
            null
        }
        if (cropped == null) fail(FAIL_UNREADABLE, "cannot crop: $uri") else listener?.onSuccess(cropped)
    }

    internal fun fail(code: Int, msg: String) {
        Log.w(TAG, "fail: $code $msg")
        listener?.onFail(code, msg)
    }

    /** Cuts the largest centred rectangle of the asked aspect and scales it to the asked size, as a JPEG of the app's. */
    private fun crop(context: Context, uri: Uri, width: Int, height: Int): Uri? {
        val outWidth = cropParams.outputWidth
        val outHeight = cropParams.outputHeight
        // decode no larger than needed: halve while the cut part stays at least the output size
        var sample = 1
        while (width / (sample * 2) >= outWidth && height / (sample * 2) >= outHeight) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val source = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return null
        var cutWidth = source.width
        var cutHeight = source.width * cropParams.aspectY / cropParams.aspectX
        if (cutHeight > source.height) {
            cutHeight = source.height
            cutWidth = source.height * cropParams.aspectX / cropParams.aspectY
        }
        val left = (source.width - cutWidth) / 2
        val top = (source.height - cutHeight) / 2
        val result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(source, Rect(left, top, left + cutWidth, top + cutHeight),
            Rect(0, 0, outWidth, outHeight), Paint(Paint.FILTER_BITMAP_FLAG))
        source.recycle()
        val file = newFile(context, "crop_")
        FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        result.recycle()
        return uriForFile(context, file)
    }

    class Builder {
        private var activity: Activity? = null
        private var picType = PicType.STANDARD
        private var cropParams = CropParams()
        private var listener: PicOperationListener? = null

        fun setActivity(activity: Activity?) = apply { this.activity = activity }

        fun setPicType(picType: PicType) = apply { this.picType = picType }

        fun setCropParams(cropParams: CropParams) = apply { this.cropParams = cropParams }

        fun setPicOperationListener(listener: PicOperationListener?) = apply { this.listener = listener }

        fun build() = PicCropperRequestOld(activity, picType, cropParams, listener)
    }

    companion object {
        private const val TAG = "PicCropper"
        private const val DIR = "piccropper"

        /** The user cancelled or refused the camera permission. */
        const val FAIL_CANCELLED = 1
        /** The answer is not an image that can be read. */
        const val FAIL_UNREADABLE = 2
        /** No activity to start from, or no app for the intent. */
        const val FAIL_NOT_STARTED = 3

        @JvmStatic
        fun newBuilder() = Builder()

        /** A new file in the app's cache folder shared through the FileProvider (res/xml/file_paths.xml). */
        internal fun newFile(context: Context, prefix: String): File {
            val dir = File(context.cacheDir, DIR)
            dir.mkdirs()
            return File(dir, prefix + System.currentTimeMillis() + ".jpg")
        }

        internal fun uriForFile(context: Context, file: File): Uri =
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
