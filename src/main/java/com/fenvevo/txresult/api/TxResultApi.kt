package com.fenvevo.txresult.api

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Hands the result screens' events to the host, which collects [events].
 */
@Singleton
class TxResultApi @Inject constructor() {
    private val eventChannel = Channel<TxResultScreenEvent>(Channel.UNLIMITED)
    val events: Flow<TxResultScreenEvent> = eventChannel.receiveAsFlow()

    suspend fun sendEvent(event: TxResultScreenEvent) {
        eventChannel.send(event)
    }
}
