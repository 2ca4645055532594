package com.alrolio.nativecomponents.scaleview.utils

import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIImplementation
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.UIViewOperationQueue

/**
 * Reaches React Native internals that have no public accessor.
 */
object ReactHacks {
    /**
     * The UI manager's view hierarchy manager, read from its operation queue; null when React
     * Native's internals are not as expected.
     */
    fun getNativeViewHierarchyManager(uiManager: UIManagerModule): NativeViewHierarchyManager? =
        try {
            val queueField = UIImplementation::class.java.getDeclaredField("mOperationsQueue")
            queueField.isAccessible = true
            val queue = queueField.get(uiManager.uiImplementation)
            val getter = UIViewOperationQueue::class.java.getDeclaredMethod("getNativeViewHierarchyManager")
            getter.isAccessible = true
            getter.invoke(queue) as NativeViewHierarchyManager?
        } catch (e: ReflectiveOperationException) {
            null
        }
}
