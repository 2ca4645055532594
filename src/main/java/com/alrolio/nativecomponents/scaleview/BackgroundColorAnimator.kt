/*
 * Fades a view's background from startColor toward fully transparent as an image is dragged
 * vertically. The drag distance that gives full transparency comes from the view's height, read
 * through ViewUtils.runOnPreDraw. The last color applied is kept so that getCurrentColor can
 * report it.
 */
package com.alrolio.nativecomponents.scaleview

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.view.View

import com.alrolio.utilities.ViewUtils

import kotlin.math.abs
import kotlin.math.min

class BackgroundColorAnimator(private val view: View, private val startColor: Int) {
    private val evaluator = ArgbEvaluator()
    private var endScrollY: Float = 0f
    fun getCurrentColor() : Int {
        return currentColor
    }

    private var currentColor: Int = 0

    init {
        getColorEvaluatorEndValue(view)
    }

    private fun getColorEvaluatorEndValue(view: View) {
        ViewUtils.runOnPreDraw(view) { endScrollY = 1f * view.height * THRESHOLD / 2 }
    }

    fun onImageDyChanged(imageDy: Float) {
        // The fraction is the drag size divided by endScrollY, capped at 1. For a height of 800,
        // endScrollY is 400, so an imageDy of -200 gives 0.5, halfway to transparent.
        setFraction(min(1f, abs(imageDy) / endScrollY))
    }

    fun setFraction(fraction: Float) {
        val value = evaluator.evaluate(fraction, startColor, Color.TRANSPARENT) as Int
        currentColor = value
        view.setBackgroundColor(value)
    }

    companion object {
        private const val THRESHOLD = 1f
    }
}
