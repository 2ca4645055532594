/*
 * Builds the header bar under Robolectric from XML attribute sets and checks the views reached
 * through its binding: which title, icon and navigation views show, their text sizes, how the
 * disabled action item looks, the measured height and the left-to-right layout. headerBar turns
 * attribute and value pairs into an AttributeSet, so each case is one constructor call with no
 * layout file.
 */
package com.fenvevo.designlib.circuitui.components

import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import com.fenvevo.designlib.circuitui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SumUpHeaderBarTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun headerBar(vararg attributes: Pair<Int, String>): SumUpHeaderBar {
        val attrs = Robolectric.buildAttributeSet()
        attributes.forEach { (attr, value) -> attrs.addAttribute(attr, value) }
        return SumUpHeaderBar(context, attrs.build())
    }

    /**
     * Reads the drawable resource the icon was created from through its Robolectric shadow, so
     * icons are compared by resource id.
     */
    private fun ImageView.iconId() = shadowOf(drawable).createdFromResId

    /**
     * Converts sp to pixels with the test device's display metrics, the unit textSize reports.
     */
    private fun sp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)

    @Test
    fun laysOutTitlesIconsAndNavigationStylesFromXmlAttributes() {
        val bar = headerBar(
            R.attr.sumupHeaderBarTitle to "Receipt",
            R.attr.sumupHeaderBarActionItemIcon to "@drawable/sumup_ic_navigation_close",
            R.attr.sumupHeaderBarActionItemEnabled to "false",
            R.attr.sumupHeaderBarTitleSuperscriptTitleStyle to "swapped",
        )
        with(bar.binding) {
            assertEquals("Receipt", titleText.text.toString())
            assertEquals(View.VISIBLE, titleText.visibility)
            assertEquals(View.GONE, superscriptTitleText.visibility)
            // With the swapped title style set, the title is expected at 12sp and the superscript
            // at 20sp.
            assertEquals(sp(12f), titleText.textSize)
            assertEquals(sp(20f), superscriptTitleText.textSize)
            assertEquals(View.VISIBLE, actionItem.visibility)
            assertEquals(R.drawable.sumup_ic_navigation_close, actionItem.iconId())
            assertFalse(actionItem.isEnabled)
            // A disabled action item is expected to be drawn at 0.38 alpha as well as having
            // isEnabled false.
            assertEquals(0.38f, actionItem.alpha)
            assertEquals(View.GONE, overflowMenuItem.visibility)
            assertEquals(R.drawable.sumup_ic_navigation_back, navigationIcon.iconId())
            assertEquals(View.GONE, homeNavigationIcon.visibility)
        }
        // Width is exact at 480 px and height is unspecified, so the measured height comes from
        // the bar itself and must equal the theme's actionBarSize.
        bar.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val actionBarSize = TypedValue().also { context.theme.resolveAttribute(android.R.attr.actionBarSize, it, true) }
        assertEquals(actionBarSize.getDimension(context.resources.displayMetrics).toInt(), bar.measuredHeight)
        // Layout has to follow measure, because the positions checked below come from this pass.
        bar.layout(0, 0, 480, bar.measuredHeight)
        with(bar.binding) {
            // The navigation icon leads, the title follows it and the action item sits at the end.
            assertEquals(0, navigationIcon.left)
            assertEquals(navigationIcon.right, titleText.left)
            assertEquals(480, actionItem.right)
        }

        // closable puts the close icon in the main navigation slot and hides the chevron.
        with(headerBar(R.attr.sumupHeaderBarStyle to "closable").binding) {
            assertEquals(View.VISIBLE, navigationIcon.visibility)
            assertEquals(R.drawable.sumup_ic_navigation_close, navigationIcon.iconId())
            assertEquals(View.GONE, chevronNavigationIcon.visibility)
        }
        with(
            headerBar(
                R.attr.sumupHeaderBarStyle to "backToHome",
                R.attr.sumupHeaderBarSuperscriptTitle to "Step 1",
                R.attr.sumupHeaderBarOverflowMenuItemIcon to "@drawable/sumup_ic_navigation_back",
            ).binding,
        ) {
            // backToHome replaces the main navigation icon with the chevron plus a home icon. A
            // superscript title with no main title hides the title view, and an overflow icon
            // makes the overflow item visible.
            assertEquals(View.GONE, navigationIcon.visibility)
            assertEquals(View.VISIBLE, chevronNavigationIcon.visibility)
            assertEquals(View.VISIBLE, homeNavigationIcon.visibility)
            assertEquals(R.drawable.sumup_ic_navigation_home, homeNavigationIcon.iconId())
            assertEquals("Step 1", superscriptTitleText.text.toString())
            assertEquals(View.VISIBLE, superscriptTitleText.visibility)
            assertEquals(View.GONE, titleText.visibility)
            assertEquals(View.VISIBLE, overflowMenuItem.visibility)
        }
    }
}
