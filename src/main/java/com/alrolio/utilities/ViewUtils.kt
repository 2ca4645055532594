package com.alrolio.utilities

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

object ViewUtils {
    /**
     * Runs action once, before the view's next draw, when its layout is known.
     */
    fun runOnPreDraw(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                action()
                return true
            }
        })
    }

    /**
     * The first descendant of parent, depth first, that is a viewClass; null when there is none.
     */
    fun <T : View> findChildByClass(parent: ViewGroup, viewClass: Class<T>): T? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (viewClass.isInstance(child)) return viewClass.cast(child)
            if (child is ViewGroup) findChildByClass(child, viewClass)?.let { return it }
        }
        return null
    }

    fun getLocationOnScreen(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    fun dpToPixel(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
