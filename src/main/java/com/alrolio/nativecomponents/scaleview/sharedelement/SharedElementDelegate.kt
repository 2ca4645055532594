/*
 * Starts a shared element transition from a source image, found by its React tag, to a target
 * image inside a ScaleView, and cancels it when the view leaves the window. fromImageTag must be
 * set before show is called. A negative tag makes show report onError instead of animating. Only
 * the latest Transition is kept. Cancelling it makes the image with the given tag visible again,
 * but only if the animation was still running.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

import android.view.View
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.ReactViewHelper
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.nativecomponents.scaleview.Task

class SharedElementDelegate(private val uiManagerModule: UIManagerModule) {

    var fromImageTag: Int = 0
    private var transition: Transition? = null

    fun onDetachedFromWindow(imageTag: Int) {
        transition?.cancel {
            ReactViewHelper(uiManagerModule).performOnView(imageTag, SimpleTransitionResult(), ReactImageView::class.java, object : Task<ReactImageView>() {
                override fun run(image: ReactImageView) {
                    image.visibility = View.VISIBLE
                }
            })

        }
    }

    fun show(image: ReactImageView, listener: TransitionListener) {
        if (canShowWithSharedElementTransition()) showWithTransition(image, listener)
        else listener.onError()
    }

    private fun canShowWithSharedElementTransition(): Boolean = fromImageTag >= 0

    private fun showWithTransition(image: ReactImageView, listener: TransitionListener) {
        ReactViewHelper(uiManagerModule).performOnView(fromImageTag, listener, ReactImageView::class.java, object:Task<ReactImageView>(){
            override fun run(fromImage: ReactImageView) {
                // Throws if the target image's parent is not a ScaleView.
                transition = Transition(image.parent as ScaleView, fromImage, image)
                transition!!.start(listener)
            }
        })
    }

    interface TransitionListener {
        fun onShowTransitionEnd()

        fun onError()
    }
}
