package com.river.piccropper.logic

import android.app.Activity
import android.util.Log
import com.river.piccropper.callback.PicOperationListener
import com.river.piccropper.model.CropParams
import com.river.piccropper.model.PicType

/** One request for a picture from the album or the camera, cropped when the type says so. */
class PicCropperRequestOld private constructor(
    val activity: Activity?,
    val picType: PicType,
    val cropParams: CropParams,
    val listener: PicOperationListener?
) {
    fun getPicFromAlbum() {
        Log.w(TAG, "getPicFromAlbum: picking is not joined yet")
    }

    fun getPicFromCamera() {
        Log.w(TAG, "getPicFromCamera: shooting is not joined yet")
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

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
