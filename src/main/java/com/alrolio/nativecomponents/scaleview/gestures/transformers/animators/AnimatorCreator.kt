/*
 * Builds one 250 ms ObjectAnimator that drives ScaleView's setMatrixTransform from 0 to 1, found
 * through the property name "matrixTransform". When neither end is scaled, each frame also reports
 * the interpolated vertical offset to the scroll listener. When the animation ends, the target
 * type is set on the hierarchy and then the listener is told.
 */
package com.alrolio.nativecomponents.scaleview.gestures.transformers.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.OnVerticalScrollListener
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.SaneScaleType

/**
 * Animates the hierarchy's interpolating scale type from one scale type to the other, through
 * ScaleView's matrixTransform, and installs the target type at the end.
 */
class AnimatorCreator(private val parent: ScaleView?,
                      private val from: SaneScaleType,
                      private val to: SaneScaleType,
                      private val verticalScrollListener: OnVerticalScrollListener,
                      private val listener: AnimationListener,
                      private val hierarchy: GenericDraweeHierarchy?) {

    fun create(): Animator {
        // The property name resolves to ScaleView.setMatrixTransform, so renaming that method
        // stops the animation.
        val animator = ObjectAnimator.ofFloat(parent, "matrixTransform", 0f, 1f)
        animator.duration = DURATION
        animator.interpolator = FastOutSlowInInterpolator()
        // Only an unscaled image's vertical offset drives the background.
        if (!from.isScaled && !to.isScaled) {
            animator.addUpdateListener {
                val value = it.animatedValue as Float
                // Linear blend of the two offsets: going from 0 to 400, a value of 0.25 reports
                // 100.
                verticalScrollListener.onVerticalScroll(from.scrollY + (to.scrollY - from.scrollY) * value)
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The target is installed before the listener runs, so its invalidate draws the
                // new type. A null hierarchy skips the install but still notifies.
                hierarchy?.setActualImageScaleType(to)
                listener.onAnimationEnd()
            }
        })
        return animator
    }

    companion object {
        const val DURATION = 250L
    }
}
