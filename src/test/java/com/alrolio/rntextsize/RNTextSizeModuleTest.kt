package com.alrolio.rntextsize

import com.alrolio.MainApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RNTextSizeModuleTest {
    /**
     * getDouble accepts any Number, so an Int such as 16 reads as 16.0.
     */
    private class Specs(private val values: Map<String, Any>) : ReadableMap {
        override fun hasKey(name: String) = values.containsKey(name)
        override fun getString(name: String) = values[name] as String
        override fun getDouble(name: String) = (values[name] as Number).toDouble()
    }

    /**
     * A reject keeps only its code, which is what missingTextIsRejected compares.
     */
    private class Result : Promise {
        var value: ReadableMap? = null
        var error: String? = null
        override fun resolve(value: Any?) { this.value = value as ReadableMap }
        override fun reject(code: String, message: String) { error = code }
    }

    /**
     * single() fails unless the host registers exactly one such package and the package creates
     * exactly one native module.
     */
    private fun module(): RNTextSizeModule {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val context = ReactApplicationContext(app)
        return app.reactNativeHost.packages.filterIsInstance<WixRNTextSizePackage>().single()
            .createNativeModules(context).single() as RNTextSizeModule
    }

    @Test
    fun hostGetsModuleThatMeasuresText() {
        val module = module()
        assertEquals("RNTextSize", module.name)

        val oneLine = Result()
        module.measure(Specs(mapOf("text" to "Total due", "fontSize" to 16)), oneLine)
        // A short text at size 16 fits on one line, and its width and height must both be
        // positive.
        assertEquals(1.0, oneLine.value!!.getDouble("lineCount"), 0.0)
        assertTrue(oneLine.value!!.getDouble("width") > 0 && oneLine.value!!.getDouble("height") > 0)
    }

    @Test
    fun missingTextIsRejected() {
        val result = Result()
        // The spec has no "text" key, so measure must reject with E_MISSING_TEXT rather than
        // resolve.
        module().measure(Specs(mapOf("fontSize" to 16)), result)
        assertEquals("E_MISSING_TEXT", result.error)
    }
}
