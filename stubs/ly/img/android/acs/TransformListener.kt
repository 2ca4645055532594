// Stand-in for the image SDK's camera transform listener (proprietary, not served).
package ly.img.android.acs

interface TransformListener {
    fun changeCameraTransformInfo(displayOrientation: Int, previewSizeWidth: Int, previewSizeHeight: Int)
}
