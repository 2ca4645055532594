// Stand-in for the image SDK's GL texture base (proprietary, not served): one GL texture name of
// the given target, with its filtering and wrapping.
package ly.img.android.opengl.textures

import android.opengl.GLES20

abstract class GlTexture(val textureTarget: Int) {
    var textureHandle = 0
        private set
    var upScaleFiltering = GLES20.GL_LINEAR
        private set
    var downScaleFiltering = GLES20.GL_LINEAR
        private set
    var horizontalWrap = GLES20.GL_CLAMP_TO_EDGE
        private set
    var verticalWrap = GLES20.GL_CLAMP_TO_EDGE
        private set

    /** Counts content changes, so that users of the texture can tell a new frame. */
    var contentVersion = 0
        private set

    abstract val textureWidth: Int
    abstract val textureHeight: Int

    open fun isExternalTexture() = false

    protected abstract fun onAttach(handle: Int)

    protected open fun onRelease() {}

    fun attach() {
        if (textureHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenTextures(1, handles, 0)
            textureHandle = handles[0]
            onAttach(textureHandle)
        }
    }

    fun setBehave(filtering: Int, wrap: Int) = setBehave(filtering, filtering, wrap, wrap)

    fun setBehave(upScaleFiltering: Int, downScaleFiltering: Int, horizontalWrap: Int, verticalWrap: Int) {
        this.upScaleFiltering = upScaleFiltering
        this.downScaleFiltering = downScaleFiltering
        this.horizontalWrap = horizontalWrap
        this.verticalWrap = verticalWrap
        if (textureHandle != 0) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, upScaleFiltering)
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, downScaleFiltering)
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, horizontalWrap)
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, verticalWrap)
        }
    }

    fun textureChanged() {
        contentVersion++
    }

    fun releaseGlContext() {
        if (textureHandle != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
            textureHandle = 0
            onRelease()
        }
    }
}
