package com.fenvevo.designlib.circuitui.components

import com.fenvevo.designlib.circuitui.models.SumUpNotificationStyle

/**
 * What a toast of [SumUpNotification] shows.
 */
data class SumUpToastConfig(
    val title: CharSequence?,
    val description: CharSequence?,
    val style: SumUpNotificationStyle,
)
