/*
 * Draws a loading spinner of 8 dots on a ring, each dot brighter and larger than the one before
 * it. An infinite one-second ValueAnimator, started on attach and stopped on detach, updates only
 * rotateAngle and requests a redraw. onDraw rotates the whole canvas by that angle, so the ring
 * turns in whole-dot steps instead of spinning smoothly.
 */
package com.lanrato.riversdk.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

class DotLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {

        /** 分割点数 */
        private const val DOT_COUNT = 8

        /** 点大小相对于圆大小的缩放比例 最小值 */
        private const val MIN_DOT_SIZE_RATIO = 0.4F

        /** 点大小相对于圆大小的缩放比例 最大值 */
        private const val DOT_SIZE_RANGE = 0.6F

        private const val MIN_ALPHA = 50
        private const val ALPHA_RANGE = 205 // 255 - MIN_ALPHA

        /** 最大点的大小相对于View大小的比例 */
        private const val MAX_DOT_RADIUS_RATIO = 0.22F

        /** 圆点分布圆的大小相对于View大小的比例 */
        private const val CIRCLE_RADIUS_RATIO = 0.75F

        private const val ANIMATION_DURATION = 1000L
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * 360 / 8 gives 45 degrees between neighbouring dots.
     */
    private val angleStep = 360f / DOT_COUNT// 每点角度
    private var rotateAngle = 0f// 当前旋转角度

    private var animator: ValueAnimator? = null

    private fun startAnimation() {
        // The guard keeps a second animator from being created while one is running.
        if (animator?.isRunning == true) return

        animator = ValueAnimator.ofFloat(0F, 360f).apply {
            duration = ANIMATION_DURATION // 一圈 1s
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue
                if (value is Float) {
                    // 得到步进旋转角度
                    rotateAngle = (value / angleStep).toInt() * angleStep
                    postInvalidateOnAnimation()
                }
            }
            start()
        }
    }

    private fun stopAnimation() {
        animator?.apply {
            // Listeners are removed first so a cancelled animator stops changing rotateAngle, and
            // nulling it lets startAnimation build a fresh one on the next attach.
            removeAllUpdateListeners()
            cancel()
        }
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = width / 2f
        val cy = height / 2f
        // For a 200 x 100 view, cx = 100 and cy = 50, so the ring radius is 50 * 0.75 = 37.5 and
        // the largest dot radius is 50 * 0.22 = 11.
        val circleRadius = minOf(cx, cy) * CIRCLE_RADIUS_RATIO   // 圆点分布的圆半径
        val dotRadiusMax = minOf(cx, cy) * MAX_DOT_RADIUS_RATIO    // 最大点的大小

        // 旋转画布
        canvas.save()
        // Rotating about the center moves every dot together, and the save and restore pair keeps
        // the rotation from affecting later drawing.
        canvas.rotate(rotateAngle, cx, cy)

        for (i in 0 until DOT_COUNT) {
            val percent = i / DOT_COUNT.toFloat()
            // i = 0 gets alpha 50, and i = 7 gets 50 + 205 * 0.875 = 229.375, which truncates to
            // 229, so 255 is never reached.
            paint.alpha = (MIN_ALPHA + ALPHA_RANGE * percent).toInt()

            // i = 0 sits at the 3 o'clock position, and i grows clockwise on screen because y
            // points down.
            val angle = 2 * Math.PI * i / DOT_COUNT
            val draftCircleX = cx + cos(angle).toFloat() * circleRadius
            val draftCircleY = cy + sin(angle).toFloat() * circleRadius
            // Dot radius runs from 0.4 of the maximum at i = 0 to 0.925 of it at i = 7; with a
            // maximum of 11, that is 4.4 to 10.175.
            val dotRadius = dotRadiusMax * (MIN_DOT_SIZE_RATIO + DOT_SIZE_RANGE * percent)

            canvas.drawCircle(draftCircleX, draftCircleY, dotRadius, paint)
        }

        canvas.restore()
    }
}
