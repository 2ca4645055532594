// Stand-in for the image SDK's camera view (proprietary, not served): here only its preview
// contract.
package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface Preview {
        fun pause()
    }
}
