package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder

import ly.img.android.acs.opengl.renderer.PreviewRenderer
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The actual opengl [android.view.SurfaceView] that renders the camera preview frames via the [PreviewRenderer].
 *
 */
class GlCameraPreview(context: Context, attrs: AttributeSet? = null) : ImgLyUISurfaceView(context, attrs),
        CameraView.Preview, PreviewRenderer.RendererCallback {

    private var camera: Camera = Camera.getInstance(context)
    // The renderer that implements the Texture Listener for the incoming frames.
    protected val cameraRenderer = PreviewRenderer(camera, this, stateHandler)

    private var faceMirror: Boolean = true
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Resumes rendering of the given preview.
     *
     * @param preview the preview that will be rendered
     */
    fun resume(
            preview: androidx.camera.core.Preview) {
        // The last used mirror setting is kept when resuming.
        startPreview(preview, faceMirror)
    }

    /**
     * Performs a cleanup via the GlThread of the renderer.
     */
    override fun pause() {
        // Releasing GL resources must happen on the GL thread that owns the renderer's context.
        queueEvent {
            cameraRenderer.release()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The size is recorded before the superclass handles the change.
        width = w
        height = h

        super.onSizeChanged(w, h, oldw, oldh)
    }

    @Synchronized
    private fun startPreview(preview: androidx.camera.core.Preview, faceMirror: Boolean) {
        this.faceMirror = faceMirror
        cameraRenderer.bindPreview(preview, faceMirror)
        // Readiness is only reported after the preview is bound to the renderer.
        stateHandler.get(CameraState::class).notifyIsReady()
    }

    override fun onFrameRendered() {
        render(false)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
    }

    override fun glSetup(): Boolean {
        // The renderer's GL state is set up once the surface and its EGL config exist.
        cameraRenderer.onSurfaceCreated(ThreadUtils.glRender.getEglConfig())
        return true
    }

    override fun onDrawGl() {
        cameraRenderer.onDrawFrame()
    }
}
