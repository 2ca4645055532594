/*
 * Sets a view's background to a color interpolated between a stored start color and transparent,
 * using the fraction passed to setValue.
 */
package com.alrolio.nativecomponents.scaleview

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.view.View

import com.alrolio.utilities.ViewUtils

class DismissColorAnimator(private val view: View) {
    private val evaluator = ArgbEvaluator()
    private var endScrollY: Float = 0f
    private var dy: Float = 0f
    private var startColor: Int = 0

    init {
        getColorEvaluatorEndValue(view)
    }

    private fun getColorEvaluatorEndValue(view: View) {
        ViewUtils.runOnPreDraw(view) {
            val parent = view.parent as View
            // This is half the vertical space the parent has beyond the view. For example, a
            // parent of 1000 and a view of 600 give 200.
            endScrollY = (parent.height - view.height) / 2f
        }
    }

    /**
     * Call this before setValue so that the interpolation starts from the given color.
     */
    fun setStartValues(dy: Float, startColor: Int) {
        this.dy = dy
        this.startColor = startColor
    }

    fun setValue(value: Float) {
        val colorValue = evaluator.evaluate(value, startColor, Color.TRANSPARENT) as Int
        view.setBackgroundColor(colorValue)
    }
}
