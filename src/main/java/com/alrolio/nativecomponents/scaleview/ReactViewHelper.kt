/*
 * Resolves a React view tag to a native view of a requested class and passes it to a callback. The
 * tag is looked up through the native view hierarchy manager obtained from ReactHacks. If the
 * resolved view is not of that class, its children are searched. Each failure ends in
 * listener.onError instead of the callback.
 */
package com.alrolio.nativecomponents.scaleview

import android.view.View
import android.view.ViewGroup

import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerModule
import com.alrolio.nativecomponents.scaleview.sharedelement.SharedElementDelegate
import com.alrolio.nativecomponents.scaleview.utils.ReactHacks
import com.alrolio.utilities.ViewUtils

class ReactViewHelper(private val uiManager: UIManagerModule) {
    fun <T : View> performOnView(imageViewTag: Int, listener: SharedElementDelegate.TransitionListener, viewClass: Class<T>, onViewFound: Task<T>) {
        val nativeViewHierarchyManager = ReactHacks.getNativeViewHierarchyManager(uiManager)
        // Without the hierarchy manager no tag can be resolved, so the listener is told at once.
        if (nativeViewHierarchyManager == null) {
            listener.onError()
            return
        }

        try {
            var view = nativeViewHierarchyManager.resolveView(imageViewTag)
            if (!viewClass.isAssignableFrom(view.javaClass)) {
                // A resolved view that is neither of viewClass nor a ViewGroup yields no
                // view.
                view = if (view is ViewGroup) ViewUtils.findChildByClass(view, viewClass) else null
            }
            if (view == null) {
                listener.onError()
                return
            }
            view.clearAnimation()
            val foundView: View = view
            // onViewFound is not called here but handed to ViewUtils.runOnPreDraw. viewClass.cast
            // relies on the view either matching viewClass directly or coming from
            // findChildByClass.
            ViewUtils.runOnPreDraw(foundView) { onViewFound.run(viewClass.cast(foundView)) }
        } catch (e: IllegalViewOperationException) {
            e.printStackTrace()
            listener.onError()
        }
    }
}
