/*
 * Draws camera preview frames into the GL surface of the owning preview view. The camera texture
 * reports each new frame through onFrameAvailable, which raises a volatile flag and asks the
 * callback to request a render. onDrawFrame then latches the frame into the texture, reads its
 * transform, and draws it through a cached GlOperator chain of input correction, filter and draw
 * operations, sized to the callback's current width and height. Camera transform changes rebuild
 * the model matrix, and release drops the texture so the next draw builds a new one.
 */
package ly.img.android.acs.opengl.renderer

import android.opengl.GLES20
import android.opengl.Matrix

import androidx.camera.core.Preview

import javax.microedition.khronos.egl.EGLConfig

import ly.img.android.acs.Camera
import ly.img.android.acs.GlCameraPreview
import ly.img.android.acs.TransformListener
import ly.img.android.acs.opengl.textures.GlCameraTexture
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.backend.operator.preview.GlOperator
import ly.img.android.pesdk.utils.ConditionalCache

/**
 * This class is an opengl renderer to render frames in an opengl context for the [GlCameraPreview].
 *
 */
class PreviewRenderer(
        // The camera that will be used for the preview
        val camera: Camera,
        private val callback: GlCameraPreview,
        // The StateHandler for the calculation of the current states of Settings etc
        private val stateHandler: StateHandler) : GlCameraTexture.OnFrameAvailableListener, TransformListener {


    /**
     * Set by onFrameAvailable and cleared by onDrawFrame after latching; volatile so the GL thread
     * sees a write made from another thread.
     */
    @Volatile
    private var updateSurface: Boolean = false
    /**
     * Kept so that a texture created later in onDrawFrame can still attach to the preview given to
     * bindPreview.
     */
    private var preview: Preview? = null

    // Some matrices for the transformation
    private val stMatrix = FloatArray(16)
    private val matrix = FloatArray(16)
    private val vMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    private val tempMatrix = FloatArray(16)
    private val projMatrix = FloatArray(16)
    private var cameraRatio: Float = 1f
    private var stageRatio: Float = java.lang.Float.MIN_VALUE
    /**
     * Read once at construction; indices 0 to 3 are passed to glClearColor as red, green, blue and
     * alpha.
     */
    private val backgroundColor = stateHandler.getStateModel(CameraSettings::class.java).backgroundColor

    // A ConditionalCache for the preview texture
    private val previewTexture = ConditionalCache<GlCameraTexture> { it.releaseGlContext() }

    /**
     * Holds the operator between frames; replacing it finalizes the old one, releasing its GL
     * context.
     */
    private val glOperator = ConditionalCache<GlOperator> { it.releaseGlContext() }

    /**
     * Implemented by the preview view: requestRender asks for a new draw, and onFrameRendered runs
     * after every draw attempt.
     */
    interface RendererCallback {
        fun onFrameRendered()
        fun requestRender()
    }

    private val rendererCallback: RendererCallback? = callback

    /**
     * This should be called every time a frame needs to be rendered.
     * The call will properly bind the [Preview] to the [GlCameraTexture]
     * and will use the [GlOperator] to render it on the gl-surface
     */
    @Synchronized
    fun onDrawFrame() {
        try {
            // reuseCache is forced true, so the texture is built only when the cache is empty. A
            // new texture gets linear filtering and edge clamping, registers this renderer as its
            // frame listener, and attaches to the bound preview inside the camera context.
            val glTexture = with(previewTexture._bound) {
                reuseCache = true
                with(parent) {
                    var texture = cache
                    if (texture == null) {
                        if (texture != null) {
                            finalize(texture)
                        }
                        texture = GlCameraTexture().apply {
                            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
                            attach(this@PreviewRenderer)
                            this@PreviewRenderer.preview?.let { usedPreview ->
                                this@PreviewRenderer.camera.inCameraContext {
                                    attachToPreview(usedPreview, this@PreviewRenderer.camera)
                                }
                            }
                        }
                        cache = texture
                    }
                    texture as GlCameraTexture
                }
            }
            glTexture.setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

            // Only a newly arrived frame is latched; otherwise the previous texture content and
            // stMatrix are drawn again.
            if (updateSurface) {
                glTexture.updateTexture()
                glTexture.getTransformMatrix(stMatrix)

                updateSurface = false
            }

            GLES20.glClearColor(backgroundColor[0], backgroundColor[1],
                    backgroundColor[2], backgroundColor[3])

            // Builds the combined matrix as projection times view times model.
            Matrix.multiplyMM(tempMatrix, 0, vMatrix, 0, matrix, 0)
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, tempMatrix, 0)

            val surfaceWidth = callback.width
            val surfaceHeight = callback.height

            // The operator is reused only while its stage size matches the surface. A resize from
            // 1080x1920 to 1920x1080 makes reuseCache false, so the old operator is finalized and
            // a new one is built.
            val renderOperator = with(glOperator._bound) {
                reuseCache = (glOperator.cache as GlOperator?)?.run {
                    stageWidth == surfaceWidth && stageHeight == surfaceHeight
                } == true
                with(parent) {
                    var operation = cache
                    if (operation == null || !reuseCache) {
                        if (operation != null) {
                            finalize(operation)
                        }
                        operation = GlOperator(stateHandler, surfaceWidth, surfaceHeight).apply {
                            setGlOperation(GlCameraInputCorrectionOperation::class.java, GlFilterOperation::class.java, GlCameraDrawOperation::class.java)
                        }
                        cache = operation
                    }
                    operation as GlOperator
                }
            }

            renderOperator.render(glTexture, true)
        } finally {
            // Runs in finally, so onFrameRendered fires even when drawing throws; GlCameraPreview
            // answers it with render(false).
            rendererCallback.apply {
                this?.onFrameRendered()
            }
        }
    }

    /**
     * Resets and removes the preview texture and listeners
     */
    fun release() {
        // Emptying the texture cache makes the next onDrawFrame create and attach a fresh texture.
        previewTexture.release()
        camera.removeTransformListener(this)
        camera.addTransformListener(this)
    }

    /**
     * Binds a preview to the [GlCameraTexture]
     *
     * @param preview
     * @param faceMirror
     */
    @Synchronized
    fun bindPreview(preview: Preview, faceMirror: Boolean) {
        this.preview = preview
        // If a texture already exists it attaches now; otherwise the attach happens when
        // onDrawFrame creates one.
        previewTexture.cache?.attachToPreview(preview, camera)
    }


    /**
     * Resets the Transformation matrix to the initial state.
     *
     */
    private fun resetMatrix() {
        // The model matrix is rotated 180 degrees about z and then mirrored on x; the view looks
        // from z=5 toward the origin with y up.
        Matrix.setIdentityM(stMatrix, 0)
        Matrix.setIdentityM(matrix, 0)
        Matrix.rotateM(matrix, 0, 180f, 0f, 0f, 1f)
        Matrix.scaleM(matrix, 0, -1f, 1f, 1f)

        Matrix.setLookAtM(vMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f)
    }

    /**
     * Sets the background-color for the surface.
     */
    fun onSurfaceCreated(config: EGLConfig) {
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1],
                backgroundColor[2], backgroundColor[3])
        synchronized(this) {
            updateSurface = false
        }
    }

    @Synchronized
    override fun onFrameAvailable(texture: GlCameraTexture) {
        // Can arrive off the GL thread, so it only flags the frame and asks for a render.
        updateSurface = true
        rendererCallback!!.requestRender()
    }

    override fun changeCameraTransformInfo(displayOrientation: Int, previewSizeWidth: Int, previewSizeHeight: Int) {
        // A displayOrientation of 90 gives (90 + 270) % 360 = 0, and 0 gives 270.
        val rotation = (displayOrientation + 270) % 360

        resetMatrix()

        // Resetting to identity here discards the flip from resetMatrix, leaving only the z
        // rotation by -rotation.
        Matrix.setIdentityM(matrix, 0)
        Matrix.rotateM(matrix, 0, -rotation.toFloat(), 0f, 0f, 1f)

        // A 1920x1080 preview gives a ratio of about 1.78.
        cameraRatio = previewSizeWidth.toFloat() / previewSizeHeight.toFloat()
    }

}
