/*
 * Checks that the point-of-sale module, built from the package the app registers, turns tender
 * names passed from JS into extras on the activity intent it starts, and rejects unknown and null
 * names. Names is a minimal ReadableArray over a vararg of nullable strings, so tests can pass any
 * mix of names.
 */
package com.alrolio.nativecomponents.square

import com.alrolio.MainApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SquarePosPackageTest {
    /**
     * Only size and getString are given bodies, which is all the module's tender-name reading is
     * expected to touch.
     */
    private class Names(vararg val names: String?) : ReadableArray {
        override fun size() = names.size
        override fun getString(index: Int) = names[index]
    }

    @Test
    fun tenderNamesBecomeSquareTenderTypesAndUnknownNamesFail() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val module = app.reactNativeHost.packages.filterIsInstance<SquarePosPackage>().single()
            .createNativeModules(ReactApplicationContext(app)).single() as SquarePosPackage.SquarePosModule

        // CREDIT_CARD is expected to become CARD and CASH to stay CASH, in the same order, and
        // 1250 comes back unchanged as TOTAL_AMOUNT.
        module.startTransaction(1250, "USD", Names("CREDIT_CARD", "CASH"))
        // Robolectric's shadow application records each started activity; this call takes the one
        // started by startTransaction.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(listOf("CARD", "CASH"), intent.getStringArrayListExtra("TENDER_TYPES"))
        assertEquals(1250, intent.getIntExtra("TOTAL_AMOUNT", 0))

        // One unsupported name fails the whole call even after a supported one, and the message
        // names the offending entry.
        val error = assertThrows(RuntimeException::class.java) { module.startTransaction(1250, "USD", Names("CASH", "GIFT_CARD")) }
        assertEquals("Unsupported type: GIFT_CARD", error.message)
        // A null entry is rejected as well.
        assertThrows(RuntimeException::class.java) { module.startTransaction(1250, "USD", Names(null)) }
    }
}
