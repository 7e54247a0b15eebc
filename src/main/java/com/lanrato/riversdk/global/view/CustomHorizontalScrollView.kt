/*
 * Wraps HorizontalScrollView so that finger scrolling stays off until setNeedScroll(true), and
 * mirrors its scroll helpers for RTL layouts. canScrollToRevealMore checks the direction that
 * leads away from the reading start: positive for LTR, negative for RTL. fullScrollByArrowAction
 * uses that check to pick which edge to jump to, and onScrollChanged reports it to
 * onScrollChangeListener after every scroll change. scrollToReadingStart sets the first child's
 * position directly.
 */
package com.lanrato.riversdk.global.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView : HorizontalScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context, attrs, defStyle)

    /**
     * Starts false, so both touch overrides return false until setNeedScroll(true); scrollTo and
     * fullScroll calls still move the content.
     */
    private var scrollable = false


    // 适配 RTL：当布局方向是 RTL 时，canScrollToRevealMore 会反转；scrollToReadingStart 会把内容视口滚到阅读起点侧（最右侧）。
    private fun isRtlLayout(): Boolean =
        layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** 沿「阅读起点 → 次后续」方向是否还有可滚空间（RTL 时用反向 canScrollHorizontally）。 */
    fun canScrollToRevealMore(): Boolean {
        return if (isRtlLayout()) {
            canScrollHorizontally(-1)
        } else {
            canScrollHorizontally(1)
        }
    }

    /**
     * 点 Arrow 时：还可继续滚动则 LTR 全滚到最右（66）、RTL 全滚到最左（17）；否则反向全滚回去。
     * 勿与 [scrollToReadingStart] 混用——后者是 scrollTo 到阅读起点，与 fullScroll 的「全向滚一次」不同。
     */
    fun fullScrollByArrowAction() {
        if (canScrollToRevealMore()) {
            fullScroll(if (isRtlLayout()) FOCUS_LEFT else FOCUS_RIGHT)
        } else {
            fullScroll(if (isRtlLayout()) FOCUS_RIGHT else FOCUS_LEFT)
        }
    }


    /**
     * 让水平滚动在「可读起点」开始展示：LTR 贴左缘；RTL 贴右端。
     */
    fun scrollToReadingStart() {
        val child = getChildAt(0) ?: return
        if (isRtlLayout()) {
            // The right end is the child width minus the view width, e.g. 1200 - 400 = 800; a
            // child narrower than the view gives a negative value, which is clamped to 0.
            scrollTo((child.width - width).coerceAtLeast(0), 0)
        } else {
            scrollTo(0, 0)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangeListener?.invoke(canScrollToRevealMore())

    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }

    var onScrollChangeListener: ((Boolean) -> Unit)? = null

    fun setNeedScroll(needScroll: Boolean) {
        scrollable = needScroll
    }

}
