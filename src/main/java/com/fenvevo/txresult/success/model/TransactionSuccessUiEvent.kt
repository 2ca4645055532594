/*
 * One-off events the success screen sends its view, here asking for Bluetooth permission.
 */
package com.fenvevo.txresult.success.model

sealed interface TransactionSuccessUiEvent {
    object RequestBluetoothPermissionEvent : TransactionSuccessUiEvent
}
