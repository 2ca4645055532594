// Stand-in for the image SDK's GL operation that draws the camera frame to the stage (proprietary, not
// served); named in a GlOperator's list, not rebuilt.
package ly.img.android.pesdk.backend.operator.preview

class GlCameraDrawOperation
