package com.river.piccropper.model

/** The crop's aspect ratio and output size in pixels. */
class CropParams(
    val aspectX: Int = 1,
    val aspectY: Int = 1,
    val outputWidth: Int = 512,
    val outputHeight: Int = 512
) {
    companion object {
        fun portableBuild(aspectX: Int, aspectY: Int, outputWidth: Int, outputHeight: Int): CropParams =
            CropParams(aspectX, aspectY, outputWidth, outputHeight)
    }
}
