package com.alrolio.nativecomponents.scaleview.gestures.transformers

import android.view.View
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.OnDismissListener
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

/**
 * Applies the gestures to a view.
 */
interface ViewTransformer {
    val view: View?

    fun onScaleBegin(pivotX: Float, pivotY: Float)

    /**
     * scale is relative to the scale at onScaleBegin.
     */
    fun onScaleChanged(scale: Float, focusX: Float, focusY: Float)

    fun onScaleEnd(animationListener: AnimationListener)

    /**
     * dx and dy are the finger's movement since the last call.
     */
    fun onScroll(dx: Float, dy: Float): Boolean

    fun onScrollEnd(animationListener: AnimationListener)

    fun onFlingEnd(animationListener: AnimationListener)

    fun reset(animationListener: AnimationListener)

    fun zoom(animationListener: AnimationListener)

    fun dismiss(direction: ScrollDirection?, onDismissListener: OnDismissListener)

    fun isScaled(): Boolean

    fun isAnimating(): Boolean
}
