/*
 * Builds an error-style toast from a config and checks the view it carries: the title text, the
 * hidden description, and the icon with its tint filter. It also checks the toast's length,
 * gravity and bottom offset. The context wraps the application in the library theme so the
 * layout's themed values resolve.
 */
package com.fenvevo.designlib.circuitui.components

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpNotificationStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SumUpNotificationTest {

    @Test
    fun toastShowsTitleDescriptionAndIcon() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CircuitUITheme)
        val toast = SumUpNotification.toast(
            context,
            SumUpToastConfig(title = "Receipt not printed", description = " ", style = SumUpNotificationStyle.Error),
        )
        val view = toast.view!!
        with(view.requireViewById<TextView>(R.id.tv_notification_toast_title)) {
            assertEquals("Receipt not printed", text.toString())
            assertEquals(View.VISIBLE, visibility)
        }
        // The description is a single space and is expected to be gone, so blank text counts as
        // absent rather than shown.
        assertEquals(View.GONE, view.requireViewById<TextView>(R.id.tv_notification_toast_description).visibility)
        with(view.requireViewById<ImageView>(R.id.iv_notification_toast_icon)) {
            assertEquals(R.drawable.sumup_ic_notification_error, shadowOf(drawable).createdFromResId)
            // The tint is compared as a whole filter holding the given colour and the SRC_ATOP
            // mode.
            assertEquals(PorterDuffColorFilter(0xFFDE331D.toInt(), PorterDuff.Mode.SRC_ATOP), colorFilter)
        }
        assertEquals(Toast.LENGTH_LONG, toast.duration)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, toast.gravity)
        // The bottom offset is the margin dimension truncated to whole pixels by toInt.
        assertEquals(context.resources.getDimension(R.dimen.sumup_simple_toast_margin_bottom).toInt(), toast.yOffset)
    }
}
