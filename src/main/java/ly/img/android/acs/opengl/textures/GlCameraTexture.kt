/*
 * Bridges a CameraX Preview to an OpenGL external OES texture. attachToPreview installs a surface
 * provider that creates a SurfaceTexture on this texture's handle when none exists, and hands a
 * cached Surface wrapping it to each SurfaceRequest. The request's resolution sets the texture
 * size and buffer size, and is reported to the camera's transform listener. Each new frame
 * notifies the listener given to attach, after which updateTexture latches the frame inside the GL
 * context. attach must come before the first frame, since onFrameAvailable dereferences that
 * listener with !!.
 */
package ly.img.android.acs.opengl.textures

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import java.util.concurrent.Executor
import ly.img.android.acs.Camera
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.utils.ConditionalCache

/**
 * Wrapper class for [GlTexture] of the type GL_TEXTURE_EXTERNAL_OES, fed by a [SurfaceTexture] that receives the camera frames.
 *
 * **Attention:** currently this expects that only one display/glContext is active.
 *
 * All functions of this class must be called within that glContext.
 */
class GlCameraTexture
    : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES), SurfaceTexture.OnFrameAvailableListener {
    companion object
    private var onFrameAvailableListener: OnFrameAvailableListener? = null
    private var surfaceTexture: SurfaceTexture? = null

    // Width and height stay 0 until the first transformation info arrives from a surface request.
    override var textureWidth: Int = 0
        private set
    override var textureHeight: Int = 0
        private set


    override fun onAttach(handle: Int) {
        setBehave(upScaleFiltering, downScaleFiltering, horizontalWrap, verticalWrap)
    }

    override fun onRelease() {
        super.onRelease()
        // The cached Surface is released before the SurfaceTexture it wraps, and the field is
        // nulled so the next surface request builds a fresh SurfaceTexture.
        surfaceTexture?.let {
            surfaceCache.release()
            it.setOnFrameAvailableListener(null)
            it.release()
            surfaceTexture = null
        }
    }

    // Releases a cached surface when it is dropped from the cache
    private val surfaceCache = ConditionalCache<Surface> { it.release() }

    // Returns the Surface held in the cache, or builds one around the current surfaceTexture and
    // stores it, so repeated requests share one Surface until the cache is released.
    private fun getSurface(): Surface {
        val cache = surfaceCache._bound
        cache.reuseCache = true
        val parent = cache.parent
        var surface = parent.cache
        if (surface == null) {
            surface = Surface(surfaceTexture)
            cache.parent.cache = surface
        }
        return surface
    }

    private fun buildSurfaceProvider(
        executor: Executor,
        camera: Camera
    ): Preview.SurfaceProvider {
        return Preview.SurfaceProvider {
            surfaceRequest->
            if (surfaceTexture == null) {
                surfaceTexture = SurfaceTexture(textureHandle).apply {
                    setOnFrameAvailableListener(this@GlCameraTexture)
                }

                // A new SurfaceTexture makes any cached Surface stale, so the cache is cleared and
                // getSurface wraps the new one.
                surfaceCache.release()
            }

            // Example: a 1920x1080 resolution reaches the transform listener as (rotation, 1080,
            // 1920), while the texture and buffer size become 1920x1080.
            surfaceRequest.setTransformationInfoListener(executor) {transformation->
                camera.transformListener.invoke(
                    transformation.rotationDegrees,
                    surfaceRequest.resolution.height,
                    surfaceRequest.resolution.width
                )
                textureWidth = surfaceRequest.resolution.width
                textureHeight = surfaceRequest.resolution.height
                surfaceTexture?.setDefaultBufferSize(
                    textureWidth,
                    textureHeight
                )
            }

            surfaceRequest.provideSurface(getSurface(), executor, this::onSurfaceResult)
        }
    }

    fun attachToPreview(
        preview: Preview,
        camera: Camera
    ) {
        preview.setSurfaceProvider(
            buildSurfaceProvider(camera.mainExecutor, camera)
        )
    }

    @Synchronized
    fun attach(
        onFrameAvailableListener: OnFrameAvailableListener
    ) {
        super.attach()
        this.onFrameAvailableListener = onFrameAvailableListener
    }

    // Results of the surface request are ignored
    private fun onSurfaceResult(result: SurfaceRequest.Result) = Unit
    // Must run in the GL context. It latches the newest camera frame and then marks the texture as
    // changed, and does nothing before a SurfaceTexture exists.
    fun updateTexture() {
        surfaceTexture?.let {
            it.updateTexImage()
            textureChanged()
        }
    }

    // Leaves the matrix untouched when no SurfaceTexture exists yet.
    fun getTransformMatrix(matrix: FloatArray) {
        surfaceTexture?.getTransformMatrix(matrix)
    }

    // Synchronized with attach, so a frame arriving during attach waits until the listener field
    // is set.
    @Synchronized
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        onFrameAvailableListener!!.onFrameAvailable(this)
    }

    override fun isExternalTexture(): Boolean {
        return true
    }

    /**
     * An [GlCameraTexture] can have a [OnFrameAvailableListener].
     * The [onFrameAvailable] method is called from background thread from [SurfaceTexture]
     *
     * See also [GlCameraTexture.attach]
     */
    fun interface OnFrameAvailableListener {
        fun onFrameAvailable(texture: GlCameraTexture)
    }
}
