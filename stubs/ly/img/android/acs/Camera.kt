// Stand-in for the image SDK's camera (proprietary, not served): one per app, it passes the
// preview transformation on to its listeners and takes focus requests. No camera device is driven
// here: a focus request succeeds when all its focus points lie inside the preview (0..1).
package ly.img.android.acs

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.core.FocusMeteringAction
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor

class Camera private constructor() {

    fun interface AutoFocusCallback {
        fun onAutoFocus(success: Boolean, camera: Camera)
    }

    val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

    private val transformListeners = CopyOnWriteArraySet<TransformListener>()

    val transformListener: (Int, Int, Int) -> Unit = { rotation, width, height ->
        transformListeners.forEach { it.changeCameraTransformInfo(rotation, width, height) }
    }

    @Volatile
    private var autoFocusCallback: AutoFocusCallback? = null

    @Volatile
    var focusAction: FocusMeteringAction? = null
        private set

    fun addTransformListener(listener: TransformListener) {
        transformListeners.add(listener)
    }

    fun removeTransformListener(listener: TransformListener) {
        transformListeners.remove(listener)
    }

    fun setAutoFocusCallback(callback: AutoFocusCallback?) {
        autoFocusCallback = callback
    }

    @Synchronized
    fun inCameraContext(block: () -> Unit) = block()

    fun setFocus(action: FocusMeteringAction) {
        focusAction = action
        val success = action.meteringPointsAf.all { it.x in 0f..1f && it.y in 0f..1f }
        mainExecutor.execute { autoFocusCallback?.onAutoFocus(success, this) }
    }

    companion object {
        @Volatile
        private var instance: Camera? = null

        @JvmStatic
        fun getInstance(context: Context): Camera = instance ?: synchronized(this) {
            instance ?: Camera().also { instance = it }
        }
    }
}
