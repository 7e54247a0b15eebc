package com.river.piccropper.callback

import android.net.Uri

/** Receives the picked (and, if asked, cropped) image, or why there is none. */
interface PicOperationListener {
    fun onSuccess(uri: Uri)

    fun onFail(code: Int, msg: String)
}
