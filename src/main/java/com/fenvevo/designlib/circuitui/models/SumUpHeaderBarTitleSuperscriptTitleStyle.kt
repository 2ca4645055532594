package com.fenvevo.designlib.circuitui.models

/**
 * Which of the title and the superscript title is the headline; [attributeValue] is the value of
 * the sumupHeaderBarTitleSuperscriptTitleStyle XML attribute.
 */
sealed class SumUpHeaderBarTitleSuperscriptTitleStyle(val attributeValue: Int) {
    object Normal : SumUpHeaderBarTitleSuperscriptTitleStyle(0)
    object Swapped : SumUpHeaderBarTitleSuperscriptTitleStyle(1)

    companion object {
        val values: List<SumUpHeaderBarTitleSuperscriptTitleStyle>
            get() = listOf(Normal, Swapped)
    }
}
