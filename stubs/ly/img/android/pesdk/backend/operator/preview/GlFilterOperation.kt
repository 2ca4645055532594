// Stand-in for the image SDK's GL operation that applies the chosen filter (proprietary, not
// served); named in a GlOperator's list, not rebuilt.
package ly.img.android.pesdk.backend.operator.preview

class GlFilterOperation
