// Stand-in for the image SDK's ConditionalCache (proprietary, not served): holds one value that
// its reader builds; a dropped value is handed to the finalizer given at construction.
package ly.img.android.pesdk.utils

class ConditionalCache<T : Any>(private val finalizer: (T) -> Unit) {
    var cache: T? = null

    @Suppress("PropertyName")
    val _bound = Bound()

    fun finalize(value: T) = finalizer(value)

    fun release() {
        val value = cache
        cache = null
        value?.let(finalizer)
    }

    inner class Bound {
        /** Whether the reader keeps the cached value or builds it anew. */
        var reuseCache = false
        val parent: ConditionalCache<T> get() = this@ConditionalCache
    }
}
