package com.river.piccropper.model

/** CROP crops the picked image to the crop parameters; STANDARD hands it on as it is. */
enum class PicType {
    CROP,
    STANDARD
}
