package ly.img.android.acs

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory

import ly.img.android.pesdk.backend.model.chunk.MultiRect

import kotlin.math.roundToInt

/**
 * A class that draws a rectangle where the camera is trying to focus.
 */
class FocusRectView(context: Context?, attrs: AttributeSet?) : View(context, attrs),
        Camera.AutoFocusCallback {

    private val uiDensity = resources.displayMetrics.density
    private val colorEvaluator = ArgbEvaluator()
    private var currentAnimator: Animator? = null

    private val meteringPointFactory = object : MeteringPointFactory() {
        override fun convertPoint(x: Float, y: Float): PointF {
            // Metering points are normalized to the view size. A touch at (540, 960) in a
            // 1080x1920 view becomes (0.5, 0.5).
            return PointF(x / measuredWidth.toFloat(), y / measuredHeight.toFloat())
        }
    }

    private val paint = Paint()

    init {
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.style = Paint.Style.STROKE
    }

    override fun onAutoFocus(success: Boolean, camera: Camera) {
        // Cancelling keeps an earlier sequence from writing focusAlpha and focusColor alongside
        // this one.
        currentAnimator?.cancel()

        val longAnimating = AnimatorSet()
        val shortAnimating = AnimatorSet()

        val focusColorAnimation = ValueAnimator.ofObject(colorEvaluator, focusColor, if (success) Color.GREEN else Color.RED)
        focusColorAnimation.addUpdateListener { animation ->
            focusColor = animation.animatedValue as Int
        }

        // Both fades start from the current focusAlpha, so an interrupted fade continues from
        // where it stopped. "focusAlpha" is set through its setter, which invalidates.
        shortAnimating.playTogether(ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 1.0f), focusColorAnimation)
        shortAnimating.duration = 500L

        // After the 500 ms highlight, the rect stays for 1000 ms and then fades out over 500 ms.
        longAnimating.playTogether(ObjectAnimator.ofFloat(this, "focusAlpha", focusAlpha, 0.0f))
        longAnimating.startDelay = 1000L
        longAnimating.duration = 500L
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(shortAnimating, longAnimating)
        currentAnimator = animatorSet
        animatorSet.start()
    }

    /**
     * A Multirect in absolute pixel position for where the system is trying to focus.
     */
    private var focusArea: MultiRect? = null

    @get:Deprecated("")
    @set:Deprecated("")
    var focusAlpha: Float = 0.0f
        set(value) {
            field = value
            this.invalidate()
        }

    @set:Deprecated("")
    protected var focusColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Removes the current focus rect and draws a new
     */
    private fun changeFocusRect(rect: MultiRect) {
        // Cancelling first keeps a running fade from overwriting the reset alpha and color.
        currentAnimator?.cancel()
        focusArea?.recycle()
        focusArea = rect
        focusAlpha = 1f
        focusColor = Color.WHITE
        invalidate()
    }

    /**
     * Called if a touch event happens,
     * call the {@link super} and then focuses on this {@link MotionEvent}
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Focus runs for every event passed here, including moves, not only the first touch.
        val result = super.onTouchEvent(event)
        focusOnEvent(event, measuredWidth, measuredHeight)
        return result
    }

    /**
     * Focuses and draws the focus rectangle on the given event at the given size
     *
     * @param event from touched
     * @param width the width of component
     * @param height the height of component
     */
    @Synchronized
    private fun focusOnEvent(event: MotionEvent, width: Int, height: Int) {
        // realistic ACS_FocuseAreaSize in dp
        val focusAreaSize = (50 * uiDensity).roundToInt()

        // This is a 50 dp square centered on the touch. At density 2 the size is 100 px, giving x
        // - 50 to x + 50. Odd sizes lose a pixel to integer halving.
        val rect = MultiRect.obtain(
                (event.x - focusAreaSize / 2).toInt(),
                (event.y - focusAreaSize / 2).toInt(),
                (event.x + focusAreaSize / 2).toInt(),
                (event.y + focusAreaSize / 2).toInt()
        )

        changeFocusRect(rect)

        val camera = Camera.getInstance(context)
        camera.setAutoFocusCallback(this)
        val point = meteringPointFactory.createPoint(event.x, event.y, areaSize)
        val action = FocusMeteringAction.Builder(point).build()
        camera.setFocus(action)
    }

    /**
     * Draws the focus Rectangle
     *
     * @param canvas the canvas to draw on
     */
    override fun onDraw(canvas: Canvas) {
        // focusArea is only assigned together with focusAlpha = 1. Returning at alpha 0 therefore
        // also skips the !! before the first touch.
        if (focusAlpha == 0f)
            return
        paint.strokeWidth = 2 * uiDensity
        paint.color = focusColor
        // Alpha is set after color because assigning paint.color also replaces the alpha channel.
        // An alpha of 0..1 maps to 0..255, so 0.5 gives 128.
        paint.alpha = Math.round(focusAlpha * 255)
        canvas.drawRect(focusArea!!, paint)
    }

    companion object {
        private val areaSize = MeteringPointFactory.getDefaultPointSize()
    }

}
