/*
 * Lazily creates one instance with double-checked locking. Only the first call's parameter is
 * used, and later parameters are ignored.
 */
package com.alrolio.utilities

open class SingleParamSingletonHolder<out T : Any, in A>(private val constructor: (A?) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(parameter: A?): T =
        instance ?: synchronized(lock) {
            instance ?: constructor(parameter).also { instance = it }
        }
}
