package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * A notification's icon and the theme color attribute that tints it and its border.
 */
enum class SumUpNotificationStyle(@DrawableRes val notificationIcon: Int, @AttrRes val highlightColorAttrRes: Int) {
    Success(R.drawable.sumup_ic_notification_success, R.attr.sumupColorSuccess),
    Info(R.drawable.sumup_ic_notification_info, R.attr.sumupColorInfo),
    Warning(R.drawable.sumup_ic_notification_warning, R.attr.sumupColorWarning),
    Error(R.drawable.sumup_ic_notification_error, R.attr.sumupColorError),
}
