/*
 * Bridges the ScaleGestureDetector to the ViewTransformer and marks every pinch step in the shared
 * GestureTracker. Without a transformer, the tracker and the running scale are still updated.
 */
package com.alrolio.nativecomponents.scaleview.gestures.listeners

import android.view.ScaleGestureDetector
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.ViewTransformer

/**
 * Pinches: the scale factor is summed up over the gesture and handed to the transformer.
 */
class ScaleGestureListener(private val gestureTracker: GestureTracker) :
    ScaleGestureDetector.SimpleOnScaleGestureListener(), AnimationListener {

    private var viewTransformer: ViewTransformer? = null
    private var scale = 1f

    fun setViewTransformer(viewTransformer: ViewTransformer?) {
        this.viewTransformer = viewTransformer
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        gestureTracker.onScale()
        // Each pinch starts again from 1, so the value passed on is relative to the scale at
        // onScaleBegin.
        scale = 1f
        viewTransformer?.onScaleBegin(detector.focusX, detector.focusY)
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        gestureTracker.onScale()
        // The detector's factor covers one event only, so multiplying gives the pinch total: 1.1
        // then 1.2 gives 1.32.
        scale *= detector.scaleFactor
        viewTransformer?.onScaleChanged(scale, detector.focusX, detector.focusY)
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // The transformer gets this listener so it can report back through onAnimationEnd, which
        // invalidates the view.
        viewTransformer?.onScaleEnd(this)
    }

    override fun onAnimationEnd() {
        viewTransformer?.view?.invalidate()
    }
}
