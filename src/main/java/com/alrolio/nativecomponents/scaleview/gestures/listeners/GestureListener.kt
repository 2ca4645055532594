package com.alrolio.nativecomponents.scaleview.gestures.listeners

import android.view.MotionEvent
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.OnDismissListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.ViewTransformer
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

/**
 * Drags, flings and taps: a drag moves the image, a fling on an unscaled image dismisses it and a
 * double tap toggles zoom.
 */
class GestureListener(private val onDismissListener: OnDismissListener) : AnimationListener {

    private var viewTransformer: ViewTransformer? = null

    fun setViewTransformer(viewTransformer: ViewTransformer?) {
        this.viewTransformer = viewTransformer
    }

    fun onSingleTapUp(event: MotionEvent): Boolean = false

    fun onSingleTapConfirmed(event: MotionEvent): Boolean = false

    fun onDoubleTap(event: MotionEvent): Boolean {
        val transformer = viewTransformer ?: return false
        transformer.zoom(this)
        return true
    }

    /**
     * The detector gives the distance as old minus new position; the image moves the other way.
     */
    fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean =
        viewTransformer?.onScroll(-distanceX, -distanceY) ?: false

    /**
     * A scaled image is panned by a fling, not dismissed.
     */
    fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val transformer = viewTransformer ?: return false
        if (transformer.isScaled()) return false
        transformer.dismiss(ScrollDirection.fromVelocity(velocityY), onDismissListener)
        return true
    }

    fun onScrollEnd() {
        viewTransformer?.onScrollEnd(this)
    }

    fun onFlingEnd() {
        viewTransformer?.onFlingEnd(this)
    }

    override fun onAnimationEnd() {
        viewTransformer?.view?.invalidate()
    }
}
