package com.lanrato.riversdk.global.dialog

import android.graphics.drawable.Drawable
import android.view.View

/**
 * What a [CommonDialog] shows. Colours 0 and sizes below 1 count as unset, and so do empty texts:
 * the dialog fills them in from its resources when it is shown.
 */
class DialogParams {
    var titleContent: String? = null
    var titleColor: Int = 0
    var titleBold: Boolean = false
    var messageContent: String? = null
    var messageColor: Int = 0
    var messageSize: Float = 0f
    var messageLineSpacing: Float = 0f
    // null keeps the gravity set in the layout.
    var messageGravity: TextGravity? = null
    var iconResId: Int = 0
    var iconDrawable: Drawable? = null
    var showCloseBtn: Boolean = false
    var confirmContent: String? = null
    var cancelContent: String? = null
    var confirmBtnClickable: Boolean = true
    var buttonStyle: ButtonStyle = ButtonStyle.BOTH
    var customContentView: View? = null
    var bottomTipsContent: String? = null
    var highLightText: String? = null
    var labelContent: String? = null
    var confirmListener: ConfirmListener? = null
    var cancelListener: CancelListener? = null
    var closeListener: CloseListener? = null

    enum class ButtonStyle {
        BOTH, ONLY_CONFIRM
    }

    enum class TextGravity {
        CENTER, START, END
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    interface CancelListener {
        fun onCancel()
    }

    interface CloseListener {
        fun onClose()
    }
}
