/*
 * Builds a configurable confirm/cancel dialog whose settings are gathered through chained setters
 * and applied only when it is shown. Each setter writes one field of a DialogParams instance and
 * returns the dialog, so calls can be chained before show. On its first call, show runs the base
 * show, which triggers onCreate to inflate the layout and bind the view fields. It then fills
 * unset values with resource defaults and pushes the settings onto those views. Resources are
 * resolved by name through ResourceUtils, and any exception while showing is printed and the
 * dialog is dismissed.
 */
package com.lanrato.riversdk.global.dialog

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.view.BaseDialog

/**
 * The default theme is a style looked up by name at construction; passing themeResId overrides it.
 */
class CommonDialog(contextDialog: Context, themeResId: Int = ResourceUtils.getStyleId(contextDialog, "g1_common_dialog_style")) :
        BaseDialog(contextDialog, themeResId) {

    /**
     * Kept for the by-name resource lookups in initView and show, which all resolve against this
     * context.
     */
    private val contextDialog: Context
    /**
     * These view fields are bound in initView; reading any of them before the first show throws
     * because the lateinit values are still unset.
     */
    private lateinit var mIconView: ImageView
    private lateinit var mTitleText: TextView
    private lateinit var mContentText: TextView
    private lateinit var mContentLayout: View
    private lateinit var mConfirmBtn: Button
    private lateinit var mCancelBtn: Button
    private lateinit var mCustomView: View
    private lateinit var mCloseView: ImageView

    /**
     * Holds every value the setters write. Show reads it, so settings changed after show take
     * effect only on the next show call.
     */
    private var mDialogParams: DialogParams = DialogParams()

    init {
        this.contextDialog = contextDialog
    }


    private fun initView() {
        // Inflates without a parent, then makes the dialog non-cancelable, so neither back press
        // nor an outside touch closes it; only the close icon or code calling dismiss can.
        val view: View = View.inflate(contextDialog, ResourceUtils.getLayoutId(contextDialog, "g1_sdk_dialog_common_layout"), null)
        setContentView(view)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mIconView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_icon"))
        mCloseView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "iv_sdk_dialog_close"))
        mTitleText = view.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_title"))
        mContentText = view.findViewById(ResourceUtils.getResourceId(contextDialog, "tv_sdk_dialog_content"))
        mContentLayout = view.findViewById(ResourceUtils.getResourceId(contextDialog, "ll_sdk_dialog_content"))
        mConfirmBtn = view.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_confirm"))
        mCancelBtn = view.findViewById(ResourceUtils.getResourceId(contextDialog, "btn_dialog_cancel"))
        mCustomView = view.findViewById(ResourceUtils.getResourceId(contextDialog, "layout_sdk_custom_view"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs during the first super.show call, which is why show can use the view fields right
        // after that call.
        initView()
    }

    /**
     * From here on, each setter only records a value and returns this for chaining; none of them
     * touches a view.
     */
    fun setBottomTipsContent(tipsContent: String): CommonDialog {
        mDialogParams.bottomTipsContent = tipsContent
        return this
    }

    fun setButtonStyle(buttonStyle: DialogParams.ButtonStyle): CommonDialog {
        this.mDialogParams.buttonStyle = buttonStyle
        return this
    }

    fun setCancelContent(content: String): CommonDialog {
        this.mDialogParams.cancelContent = content
        return this
    }

    fun setCancelListener(listener: DialogParams.CancelListener?): CommonDialog {
        this.mDialogParams.cancelListener = listener
        return this
    }

    fun setCloseListener(listener: DialogParams.CloseListener): CommonDialog {
        this.mDialogParams.closeListener = listener
        return this
    }

    fun setConfirmBtnClickable(isClickable: Boolean): CommonDialog {
        this.mDialogParams.confirmBtnClickable = isClickable
        return this
    }

    fun setConfirmContent(content: String): CommonDialog {
        this.mDialogParams.confirmContent = content
        return this
    }

    fun setConfirmListener(listener: DialogParams.ConfirmListener?): CommonDialog {
        this.mDialogParams.confirmListener = listener
        return this
    }

    fun setCustomContentView(view: View?): CommonDialog {
        this.mDialogParams.customContentView = view
        return this
    }

    fun setHighLightText(highLightText: String): CommonDialog {
        mDialogParams.highLightText = highLightText
        return this
    }

    fun setIconDrawable(iconDrawable: Drawable?): CommonDialog {
        this.mDialogParams.iconDrawable = iconDrawable
        return this
    }

    fun setIconResId(iconResId: Int): CommonDialog {
        this.mDialogParams.iconResId = iconResId
        return this
    }

    fun setLabelContent(labelContent: String): CommonDialog {
        this.mDialogParams.labelContent = labelContent
        return this
    }

    /**
     * Zero means unset. Show replaces 0 with the configured text color, so color 0 cannot be
     * chosen through this setter.
     */
    fun setMessageColor(color: Int): CommonDialog {
        this.mDialogParams.messageColor = color
        return this
    }

    fun setMessageContent(message: String): CommonDialog {
        this.mDialogParams.messageContent = message
        return this
    }

    fun setMessageGravity(textGravity: DialogParams.TextGravity): CommonDialog {
        this.mDialogParams.messageGravity = textGravity
        return this
    }

    fun setMessageLineSpacing(lineSpacing: Float): CommonDialog {
        this.mDialogParams.messageLineSpacing = lineSpacing
        return this
    }

    /**
     * The size is applied in pixels, not sp. Values below 1, such as 0.5f, are replaced by the
     * default dimension in show.
     */
    fun setMessageSize(size: Float): CommonDialog {
        this.mDialogParams.messageSize = size
        return this
    }

    fun setShowCloseBtn(isShow: Boolean): CommonDialog {
        this.mDialogParams.showCloseBtn = isShow
        return this
    }

    fun setTitleBold(isBold: Boolean): CommonDialog {
        this.mDialogParams.titleBold = isBold
        return this
    }

    fun setTitleColor(color: Int): CommonDialog {
        this.mDialogParams.titleColor = color
        return this
    }

    fun setTitleContent(content: String): CommonDialog {
        this.mDialogParams.titleContent = content
        return this
    }

    /**
     * Dimension resource names resolved at show time; the margin moves the message down when an
     * icon is shown.
     */
    private val DIALOG_CONTENT_MARGIN_TOP = "g1_dp_20"
    private val DIALOG_CONTENT_DEFAULT_SIZE = "g1_sp_12"

    override fun show() {
        try {
            // Must come first: on the first call it creates the dialog, and that binds the
            // lateinit views used below.
            super.show()
            // Unset values get defaults here. Because the defaults are written back into
            // mDialogParams, a later show keeps them even if the caller never set them.
            if (mDialogParams.titleColor == 0) {
                mDialogParams.titleColor = contextDialog.resources.getColor(ResourceUtils.getColorId(contextDialog, "g1_sdk_text_color_config"))
            }
            if (mDialogParams.messageColor == 0) {
                mDialogParams.messageColor = contextDialog.resources.getColor(ResourceUtils.getColorId(contextDialog, "g1_sdk_text_color_config"))
            }
            if (mDialogParams.messageSize < 1) {
                mDialogParams.messageSize = contextDialog.resources.getDimension(ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_DEFAULT_SIZE))
            }
            if (TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mDialogParams.confirmContent = ResourceUtils.getString(contextDialog, "r1_sdk_confirm")
            }
            if (TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mDialogParams.cancelContent = ResourceUtils.getString(contextDialog, "g1_sdk_cancel_text")
            }
            // If both an icon resource and a drawable are set, the drawable is applied second and
            // wins.
            if (mDialogParams.iconResId != 0 || mDialogParams.iconDrawable != null) {
                if (mDialogParams.iconResId != 0) {
                    mIconView.setImageResource(mDialogParams.iconResId)
                }
                if (mDialogParams.iconDrawable != null) {
                    mIconView.setImageDrawable(mDialogParams.iconDrawable)
                }
                mIconView.setVisibility(View.VISIBLE)
                // The cast requires the message text's layout params to be FrameLayout params. If
                // they are not, the catch below dismisses the dialog.
                val params = mContentText.layoutParams as FrameLayout.LayoutParams
                params.topMargin = contextDialog.resources.getDimension(ResourceUtils.getDimenId(contextDialog, DIALOG_CONTENT_MARGIN_TOP)).toInt()
                mContentText.setLayoutParams(params)
            }
            if (mDialogParams.showCloseBtn) {
                mCloseView.setVisibility(View.VISIBLE)
                // The close icon dismisses before notifying, so the listener runs after the dialog
                // is already closing.
                mCloseView.setOnClickListener(View.OnClickListener {
                    dismiss()
                    if (mDialogParams.closeListener != null) {
                        mDialogParams.closeListener!!.onClose()
                    }
                })
            }
            mTitleText.setText(mDialogParams.titleContent)
            // An empty title hides the view. Bold is only ever turned on here and is never reset
            // to normal.
            mTitleText.setVisibility(if (TextUtils.isEmpty(mDialogParams.titleContent)) View.GONE else View.VISIBLE)
            mTitleText.setTextColor(mDialogParams.titleColor)
            if (mDialogParams.titleBold) {
                mTitleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
            mContentText.setText(mDialogParams.messageContent)
            mContentText.setVisibility(if (TextUtils.isEmpty(mDialogParams.messageContent)) View.GONE else View.VISIBLE)
            mContentText.setTextColor(mDialogParams.messageColor)
            // messageSize is either the caller's pixel value or getDimension's result, which is
            // also in pixels.
            mContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogParams.messageSize)
            if (mDialogParams.messageLineSpacing != 0f) {
                // The value is extra spacing in pixels with a multiplier of 1; 0 keeps the
                // layout's own spacing.
                mContentText.setLineSpacing(mDialogParams.messageLineSpacing, 1f)
            }
            // Any gravity other than these three leaves the layout's gravity unchanged.
            if (mDialogParams.messageGravity === DialogParams.TextGravity.CENTER) {
                mContentText.setGravity(Gravity.CENTER)
            } else if (mDialogParams.messageGravity === DialogParams.TextGravity.START) {
                mContentText.setGravity(Gravity.START)
            } else if (mDialogParams.messageGravity === DialogParams.TextGravity.END) {
                mContentText.setGravity(Gravity.END)
            }
            if (!TextUtils.isEmpty(mDialogParams.confirmContent)) {
                mConfirmBtn.setText(mDialogParams.confirmContent)
            }
            // Neither button dismisses the dialog; the confirm and cancel listeners must do that
            // if it should close.
            mConfirmBtn.setOnClickListener(View.OnClickListener {
                if (mDialogParams.confirmListener != null) {
                    mDialogParams.confirmListener!!.onConfirm()
                }
            })
            // Set after setOnClickListener because that call makes the button clickable again; in
            // the reverse order a false value would be lost.
            mConfirmBtn.isClickable = mDialogParams.confirmBtnClickable
            if (!TextUtils.isEmpty(mDialogParams.cancelContent)) {
                mCancelBtn.setText(mDialogParams.cancelContent)
            }
            mCancelBtn.setOnClickListener(View.OnClickListener {
                if (mDialogParams.cancelListener != null) {
                    mDialogParams.cancelListener!!.onCancel()
                }
            })
            // Any style other than BOTH or ONLY_CONFIRM shows only the cancel button.
            if (mDialogParams.buttonStyle === DialogParams.ButtonStyle.BOTH) {
                mConfirmBtn.setVisibility(View.VISIBLE)
                mCancelBtn.setVisibility(View.VISIBLE)
            } else if (mDialogParams.buttonStyle === DialogParams.ButtonStyle.ONLY_CONFIRM) {
                mConfirmBtn.setVisibility(View.VISIBLE)
                mCancelBtn.setVisibility(View.GONE)
            } else {
                mConfirmBtn.setVisibility(View.GONE)
                mCancelBtn.setVisibility(View.VISIBLE)
            }
            // Clearing the container first lets a second show re-add the same custom view, which
            // would otherwise still have this container as parent and make addView throw.
            if (mDialogParams.customContentView != null) {
                mContentLayout.setVisibility(View.GONE)
                mCustomView.setVisibility(View.VISIBLE)
                (mCustomView as ViewGroup).removeAllViews()
                (mCustomView as ViewGroup).addView(mDialogParams.customContentView)
            }
        } catch (e: Exception) {
            // Any failure while binding closes the dialog rather than leaving it half-filled.
            e.printStackTrace()
            dismiss()
        }
    }


}
