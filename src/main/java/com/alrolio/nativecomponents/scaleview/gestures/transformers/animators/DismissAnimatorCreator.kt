package com.alrolio.nativecomponents.scaleview.gestures.transformers.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import com.alrolio.nativecomponents.scaleview.OnDismissListener
import com.alrolio.nativecomponents.scaleview.ScaleView

/**
 * Moves the image out along the hierarchy's interpolating scale type while ScaleView's background
 * fades out; the listener hears of the dismiss at the end.
 */
class DismissAnimatorCreator(private val parent: ScaleView?, private val onDismissListener: OnDismissListener) {

    fun create(): Animator {
        val animator = ObjectAnimator.ofFloat(parent, "dismissTransform", 0f, 1f)
        animator.duration = AnimatorCreator.DURATION
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                parent?.onDismissStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                onDismissListener.onDismiss()
            }
        })
        return animator
    }
}
