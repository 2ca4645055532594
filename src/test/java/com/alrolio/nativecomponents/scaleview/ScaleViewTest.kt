/*
 * Drives the zoomable image container under Robolectric with synthesized multi-touch events, then
 * checks the scale type left on the hosted image's drawee hierarchy and the container's
 * background. setUp builds an activity and takes the view manager from the app's own registered
 * package list. It then creates one container and sets its dismiss event name. showImage attaches
 * a 400x300 bitmap image inside a 400x800 container, and tests must attach the view before
 * dispatching touches. Looper time is advanced explicitly, so animations and settling run only
 * when a test idles.
 */
package com.alrolio.nativecomponents.scaleview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.alrolio.MainApplication
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.SaneScaleType
import com.alrolio.nativecomponents.scaleview.react.ScaleViewManager
import com.alrolio.nativecomponents.scaleview.react.ScaleViewPackage
import com.alrolio.nativecomponents.scaleview.utils.ReactHacks
import com.facebook.drawee.drawable.ScalingUtils.InterpolatingScaleType
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.views.image.ReactImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScaleViewTest {
    private lateinit var activity: Activity
    private lateinit var reactContext: ReactApplicationContext
    private lateinit var root: FrameLayout
    private lateinit var manager: ScaleViewManager
    private lateinit var scaleView: ScaleView
    /**
     * Fixed once per test instance, so every synthesized event shares one gesture start and the
     * `at` offsets become event times relative to it.
     */
    private val downTime = SystemClock.uptimeMillis()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = FrameLayout(activity)
        activity.setContentView(root)
        reactContext = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // single() fails setup unless the app registers exactly one such package and it yields
        // exactly one manager, so the tests exercise the manager as the real app builds it.
        manager = app.reactNativeHost.packages.filterIsInstance<ScaleViewPackage>().single()
            .createViewManagers(reactContext).single() as ScaleViewManager
        scaleView = manager.createView(ThemedReactContext(reactContext, activity))
        // This name is the one the dismiss test later expects in the pending JS calls.
        manager.setDismissEvent(scaleView, "onImageDismissed")
    }

    private fun image(): ReactImageView = ReactImageView(activity).apply {
        // Gives the hierarchy a real 400x300 bitmap at full progress, shown immediately, so the
        // scale types work on an image with an actual size.
        hierarchy.setImage(BitmapDrawable(resources, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)), 1f, true)
    }

    private fun scaleType(image: ReactImageView) = image.hierarchy.actualImageScaleType

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * points is a flat list of x,y pairs, for example (150, 400, 250, 400) gives count 2, with
     * pointer ids 0 and 1, both fingers at y 400.
     */
    private fun touch(action: Int, at: Long, vararg points: Float): Boolean {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        // Every pointer gets pressure and size 1; the returned dispatch result is ignored by every
        // caller.
        return scaleView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun showImage(): ReactImageView {
        manager.setFromImageTag(scaleView, -1)
        val image = image()
        scaleView.addView(image, FrameLayout.LayoutParams(400, 800))
        root.addView(scaleView, FrameLayout.LayoutParams(400, 800))
        // 100 ms of looper time lets attach and layout work finish before any touch arrives.
        idle(100)
        return image
    }

    @Test
    fun pinchScalesAndDoubleTapTogglesZoom() {
        val image = showImage()
        // Encodes pointer index 1 into the action bits, so this event means the second finger went
        // down (and the next constant that it went up).
        val pointerDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val pointerUp = MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // The pinch starts with the fingers 100 px apart (150 and 250) and widens to 300 px (50
        // and 350) along one row; after a second of settling the scale must be 1.5.
        touch(MotionEvent.ACTION_DOWN, 0, 150f, 400f)
        touch(pointerDown, 10, 150f, 400f, 250f, 400f)
        touch(MotionEvent.ACTION_MOVE, 20, 100f, 400f, 300f, 400f)
        touch(MotionEvent.ACTION_MOVE, 30, 50f, 400f, 350f, 400f)
        touch(pointerUp, 40, 50f, 400f, 350f, 400f)
        touch(MotionEvent.ACTION_UP, 50, 50f, 400f)
        idle(1000)
        assertEquals(1.5f, (scaleType(image) as SaneScaleType).scale, 0.01f)

        // Double tap on a scaled image goes back to the initial size, and again zooms in.
        for (start in longArrayOf(2000, 4000)) {
            // Each round is two 50 ms taps with 100 ms between them, and the rounds start 2 s
            // apart, leaving the previous double tap's second of idling behind it.
            touch(MotionEvent.ACTION_DOWN, start, 200f, 400f)
            touch(MotionEvent.ACTION_UP, start + 50, 200f, 400f)
            touch(MotionEvent.ACTION_DOWN, start + 150, 200f, 400f)
            touch(MotionEvent.ACTION_UP, start + 200, 200f, 400f)
            idle(1000)
            // At start 2000 the image returns to unscaled, and at start 4000 the same double tap
            // scales it again.
            assertEquals(start == 4000L, (scaleType(image) as SaneScaleType).isScaled)
        }
    }

    @Test
    fun dragMovesImageAndFlingDownDismissesIt() {
        val image = showImage()
        touch(MotionEvent.ACTION_DOWN, 0, 200f, 300f)
        touch(MotionEvent.ACTION_MOVE, 100, 200f, 340f)
        touch(MotionEvent.ACTION_MOVE, 200, 200f, 400f)
        // The finger moved from y 300 to y 400, so the image is expected to follow by 100 px,
        // within 1 px.
        assertEquals(100f, (scaleType(image) as SaneScaleType).scrollY, 1f)
        val dragged = (scaleView.background as ColorDrawable).color
        // Mid-drag the background is neither fully transparent nor fully opaque.
        assertTrue(Color.alpha(dragged) in 1..254)

        // The last two moves cover 60 px every 10 ms, a fast downward flick that ends the drag.
        touch(MotionEvent.ACTION_MOVE, 210, 200f, 460f)
        touch(MotionEvent.ACTION_UP, 220, 200f, 520f)
        // Right after the finger lifts, and before any idling, the image holds an interpolating
        // scale type, meaning an animation is under way.
        assertTrue(scaleType(image) is InterpolatingScaleType)
        idle(1000)
        assertEquals(Color.TRANSPARENT, (scaleView.background as ColorDrawable).color)
        // Once the dismissal settles, exactly one device event with the configured name and a null
        // payload is queued for JS.
        assertEquals(listOf("RCTDeviceEventEmitter.emit[onImageDismissed, null]"), reactContext.pendingJSCalls)
    }

    @Test
    fun transitionOpensFromTaggedImageAndIsCancelledWhenDetached() {
        val from = image()
        root.addView(from, FrameLayout.LayoutParams(100, 100))
        val uiManager = reactContext.getNativeModule(UIManagerModule::class.java)!!
        // Registers the source image under tag 7 in the native view hierarchy, so the tag given
        // next resolves to a real view.
        ReactHacks.getNativeViewHierarchyManager(uiManager)!!.addRootView(7, from)
        manager.setFromImageTag(scaleView, 7)
        val to = image()
        scaleView.addView(to, FrameLayout.LayoutParams(400, 800))
        root.addView(scaleView, FrameLayout.LayoutParams(400, 800))
        // Animations run to their end when the looper idles, so frames are stepped one by one.
        repeat(10) { shadowOf(Looper.getMainLooper()).runOneTask() }
        // Ten single looper tasks into the opening, the target is mid-animation and the source
        // image is hidden with alpha 0.
        assertTrue(scaleType(to) is InterpolatingScaleType)
        assertEquals(0, from.imageAlpha)

        // Detaching mid-transition must restore the source's alpha to 255 and leave the target on
        // its final, non-animating scale type.
        root.removeView(scaleView)
        assertEquals(255, from.imageAlpha)
        assertTrue(scaleType(to) is SaneScaleType)
    }
}
