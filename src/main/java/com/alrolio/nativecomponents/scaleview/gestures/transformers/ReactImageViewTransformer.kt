/*
 * Turns scale, scroll, fling and tap gestures on a ReactImageView into changes of the hierarchy's
 * actual image scale type, which is the only state the class keeps between calls. While idle the
 * hierarchy holds a SaneScaleType. Gesture callbacks replace it with one made by ScaleTypeFactory
 * from the current type, and the end-of-gesture callbacks decide whether to reset it, align it or
 * leave it. A transition installs an InterpolatingScaleType between the old and target types and
 * then starts an animator. isAnimating tests for that installed type, so every overridden callback
 * except isScaled and view ignores input while it stays in place.
 */
package com.alrolio.nativecomponents.scaleview.gestures.transformers

import android.view.View
import com.facebook.drawee.drawable.ScalingUtils.InterpolatingScaleType
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.OnDismissListener
import com.alrolio.nativecomponents.scaleview.OnVerticalScrollListener
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.SaneScaleType
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleTypeFactory
import com.alrolio.nativecomponents.scaleview.gestures.transformers.animators.AnimatorCreator
import com.alrolio.nativecomponents.scaleview.gestures.transformers.animators.DismissAnimatorCreator
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

class ReactImageViewTransformer(private val image: ReactImageView?, private val verticalScrollListener: OnVerticalScrollListener) : ViewTransformer {

    /**
     * Null unless the image's parent is a ScaleView; it is passed to the animator creators.
     */
    private val parent: ScaleView? = image?.parent as? ScaleView
    private val hierarchy: GenericDraweeHierarchy? = image?.hierarchy

    override val view: View? get() = image

    override fun onScaleChanged(scale: Float, focusX: Float, focusY: Float) {
        if (!isAnimating()) {
            val scaleType = ScaleTypeFactory.create(getScaleType())
            scaleType.setScale(scale, focusX, focusY)
            hierarchy?.setActualImageScaleType(scaleType)
        }
    }

    override fun onScroll(dx: Float, dy: Float): Boolean {
        if (isAnimating()) {
            return false
        }

        val scaleType = getScaleType()
        // Horizontal movement only applies while the image is scaled
        val horizontalScroll = if (scaleType?.isScaled == true) dx else 0f
        val newScaleType = ScaleTypeFactory.create(scaleType)
        newScaleType.translate(horizontalScroll, dy)
        hierarchy?.setActualImageScaleType(newScaleType)

        // Only an unscaled image moved purely vertically reports scrollY to the listener. A
        // horizontal offset or a zoom keeps the drag local to the image.
        if (horizontalScroll == 0f && !newScaleType.isScaled) {
            verticalScrollListener.onVerticalScroll(newScaleType.scrollY)
        }

        // Returns false only while an animation is running.
        return true
    }

    override fun reset(animationListener: AnimationListener) {
        if (isAnimating()) {
            return
        }

        val oldScale = getScaleType()
        // The target is the starting scale type put back in its reset state. When either side is
        // null, nothing is animated.
        val newScale =  oldScale?.initialScaleType?.apply { reset() }
        if (oldScale != null && newScale != null) {
            // Installing the interpolating type before starting the animator makes isAnimating
            // true at once, so any gesture arriving in between is ignored.
            hierarchy?.setActualImageScaleType(InterpolatingScaleType(oldScale, newScale))
            AnimatorCreator(parent, oldScale, newScale, verticalScrollListener, animationListener, hierarchy).create().start()
        }
    }

    override fun dismiss(direction: ScrollDirection?, onDismissListener: OnDismissListener) {
        if (isAnimating()) {
            return
        }

        val oldScale = getScaleType()
        // Unlike reset, the dismiss animator gets only the parent and the listener, not the two
        // scale types.
        val newScale = ScaleTypeFactory.create(oldScale).setDismissing(direction)
        if (oldScale != null) {
            hierarchy?.setActualImageScaleType(InterpolatingScaleType(oldScale, newScale))
            DismissAnimatorCreator(parent, onDismissListener).create().start()
        }
    }

    override fun onScaleBegin(pivotX: Float, pivotY: Float) {
        if (!isAnimating()) {
            val scaleType = getScaleType()
            scaleType?.onScaleBegin(pivotX, pivotY)
        }
    }

    override fun onScaleEnd(animationListener: AnimationListener) {
        if (isAnimating()) {
            return
        }

        getScaleType()?.onScaleEnd()

        // The scale type is read again after onScaleEnd. If it has shrunk below its start it snaps
        // back; if it is zoomed in it is aligned; otherwise it is left as it is.
        if (getScaleType()?.isScaledDown == true) {
            reset(animationListener)
        } else if (getScaleType()?.isScaled == true) {
            align(animationListener)
        }
    }

    override fun onScrollEnd(animationListener: AnimationListener) {
        if (isAnimating()) {
            return
        }

        // A type that reports not scaled is reset too, so an unzoomed image that was dragged
        // springs back. When there is no scale type, neither branch runs.
        if (getScaleType()?.isScaledDown == true
                || getScaleType()?.isScaled == false) {

            reset(animationListener)
        } else if (getScaleType()?.isScaled == true) {
            align(animationListener)
        }
    }

    override fun onFlingEnd(animationListener: AnimationListener) {
        if (isAnimating()) {
            return
        }

        // A missing scale type counts as unscaled, but reset then finds nothing to animate.
        val scaled = getScaleType()?.isScaled ?: false

        if (scaled && getScaleType()?.isNotAligned == true) {
            align(animationListener)
        }

        if (!scaled) {
            reset(animationListener)
        }
    }

    override fun zoom(animationListener: AnimationListener) {
        if (isAnimating()) {
            return
        }

        val oldScaleType = getScaleType()
        // Toggles the zoom: a zoomed image goes back to its initial type, and an unzoomed one goes
        // to the zoomed type. Either target is reset before animating.
        val newScaleType = if (oldScaleType?.isScaled == true) {
            oldScaleType.initialScaleType
        } else {
            oldScaleType?.zoomedScaleType
        }

        newScaleType?.reset()

        if (oldScaleType != null && newScaleType != null) {
            hierarchy?.setActualImageScaleType(InterpolatingScaleType(oldScaleType, newScaleType))
            AnimatorCreator(parent, oldScaleType, newScaleType, verticalScrollListener, animationListener, hierarchy).create().start()
        }
    }

    override fun isScaled(): Boolean = getScaleType()?.isScaled ?: false

    /**
     * True whenever the hierarchy holds an InterpolatingScaleType, such as those installed by
     * reset, dismiss, zoom and align.
     */
    override fun isAnimating(): Boolean = hierarchy?.actualImageScaleType is InterpolatingScaleType

    private fun align(listener: AnimationListener) {
        val oldValue = getScaleType()
        // The target is the aligned form of the current type; when it is null nothing moves.
        val newValue = oldValue?.alignedScaleType

        if (oldValue != null && newValue != null) {
            hierarchy?.setActualImageScaleType(InterpolatingScaleType(oldValue, newValue))
            AnimatorCreator(parent, oldValue, newValue, verticalScrollListener, listener, hierarchy).create().start()
        }
    }

    /**
     * The cast expects the hierarchy to hold a SaneScaleType or null.
     */
    private fun getScaleType(): SaneScaleType? = hierarchy?.actualImageScaleType as SaneScaleType?
}
