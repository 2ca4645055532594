/*
 * Every touch goes to a GestureHandler built with this view, which also serves as its dismiss and
 * vertical-scroll listener, and ScaleViewInitializer prepares the image when it is added.
 * Animators call back setMatrixTransform, or setDismissTransform during a dismissal, to move the
 * image's interpolating scale type. Vertical offsets reported through onVerticalScroll feed the
 * BackgroundColorAnimator. A dismissal first takes the current offset and background colour as its
 * start values through onDismissStart, and onDismiss sends dismissEvent to JS.
 */
package com.alrolio.nativecomponents.scaleview

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.facebook.drawee.drawable.ScalingUtils.InterpolatingScaleType
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.gestures.GestureHandler
import com.alrolio.nativecomponents.scaleview.react.EventEmitter
import com.alrolio.nativecomponents.scaleview.sharedelement.SharedElementDelegate
import com.alrolio.nativecomponents.scaleview.sharedelement.SimpleTransitionResult

/**
 * Holds one ReactImageView that can be pinched, dragged, double tapped and flung away. The image
 * opens with a shared-element transition from the image of fromImageTag.
 */
class ScaleView(context: ReactContext) : FrameLayout(context), OnDismissListener, OnVerticalScrollListener {

    private val gestureHandler = GestureHandler(context, this)
    private val initializer = ScaleViewInitializer(gestureHandler, this)
    /**
     * The !! throws if the React context has no UIManagerModule.
     */
    private val sharedElementDelegate = SharedElementDelegate(context.getNativeModule(UIManagerModule::class.java)!!)
    private val eventEmitter = EventEmitter(context)
    private val backgroundColorAnimator: BackgroundColorAnimator
    private val dismissColorAnimator: DismissColorAnimator
    private var image: ReactImageView? = null
    /**
     * Last offset reported through onVerticalScroll; 0 until the first report.
     */
    private var imageDy = 0f

    /**
     * The JS event sent when the image has been flung away.
     */
    var dismissEvent: String? = null

    /**
     * Reads and writes through to the shared-element delegate, and the same tag is handed back on
     * detach.
     */
    var fromImageTag: Int
        get() = sharedElementDelegate.fromImageTag
        set(value) {
            sharedElementDelegate.fromImageTag = value
        }

    /**
     * The background and the BackgroundColorAnimator start from the same BACKGROUND_COLOR.
     */
    init {
        setBackgroundColor(BACKGROUND_COLOR)
        backgroundColorAnimator = BackgroundColorAnimator(this, BACKGROUND_COLOR)
        dismissColorAnimator = DismissColorAnimator(this)
    }

    /**
     * Only a ReactImageView child becomes the image; it is initialised before the delegate shows
     * it, and other children are left alone.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is ReactImageView) {
            image = child
            initializer.init(child)
            sharedElementDelegate.show(child, SimpleTransitionResult())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sharedElementDelegate.onDetachedFromWindow(fromImageTag)
    }

    /**
     * Intercepting every event keeps touches from child views, so all gestures reach the
     * GestureHandler.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = true

    /**
     * Returns true whether or not the handler used the event, so the rest of the touch sequence
     * keeps arriving here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureHandler.handle(event)
        return true
    }

    /**
     * Called by the animators with values from 0 to 1: moves the image's interpolating scale type.
     */
    fun setMatrixTransform(value: Float) {
        // Does nothing until an image child exists, and the cast below skips any scale type that
        // is not interpolating.
        val image = image ?: return
        (image.hierarchy?.actualImageScaleType as? InterpolatingScaleType)?.let {
            it.value = value
            image.invalidate()
        }
    }

    /**
     * The dismiss colour animation starts from the image's last offset and the colour currently
     * shown.
     */
    fun onDismissStart() {
        dismissColorAnimator.setStartValues(imageDy, backgroundColorAnimator.getCurrentColor())
    }

    /**
     * One animated fraction moves both the image and the dismiss colour.
     */
    fun setDismissTransform(value: Float) {
        setMatrixTransform(value)
        dismissColorAnimator.setValue(value)
    }

    /**
     * The offset is kept for onDismissStart and also moves the background colour.
     */
    override fun onVerticalScroll(dy: Float) {
        imageDy = dy
        backgroundColorAnimator.onImageDyChanged(dy)
    }

    override fun onDismiss() {
        eventEmitter.emitDismissEvent(dismissEvent)
    }

    companion object {
        private const val BACKGROUND_COLOR = Color.BLACK
    }
}
