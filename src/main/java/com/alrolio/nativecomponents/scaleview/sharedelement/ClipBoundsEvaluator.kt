/*
 * Lets an animator tween a clip Rect by moving each of its four edges linearly, returning a new
 * Rect for every fraction.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

import android.animation.TypeEvaluator
import android.graphics.Rect

/**
 * Interpolates each edge of a clip rect.
 */
class ClipBoundsEvaluator : TypeEvaluator<Rect> {
    override fun evaluate(fraction: Float, startValue: Rect, endValue: Rect): Rect = Rect(
        lerp(fraction, startValue.left, endValue.left),
        lerp(fraction, startValue.top, endValue.top),
        lerp(fraction, startValue.right, endValue.right),
        lerp(fraction, startValue.bottom, endValue.bottom)
    )

    /**
     * toInt truncates toward zero: start 10, end 15, fraction 0.5 gives 12.5, so 12.
     */
    private fun lerp(fraction: Float, start: Int, end: Int): Int = (start + (end - start) * fraction).toInt()
}
