/*
 * Listener that is given the dialog on which a touch event happened.
 */
package com.lanrato.riversdk.dialog

import android.app.Dialog

interface DialogTouchListener {
    fun onTouch(dialog: Dialog)
}
