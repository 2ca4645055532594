package com.fenvevo.base

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the use cases run on, handed in so that tests can replace them.
 */
class CoroutinesDispatcherProvider(
    val default: CoroutineDispatcher,
    val io: CoroutineDispatcher,
) {
    @Inject
    constructor() : this(Dispatchers.Default, Dispatchers.IO)
}
