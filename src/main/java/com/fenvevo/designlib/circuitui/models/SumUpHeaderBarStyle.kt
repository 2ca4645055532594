package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * The header bar's navigation styles; [attributeValue] is the value of the sumupHeaderBarStyle
 * XML attribute.
 */
enum class SumUpHeaderBarStyle(val attributeValue: Int, @DrawableRes val navigationIcon: Int) {
    Navigational(0, R.drawable.sumup_ic_navigation_back),
    Closable(1, R.drawable.sumup_ic_navigation_close),
    BackToHome(2, R.drawable.sumup_ic_navigation_home),
}
