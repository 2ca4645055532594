// Stand-in for the image SDK's GL surface view base (proprietary, not served): runs its GL set-up
// and drawing on the GL thread (ThreadUtils.glRender), once the surface exists; a requested render
// draws once, a forced one always.
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

abstract class ImgLyUISurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SurfaceView(context, attrs), SurfaceHolder.Callback {

    val stateHandler: StateHandler = StateHandler.findInViewContext(context)

    @Volatile
    private var isGlSetup = false

    @Volatile
    private var needsRender = false

    init {
        holder.addCallback(this)
    }

    abstract fun glSetup(): Boolean

    abstract fun onDrawGl()

    fun queueEvent(event: Runnable) = ThreadUtils.glRender.queueEvent(event)

    fun requestRender() {
        needsRender = true
        render(false)
    }

    fun render(force: Boolean) {
        queueEvent {
            if (isGlSetup && (force || needsRender)) {
                needsRender = false
                onDrawGl()
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        queueEvent { isGlSetup = glSetup() }
        render(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = render(true)

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        queueEvent { isGlSetup = false }
    }
}
