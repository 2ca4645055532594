package com.alrolio.nativecomponents.scaleview

/**
 * Work to run on a view once it has been found.
 */
abstract class Task<T> {
    abstract fun run(view: T)
}
