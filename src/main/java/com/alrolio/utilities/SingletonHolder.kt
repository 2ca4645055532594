/*
 * Lazily builds one instance per holder with double-checked locking. The lock is shared by both
 * holder classes in this module.
 */
package com.alrolio.utilities

// Shared lock for all singleton holders
internal val lock = Any()

open class SingletonHolder<out T : Any>(private val constructor: () -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(): T =
        instance ?: synchronized(lock) {
            instance ?: constructor().also { instance = it }
        }
}
