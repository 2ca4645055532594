package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

object ViewUtils {

    /**
     * The color the context's theme gives [colorAttrRes].
     */
    fun getColorFromAttr(context: Context, @AttrRes colorAttrRes: Int): Int =
        TypedValue().also { context.theme.resolveAttribute(colorAttrRes, it, true) }.data

    /**
     * The dimension the context's theme gives [dimenAttrRes], in pixels.
     */
    fun obtainDimenAttributeValueInPx(context: Context, @AttrRes dimenAttrRes: Int): Float =
        TypedValue().also { context.theme.resolveAttribute(dimenAttrRes, it, true) }
            .getDimension(context.resources.displayMetrics)
}
