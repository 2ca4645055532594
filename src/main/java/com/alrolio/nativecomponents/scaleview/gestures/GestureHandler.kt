/*
 * Turns raw touch events into scale, tap, scroll and fling callbacks on a GestureListener and a
 * ScaleGestureListener, which share the ViewTransformer given to setViewTransformer. Each event
 * goes first to the scale detector and then to the gesture detector. A shared GestureTracker
 * records what the current gesture has been, so that scrolling can be refused after a scale and
 * end callbacks can fire when the finger lifts. The tracker is cleared on each single-pointer
 * ACTION_DOWN.
 */
package com.alrolio.nativecomponents.scaleview.gestures

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration

import androidx.core.view.GestureDetectorCompat

import com.alrolio.nativecomponents.scaleview.OnDismissListener
import com.alrolio.nativecomponents.scaleview.gestures.listeners.GestureListener
import com.alrolio.nativecomponents.scaleview.gestures.listeners.GestureTracker
import com.alrolio.nativecomponents.scaleview.gestures.listeners.ScaleGestureListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.ViewTransformer

class GestureHandler(context: Context, onDismissListener: OnDismissListener) {

    private val gestureListener = GestureListener(onDismissListener)
    private val scaleGestureListener: ScaleGestureListener
    private val gestureTracker = GestureTracker()

    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetectorCompat

    /**
     * Both thresholds come from ViewConfiguration and are scaled for the device's screen density.
     */
    private val minFlingVelocity: Int
    private val touchSlop: Int

    init {

        scaleGestureListener = ScaleGestureListener(gestureTracker)
        scaleDetector = ScaleGestureDetector(context, scaleGestureListener)
        gestureDetector = createGestureDetector(context)

        val vc = ViewConfiguration.get(context)
        minFlingVelocity = vc.scaledMinimumFlingVelocity
        touchSlop = vc.scaledTouchSlop
    }

    fun setViewTransformer(viewTransformer: ViewTransformer?) {
        scaleGestureListener.setViewTransformer(viewTransformer)
        gestureListener.setViewTransformer(viewTransformer)
    }

    /**
     * The detectors run before the up and down checks, so the tracker already reflects this event
     * when the end callbacks are decided.
     */
    fun handle(event: MotionEvent) {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        if (isTouchUp(event)) {
            if (gestureTracker.isLastGestureScroll) {
                gestureListener.onScrollEnd()
            }

            if (gestureTracker.isLastGestureFling) {
                gestureListener.onFlingEnd()
            }
        }

        // A new gesture starts here, so the tracker is reset only after the detectors have
        // processed the down event.
        if (isTouchDown(event)) {
            gestureTracker.clear()
        }
    }

    private fun createGestureDetector(context: Context): GestureDetectorCompat {
        return GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                return gestureListener.onSingleTapUp(event)
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                gestureTracker.onSingleTapConfirmed()
                return gestureListener.onSingleTapConfirmed(event)
            }

            override fun onDoubleTap(event: MotionEvent): Boolean {
                return gestureListener.onDoubleTap(event)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null) {
                    return false
                }

                // Scrolls with more than one finger, or scrolls after a scale in the same gesture,
                // are ignored and not recorded in the tracker.
                if (e2.pointerCount > 1 || gestureTracker.isLastGestureScale) {
                    return false
                }

                gestureTracker.onScroll()
                return gestureListener.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null) {
                    return false
                }

                // The fling is recorded before it is validated, so onFlingEnd still runs on lift
                // for a fling that isValidFling rejects.
                gestureTracker.onFling()
                return isValidFling(e1, e2, velocityY) && gestureListener.onFling(e1, e2, velocityX, velocityY)
            }

            // A fling counts only when the finger moved vertically by at least touchSlop and the
            // vertical speed reaches minFlingVelocity. For example, with a touchSlop of 16, a 10
            // px drag is rejected however fast it is.
            private fun isValidFling(e1: MotionEvent?, e2: MotionEvent?, velocityY: Float): Boolean {
                return e1 != null && e2 != null &&
                        Math.abs(e2.y - e1.y) >= touchSlop &&
                        Math.abs(velocityY) >= minFlingVelocity
            }
        })
    }

    private fun isTouchDown(event: MotionEvent): Boolean {
        return event.actionMasked == MotionEvent.ACTION_DOWN && event.pointerCount == 1
    }

    private fun isTouchUp(event: MotionEvent): Boolean {
        return event.actionMasked == MotionEvent.ACTION_UP
    }
}
