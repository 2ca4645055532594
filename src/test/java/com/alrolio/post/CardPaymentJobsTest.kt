/*
 * Runs the application's card reader and payment services end to end against a local gateway
 * server, started for each test with a fixed merchant, user, PIN and amount. setUp points the SDK
 * at that server through a system property, enables the shadow Bluetooth adapter and stores the
 * credentials in shared preferences, and tearDown undoes the server and the property. Service
 * calls run on IO coroutines while the test thread turns the main looper until they finish.
 * Discovery needs the account to be initialized first, and connecting finishes only after the LED
 * pairing sequence is confirmed.
 */
package com.alrolio.post

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.alrolio.MainApplication
import com.alrolio.post.fenterio.sdk.account.errors.AccountInformationRetrievalDidFailException
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderUpdateInfo
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderUpdateInfo.Finish
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioCardReaderUpdateInfo.Start
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader
import com.alrolio.post.fenterio.sdk.register.RegisterCredentialsProvider
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLDeviceConnectionState
import com.fenterio.commerce.MainLooperWait.runUntil
import com.fenterio.commerce.datatype.ECLCurrencyCode
import com.fenterio.commerce.datatype.ECLMoney
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.gateway.ConvergeGatewayServer
import java.math.BigDecimal
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/** The card payment jobs through the services the app's Application creates, on the Converge stand-in. */
@RunWith(RobolectricTestRunner::class)
class CardPaymentJobsTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var gateway: ConvergeGatewayServer

    @Before
    fun setUp() {
        // start() returns the server itself, and its baseUrl is read for the system property on
        // the next line.
        gateway = ConvergeGatewayServer("merchant1", "user1", "pin1", BigDecimal("500.00")).start()
        // The property is cleared in tearDown, so it never reaches a later test.
        System.setProperty("converge.simulator.url", gateway.baseUrl)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Every test starts with the matching PIN; the wrong-PIN test overrides it and then
        // restores it.
        credentials("pin1")
    }

    @After
    fun tearDown() {
        gateway.stop()
        System.clearProperty("converge.simulator.url")
    }

    private fun credentials(pin: String) {
        // commit() writes synchronously, so the credentials are in place before any service reads
        // them.
        app.getSharedPreferences(RegisterCredentialsProvider.PREFERENCES, 0).edit().putString("gateway", "Converge")
            .putString("serverType", "CONVERGE_SIMULATOR").putString("merchantId", "merchant1").putString("userId", "user1")
            .putString("pin", pin).putString("partnerAppId", "app").putString("vendorId", "vendor")
            .putString("vendorAppName", "pos").putString("vendorAppVersion", "1.0").commit()
    }

    /** Runs [block] off the main thread while the main looper, where the SDK answers, turns. */
    private fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        // Turns the main looper until the coroutine completes, whether it succeeded or threw.
        runUntil(0, "timed out") { job.isCompleted }
        // await returns the block's value or rethrows its exception on the test thread.
        return runBlocking { job.await() }
    }

    private fun connect(name: String): ECLCardReaderInterface {
        // Connecting runs in the background because it waits on the main looper and on the pairing
        // confirmation.
        val connecting = GlobalScope.async(Dispatchers.IO) { app.connectCardReaderService.connect(FenterioDiscoveredReader(name)) }
        // As the user would: confirm the pairing once the LED sequence is shown.
        runUntil(0, "no LED sequence") { app.ledPairingSequence.value.isNotEmpty() || connecting.isCompleted }
        // The wait also ends when connecting finishes first, so ?. tolerates a confirmation that
        // was never offered.
        app.ledPairingConfirmation.value?.confirm()
        return await { connecting.await() }.let {
            // The result's string is the failure message, so a connection error is visible in the
            // test report.
            assertNull(it.toString(), it.error)
            it.readerInterface!!
        }
    }

    @Test
    fun initializesTheAccountAndAWrongPinFails() {
        credentials("wrong")
        // A wrong PIN makes initialize throw, and runCatching turns that into the returned
        // exception.
        val failure = await { runCatching { app.fenterioInitializer.initialize() }.exceptionOrNull() }
        assertTrue(failure.toString(), failure is AccountInformationRetrievalDidFailException)
        credentials("pin1")
        // After the correct PIN is restored, the account information flow delivers a non-null
        // value.
        assertNotNull(await { app.fenterioInitializer.accountInformationFlow().filterNotNull().first() })
    }

    private fun discover(): List<FenterioDiscoveredReader> {
        // Discovery waits until the account flow has a non-null account.
        await { app.fenterioInitializer.accountFlow().filterNotNull().first() }
        // toList collects the discovery flow to its end, so discovery must finish by itself.
        return await { app.cardReaderDiscoveryService.discover(false, 5).toList() }
    }

    /**
     * Picks the first reader whose name contains MOB, in any case, and throws if there is none.
     */
    private fun connectMoby() = connect(discover().first { it.name.contains("MOB", true) }.name)

    @Test
    fun discoversCardReaders() {
        val readers = discover()
        assertTrue(readers.toString(), readers.any { it.name.contains("MOB", true) })
    }

    @Test
    fun connectsAReaderThatPairsByLedSequence() {
        connectMoby()
        // The pairing sequence has four steps, each made of a single element.
        assertEquals(4, app.ledPairingSequence.value.size)
        assertTrue(app.ledPairingSequence.value.toString(), app.ledPairingSequence.value.all { it.size == 1 })
    }

    @Test
    fun acceptsTheReaderOnlyOnceTheUserConfirmsItsLedSequence() {
        val name = discover().first { it.name.contains("MOB", true) }.name
        val connecting = GlobalScope.async(Dispatchers.IO) { app.connectCardReaderService.connect(FenterioDiscoveredReader(name)) }
        runUntil(0, "no LED sequence") { app.ledPairingSequence.value.isNotEmpty() }
        // About a second of idling and sleeping gives the connection time to finish on its own if
        // it did not wait for confirmation.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertFalse(connecting.isCompleted)
        app.ledPairingConfirmation.value!!.confirm()
        // Only after confirm() does the connection complete, and it completes without an error.
        assertNull(await { connecting.await() }.error)
    }

    @Test
    fun followsTheReadersStateAndReadsItsInfo() {
        val reader = connectMoby()
        // Subscribing to the connected reader fills the state flows, and the test waits for the
        // first power state.
        app.cardReaderStateService.subscribe(reader, 1.seconds)
        await { app.cardReaderStateService.devicePowerStateFlow.filterNotNull().first() }
        assertEquals(ECLDeviceConnectionState.CONNECTED, app.cardReaderStateService.connectionStateFlow.value)
        assertNotNull(await { app.cardReaderStateService.getCardReaderInfo(reader) })
    }

    /** Job: the app hears how an update of the reader starts and ends. */
    @Test
    fun followsAReaderUpdateFromStartToFinish() {
        val reader = connectMoby()
        // Connecting for payment ran an update of its own; then one status refresh, and none while this update runs.
        runUntil(0, "updating") { !reader.isBeingUpdated }
        val states = app.cardReaderStateService
        // The hour-long duration keeps status refreshes from running while the update does.
        states.subscribe(reader, 1.hours)
        await { states.devicePowerStateFlow.filterNotNull().first() }
        // UNDISPATCHED starts collecting at once on this thread, so the collector is listening
        // before reader.update can emit.
        val updates = GlobalScope.async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            val seen = mutableListOf<FenterioCardReaderUpdateInfo>()
            // Each comes in a coroutine of its own, so Start and Finish may come in either order.
            states.cardReaderUpdateProgressFlow.first { seen += it; it is FenterioCardReaderUpdateInfo.Error || seen.containsAll(listOf(Start, Finish)) }
            seen
        }
        reader.update(true)
        runUntil(0, "timed out") { updates.isCompleted }
        // If an Error arrives first, collection stops early and the set comparison fails.
        assertEquals(setOf(Start, Finish), runBlocking { updates.await() }.toSet())
    }

    @Test
    fun runsApprovedDeclinedAndCancelledSales() {
        connectMoby()
        // As the app offers a sale only once the account has its information (its currency).
        await { app.fenterioInitializer.accountInformationFlow().filterNotNull().first() }
        val sales = app.paymentTransactionService
        // The 1000 sale is expected to be approved and the 60000 sale to be declined by the
        // gateway server.
        val approved = await { sales.execute(ECLMoney(ECLCurrencyCode.USD, 1000), "order-1") }
        assertEquals(approved.toString(), ECLTransactionAuthorizationResult.APPROVED, approved.transactionOutcome?.authorizationResult)
        val declined = await { sales.execute(ECLMoney(ECLCurrencyCode.USD, 60000), "order-2") }
        assertEquals(declined.toString(), ECLTransactionAuthorizationResult.DECLINED, declined.transactionOutcome?.authorizationResult)
        val cancelled = GlobalScope.async(Dispatchers.IO) { sales.execute(ECLMoney(ECLCurrencyCode.USD, 700), "order-3") }
        // The 200 ms pause lets the sale get under way before it is cancelled.
        Thread.sleep(200)
        // cancelTransaction is expected to return null, and the cancelled sale then ends with no
        // transaction outcome.
        assertNull(sales.cancelTransaction())
        val result = await { cancelled.await() }
        assertNull(result.toString(), result.transactionOutcome)
    }
}
