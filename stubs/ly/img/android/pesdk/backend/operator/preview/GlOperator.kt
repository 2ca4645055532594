// Stand-in for the image SDK's GL operator (proprietary, not served): keeps the stage size and its
// list of operation types; the SDK's GL effect chain is not rebuilt, so a render only binds the
// input texture and clears the stage.
package ly.img.android.pesdk.backend.operator.preview

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class GlOperator(private val stateHandler: StateHandler, val stageWidth: Int, val stageHeight: Int) {
    private var operations: List<Class<*>> = emptyList()

    fun setGlOperation(vararg operations: Class<*>) {
        this.operations = operations.toList()
    }

    fun render(texture: GlTexture, toScreen: Boolean) {
        if (toScreen) GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, stageWidth, stageHeight)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glBindTexture(texture.textureTarget, texture.textureHandle)
    }

    fun releaseGlContext() {
        operations = emptyList()
    }
}
