/*
 * Animates a target ReactImageView from where and how a source image is drawn to its own layout.
 * The constructor captures both screen positions and the target's scale type, so it must be built
 * after both views are laid out. start plays a 1 ms step that keeps the target's image alpha at 0.
 * It then runs an interpolated scale type, a clip bounds change and translations back to zero, all
 * at once. When that set starts, the source is hidden. When it ends, the source is shown again,
 * the saved scale type is restored and the listener is notified.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.Rect
import android.util.Property
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.utilities.ViewUtils

class Transition(private val parent: ScaleView, private val from: ReactImageView, private val to: ReactImageView) {

    private val original: ScalingUtils.ScaleType?
    private val fromLoc: Point
    private val toLoc: Point

    private val animator: AnimatorSet = AnimatorSet()

    init {
        // Saved so it can be put back after the animation, which swaps in an interpolating type.
        this.original = to.hierarchy?.actualImageScaleType
        this.fromLoc = ViewUtils.getLocationOnScreen(from)
        this.toLoc = ViewUtils.getLocationOnScreen(to)
    }

    fun start(listener: SharedElementDelegate.TransitionListener) {
        // createImageAnimators runs here, before anything plays, and already replaces the target's
        // scale type.
        animator.playSequentially(hackToPreventImageFlicker(), createImageAnimators(listener))
        animator.start()
    }

    fun cancel(onTransitionCancelled: Runnable) {
        // The callback runs only when the set is running; a finished or never-started transition
        // ignores cancel.
        if (animator.isRunning) {
            animator.cancel()
            onTransitionCancelled.run()
        }
    }

    /**
     * Holding imageAlpha at 0 for 1 ms keeps the target hidden until the main set's start listener
     * shows it.
     */
    private fun hackToPreventImageFlicker(): ObjectAnimator =
            ObjectAnimator.ofInt(to, "imageAlpha", 0, 0).setDuration(1)

    private fun createImageAnimators(listener: SharedElementDelegate.TransitionListener): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                createImageMatrixAnimator(),
                createImageClipBoundsAnimator(),
                createTranslationAnimator(to, View.TRANSLATION_X),
                createTranslationAnimator(to, View.TRANSLATION_Y)
        )
        animatorSet.interpolator = FastOutSlowInInterpolator()
        // Uses the platform's long animation duration for every animator in the set.
        animatorSet.duration = to.context.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                from.imageAlpha = 0
                to.imageAlpha = 255
            }

            override fun onAnimationEnd(animation: Animator) {
                from.imageAlpha = 255
                to.hierarchy.setActualImageScaleType(original)
                listener.onShowTransitionEnd()
            }
        })
        return animatorSet
    }

    private fun createImageClipBoundsAnimator(): Animator =
            ObjectAnimator.ofObject(to, "clipBounds", ClipBoundsEvaluator(), bounds(from), bounds(to))

    private fun createTranslationAnimator(view: ReactImageView, property: Property<View, Float>): ObjectAnimator =
            ObjectAnimator.ofFloat(view, property, calculateStartValue(property), 0f)

    /**
     * The start offset is the source screen coordinate minus the target's. For example, a source
     * at x=100 and a target at x=40 give 60, so the target first sits over the source and then
     * slides to 0.
     */
    private fun calculateStartValue(property: Property<View, Float>): Float {
        val fromCoord: Int
        val toCoord: Int
        if (property === View.TRANSLATION_X) {
            fromCoord = fromLoc.x
            toCoord = toLoc.x
        } else {
            fromCoord = fromLoc.y
            toCoord = toLoc.y
        }
        return (fromCoord - toCoord).toFloat()
    }

    private fun createImageMatrixAnimator(): ObjectAnimator {
        val fromScaleType = from.hierarchy.actualImageScaleType
        val toScaleType = to.hierarchy.actualImageScaleType
        // Both views must already have a scale type, or the !! throws. The interpolation also maps
        // between the two views' local bounds.
        val scaleType = ScalingUtils.InterpolatingScaleType(fromScaleType!!, toScaleType!!, bounds(from), bounds(to))
        to.hierarchy.setActualImageScaleType(scaleType)
        // Drives a setMatrixTransform setter on the parent by reflection, from 0 to 1.
        return ObjectAnimator.ofFloat(
                parent,
                "matrixTransform",
                *floatArrayOf(0f, 1f)
        )
    }

    /**
     * Local bounds starting at the origin, sized by the view's current width and height.
     */
    private fun bounds(view: ReactImageView) = Rect(0, 0, view.width, view.height)
}
