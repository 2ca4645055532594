/*
 * Builds a long-duration, bottom-centred Toast with a custom layout for a given config. The layout
 * is first inflated from the caller's context; if that fails, inflation is retried under a theme
 * wrapper. The title, description and icon are then filled in, and the background gets a stroke in
 * the style's highlight colour. Whichever context inflated the layout is also used for the
 * drawable, the colours and the Toast, so theme attributes resolve against the same theme
 * throughout.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.ViewUtils

internal object SumUpNotification {

    fun toast(
        context: Context,
        config: SumUpToastConfig,
        theme: Resources.Theme? = null,
    ): Toast {
        // Replaced when the fallback wrapper is used, so every later lookup goes through the
        // themed context.
        var newContext = context
        val view = try {
            // A null layout is turned into an InflateException so both kinds of failure take the
            // same fallback path. On the retry, !! throws if the layout is still null, and a
            // second InflateException is not caught.
            getNotificationLayout(newContext) ?: throw InflateException()
        } catch (exception: InflateException) {
            newContext = getFallbackContextWrapper(theme, newContext)
            getNotificationLayout(newContext)!!
        }

        showTitle(view, config.title?.toString())
        showDescription(view, config.description?.toString())
        showNotificationIcon(
            view = view,
            iconRes = config.style.notificationIcon,
            colorAttrRes = config.style.highlightColorAttrRes
        )
        view.background = gradientDrawable(newContext, config)

        return Toast(newContext).apply {
            setView(view)
            duration = Toast.LENGTH_LONG
            setGravity(
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0,
                newContext.resources.getDimension(R.dimen.sumup_simple_toast_margin_bottom).toInt()
            )
        }
    }

    private fun getNotificationLayout(context: Context): View? {
        return LayoutInflater.from(context).inflate(R.layout.sumup_notification_toast, null)
    }

    private fun getFallbackContextWrapper(
        theme: Resources.Theme?,
        context: Context
    ): Context {
        // Prefers the caller's theme; without one, CircuitUITheme is layered on top of the given
        // context.
        return theme?.let { ContextThemeWrapper(context, it) } ?: ContextThemeWrapper(
            context,
            R.style.CircuitUITheme
        )
    }

    /**
     * The cast needs the background drawable to be a GradientDrawable; any other type throws
     * ClassCastException. The stroke width comes from a dimension, and its colour is resolved from
     * the style's theme attribute.
     */
    private fun gradientDrawable(context: Context, config: SumUpToastConfig) =
        (ContextCompat.getDrawable(
            context,
            R.drawable.sumup_notification_toast_background
        ) as GradientDrawable)
            .apply {
                setStroke(
                    context.resources.getDimension(R.dimen.sumup_notification_toast_stroke_size)
                        .toInt(),
                    ViewUtils.getColorFromAttr(context, config.style.highlightColorAttrRes)
                )
            }

    private fun showTitle(view: View, title: String?) {
        // The safe call skips any view the layout does not contain, and blank or null text hides
        // the view.
        view.findViewById<TextView>(R.id.tv_notification_toast_title)?.apply {
            text = title
            isVisible = !title.isNullOrBlank()
        }
    }

    private fun showDescription(view: View, description: String?) {
        view.findViewById<TextView>(R.id.tv_notification_toast_description)?.apply {
            text = description
            isVisible = !description.isNullOrBlank()
        }
    }

    private fun showNotificationIcon(view: View, @DrawableRes iconRes: Int, @AttrRes colorAttrRes: Int) {
        // The icon is tinted with the same highlight colour as the stroke and is always made
        // visible.
        view.findViewById<ImageView>(R.id.iv_notification_toast_icon)?.apply {
            setImageResource(iconRes)
            setColorFilter(ViewUtils.getColorFromAttr(context, colorAttrRes))
            isVisible = true
        }
    }
}
