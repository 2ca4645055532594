/*
 * Events the result screens send to the host through TxResultApi.
 */
package com.fenvevo.txresult.api

sealed interface TxResultScreenEvent {
    object TxSuccessScreenDismissedEvent : TxResultScreenEvent
}
