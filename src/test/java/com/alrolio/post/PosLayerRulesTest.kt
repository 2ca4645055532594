/*
 * Checks how the register layer wraps the card SDK by driving it with proxy fakes of the SDK
 * interfaces. fake builds a dynamic proxy that appends every invoked method name to a list and
 * answers through a lambda, so a test both scripts return values and asserts on call order.
 * Listener tests capture the listener that the code under test registers on a fake reader, then
 * call its callbacks directly to act as the SDK. Services get their account through withAccount,
 * an initializer that already holds the fake account.
 */
package com.alrolio.post

import com.alrolio.post.fenterio.sdk.account.FenterioCredentialsProvider
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.account.PosAccountInitializationListener
import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioReaderConnectionResult
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import com.alrolio.post.fenterio.sdk.register.listener.RegisterCardReaderConnectionListener
import com.alrolio.post.fenterio.sdk.register.listener.RegisterTransactionProcessingListener
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor.BLUE
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor.GREEN
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor.RED
import com.alrolio.post.fenterio.sdk.register.service.RegisterCardReaderStateService
import com.alrolio.post.fenterio.sdk.register.service.RegisterDiscoveryService
import com.alrolio.post.fenterio.sdk.register.service.RegistryConnectionService
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLAccountListener
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLCardReaderListener
import com.fenterio.commerce.ECLDevicesInterface
import com.fenterio.commerce.ECLFindDevicesListener
import com.fenterio.commerce.ECLCommerceError
import com.fenterio.commerce.ECLConnectionConfiguration
import com.fenterio.commerce.ECLDeviceBatteryChargeLevel
import com.fenterio.commerce.ECLDeviceBatteryChargeLevelState
import com.fenterio.commerce.ECLDeviceBatteryChargingState
import com.fenterio.commerce.ECLDeviceConnectionState
import com.fenterio.commerce.ECLDevicePowerState
import com.fenterio.commerce.ECLDeviceLedPairingListener
import com.fenterio.commerce.ECLDeviceStatusListener
import com.fenterio.commerce.ECLLedDevicePairingConfirmationInterface
import com.fenterio.commerce.ECLTenderRequirementsInterface
import com.fenterio.commerce.ECLTransactionInterface
import com.fenterio.commerce.ECLTransactionProcessorInterface
import com.fenterio.commerce.ECLTransactionRequirementsInterface
import com.fenterio.commerce.datatype.ECLConnectionCriteria
import com.fenterio.commerce.datatype.ECLConnectionType
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import kotlin.time.Duration.Companion.seconds

/** An SDK interface answered by [answer] (method name, arguments); calls are recorded. */
inline fun <reified T> fake(calls: MutableList<String> = mutableListOf(), noinline answer: (String, Array<out Any?>) -> Any? = { _, _ -> null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, args ->
        calls += m.name
        // equals and hashCode are answered by identity so that proxies can sit in sets and maps,
        // though their names are still recorded. Any other method returns the answer's value; a
        // null answer becomes false for a primitive boolean return, because a proxy that returns
        // null for a primitive return type throws on unboxing.
        when (m.name) {
            "equals" -> proxy === args!![0]
            "hashCode" -> System.identityHashCode(proxy)
            else -> answer(m.name, args ?: emptyArray()) ?: if (m.returnType == Boolean::class.javaPrimitiveType) false else null
        }
    } as T

/**
 * Robolectric supplies the Android application that the initializer and the discovery service are
 * built with.
 */
@RunWith(RobolectricTestRunner::class)
class PosLayerRulesTest {

    /**
     * A connection listener reports only the first outcome: an error followed by a successful
     * initialization yields the error alone.
     */
    @Test
    fun aReaderConnectionDeliversOnlyItsFirstResult() {
        // The results collected by the overridden callback; the assertion expects exactly one
        // entry.
        val results = mutableListOf<FenterioReaderConnectionResult>()
        val listener = object : RegisterCardReaderConnectionListener() {
            override fun onConnectionResult(result: FenterioReaderConnectionResult) { results += result }
        }
        val reader = fake<ECLCardReaderInterface>()
        val error = ECLCommerceError(ECLCommerceError.Codes.ECLNone)
        listener.cardReaderConnectionOrInitializationError(reader, error)
        listener.cardReaderInitialized(reader, ECLDeviceConnectionChangeReason.NONE)
        // An error result carries no reader interface, only the SDK error.
        assertEquals(listOf(FenterioReaderConnectionResult(null, error)), results)
    }

    /**
     * The state service mirrors the reader's connection and power callbacks into state flows, and
     * reset unregisters it and clears the power state.
     */
    @Test
    fun theStateServiceFollowsTheReadersConnectionAndPowerUntilReset() {
        val calls = mutableListOf<String>()
        var status: ECLDeviceStatusListener? = null
        // Captures the status listener that subscribe registers, so the test can later call it as
        // the SDK would. getName answers "reader" and every other method answers null or false.
        val reader = fake<ECLCardReaderInterface>(calls) { name, args ->
            if (name == "addStatusListener") status = args[0] as ECLDeviceStatusListener
            "reader".takeIf { name == "getName" }
        }
        // An unconfined dispatcher runs flow updates in the caller's thread, so the flow values
        // can be read right after each callback.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val service = RegisterCardReaderStateService(scope)
        service.subscribe(reader, 60.seconds)
        val power = ECLDevicePowerState(ECLDeviceBatteryChargeLevel(80L, ECLDeviceBatteryChargeLevelState.GOOD), ECLDeviceBatteryChargingState.UNKNOWN)
        // These calls act as the SDK reporting a connected reader and an 80% charge level.
        status!!.deviceConnectionStateChanged(reader, ECLDeviceConnectionState.CONNECTED)
        status!!.devicePowerStateChanged(reader, power)
        assertEquals(ECLDeviceConnectionState.CONNECTED, service.connectionStateFlow.value)
        assertEquals(power, service.devicePowerStateFlow.value)

        // After reset the power flow is back to null, while the connection state is not asserted.
        service.reset(reader)
        assertNull(service.devicePowerStateFlow.value)
        // The recorded calls, minus every getName and toString, must be exactly this sequence; any
        // extra call, including equals or hashCode, would make the lists differ.
        assertEquals(listOf("addStatusListener", "addConnectionListener", "refreshStatus", "removeStatusListener", "removeConnectionListener"), calls - setOf("getName", "toString"))
        scope.cancel()
    }

    /**
     * The processing listener continues a transaction only when the requirements ask for gratuity,
     * and it reports one result even when both fail and complete arrive.
     */
    @Test
    fun aTransactionDeliversOneResultAndContinuesOnlyWhenGratuityIsRequired() {
        val processorCalls = mutableListOf<String>()
        val processor = fake<ECLTransactionProcessorInterface>(processorCalls)
        // The listener reaches the processor through the account's getTransactionProcessor.
        val account = fake<ECLAccountInterface> { name, _ -> processor.takeIf { name == "getTransactionProcessor" } }
        val results = mutableListOf<PaymentTransactionResult>()
        val listener = object : RegisterTransactionProcessingListener(account) {
            override fun onTransactionResult(result: PaymentTransactionResult) { results += result }
        }
        val transaction = fake<ECLTransactionInterface> { name, _ -> "T-1".takeIf { name == "getOriginalTransactionIdentifier" } }
        val tenderRequires = fake<ECLTenderRequirementsInterface>()
        // This requirements fake answers false to isGratuityRequired, so nothing may be called on
        // the processor.
        listener.shouldProvideInformation(transaction, null, fake<ECLTransactionRequirementsInterface>(), tenderRequires)
        assertEquals(emptyList<String>(), processorCalls)
        // Now isGratuityRequired answers true, and the listener must call
        // continueProcessingTransaction exactly once.
        listener.shouldProvideInformation(transaction, null, fake<ECLTransactionRequirementsInterface> { name, _ -> true.takeIf { name == "isGratuityRequired" } }, tenderRequires)
        assertEquals(listOf("continueProcessingTransaction"), processorCalls)

        val error = ECLCommerceError(ECLCommerceError.Codes.ECLNone)
        listener.transactionDidFail(transaction, null, listOf(error))
        listener.transactionDidComplete(transaction, null, null)
        // Only the failure is reported; it takes its identifier from
        // getOriginalTransactionIdentifier and carries the error list, and the later completion
        // adds nothing.
        assertEquals(listOf(PaymentTransactionResult("T-1", listOf(error), null)), results)
    }

    /**
     * LED pairing steps are turned into colour sets and passed to the prompt, with the reader's
     * name.
     */
    @Test
    fun theLedPairingPromptGetsTheColoursOfEachStep() {
        var pairing: ECLDeviceLedPairingListener? = null
        val reader = fake<ECLCardReaderInterface> { name, args ->
            if (name == "addDevicePairingListener") pairing = args[0] as ECLDeviceLedPairingListener
            "Moby5500".takeIf { name == "getName" }
        }
        val prompts = mutableListOf<List<Set<FenterioLedColor>>>()
        // fake() is inferred as an account interface here; the LED test never uses it.
        val service = object : RegistryConnectionService(withAccount(fake())) {
            override fun onLedPairingPrompt(confirmationInterface: ECLLedDevicePairingConfirmationInterface, ledSequence: List<Set<FenterioLedColor>>, cardReaderName: String) {
                prompts += ledSequence
            }
        }
        // This registers the pairing listener on the reader, which the fake captures in pairing.
        service.onBeforeConnectAndInitialize(reader)
        // Each step is a plain object whose only content is its toString text. The expected
        // colours therefore come from that text: blueOn and yellowOn true with redOn false give
        // BLUE and GREEN, blueOn=false gives no colour, and redOn=true gives RED.
        fun step(flags: String) = object { override fun toString() = "LedSequence($flags)" }
        val steps = mutableListOf<Any?>(step("blueOn=true, yellowOn=true, redOn=false"), step("blueOn=false"), step("redOn=true"))
        // The same steps are sent twice, first without a confirmation interface and then with one;
        // together the two calls must add exactly one prompt.
        pairing!!.deviceLedPairingSequence(reader, steps, null)
        pairing!!.deviceLedPairingSequence(reader, steps, fake())
        assertEquals(listOf(listOf(setOf(BLUE, GREEN), emptySet(), setOf(RED))), prompts)
    }

    /**
     * Discovery emits a reader for each named device found and completes when the search is done.
     */
    @Test
    fun discoveryFlowsTheNamedReadersFoundUntilTheSearchIsDone() = runBlocking {
        // findDevices calls back synchronously: one named reader, one unnamed reader, then done.
        val account = fake<ECLAccountInterface> { name, args ->
            if (name == "findDevices") (args[0] as ECLFindDevicesListener).run {
                devicesSearchFound("Moby5500", ECLConnectionType.BT)
                devicesSearchFound(null, ECLConnectionType.BT)
                devicesSearchDone(null)
            }
            // findDevices' own return value is not used, so null is returned.
            null
        }
        // As the initializer leaves them before any discovery: the connection parameters set.
        val criteria = ECLConnectionConfiguration.getInstance().connectionCriteria
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(ECLConnectionCriteria.Builder().setConnectionParameters(emptyMap()).build())
        try {
            // toList returns only because the flow completes on devicesSearchDone. The unnamed
            // device is dropped, leaving the single Moby5500 entry.
            val readers = RegisterDiscoveryService(withAccount(account), RuntimeEnvironment.getApplication()).discover(false, 10).toList()
            assertEquals(listOf(FenterioDiscoveredReader("Moby5500")), readers)
        } finally {
            // The criteria are global to the SDK: later tests get them back as they were.
            ECLConnectionConfiguration.getInstance().setConnectionCriteria(criteria)
        }
    }

    /**
     * connect suspends until the reader's listener reports initialization, then returns the
     * reader. When the reader already reports that it is connected and initialized, connect
     * returns it without connecting again.
     */
    @Test
    fun connectingResumesWithTheReadersResultAndReusesAnInitializedReader() = runBlocking {
        val calls = mutableListOf<String>()
        var connection: ECLCardReaderListener? = null
        var initialized = false
        // lateinit lets the answer lambda pass the reader itself back in the callback it fires.
        lateinit var reader: ECLCardReaderInterface
        reader = fake(calls) { name, args ->
            if (name == "addConnectionListener") connection = args[0] as ECLCardReaderListener
            // connectAndInitialize fires the initialized callback at once on the captured
            // listener, so connect resumes without waiting.
            if (name == "connectAndInitialize") connection!!.cardReaderInitialized(reader, ECLDeviceConnectionChangeReason.NONE)
            when (name) { "isConnectedAndInitialized" -> initialized; "getName" -> "Moby5500"; else -> null }
        }
        // selectDevice answers this reader for any name, and the account hands out these readers
        // through getCardReaders.
        val readers = fake<ECLDevicesInterface<ECLCardReaderInterface>> { name, _ -> reader.takeIf { name == "selectDevice" } }
        val service = object : RegistryConnectionService(withAccount(fake { name, _ -> readers.takeIf { name == "getCardReaders" } })) {
            override fun onLedPairingPrompt(confirmationInterface: ECLLedDevicePairingConfirmationInterface, ledSequence: List<Set<FenterioLedColor>>, cardReaderName: String) = Unit
        }
        assertEquals(FenterioReaderConnectionResult(reader, null), service.connect(FenterioDiscoveredReader("Moby5500")))
        // The connection listener must be removed once the first result has been delivered.
        assertTrue("removeConnectionListener" in calls)
        // From here isConnectedAndInitialized answers true.
        initialized = true
        assertEquals(FenterioReaderConnectionResult(reader, null), service.connect(FenterioDiscoveredReader("Moby5500")))
        // Two connects but one connectAndInitialize: the second connect reused the already
        // initialized reader.
        assertEquals(1, calls.count { it == "connectAndInitialize" })
    }

    @Test
    fun connectingToAReaderTheSdkCannotSelectAnswersWithAnError() = runBlocking {
        val readers = fake<ECLDevicesInterface<ECLCardReaderInterface>>()
        val service = object : RegistryConnectionService(withAccount(fake { name, _ -> readers.takeIf { name == "getCardReaders" } })) {
            override fun onLedPairingPrompt(confirmationInterface: ECLLedDevicePairingConfirmationInterface, ledSequence: List<Set<FenterioLedColor>>, cardReaderName: String) = Unit
        }
        // withTimeout turns a connect that never resumes into a failure after 10 s instead of a
        // hung test.
        val result = withTimeout(10.seconds) { service.connect(FenterioDiscoveredReader("Gone")) }
        assertNull(result.readerInterface)
        assertEquals(ECLCommerceError.Codes.ECLCardReaderCannotSelect, (result.error as ECLCommerceError).code)
    }

    /**
     * A credentials provider that never has credentials.
     */
    private val noCredentials = object : FenterioCredentialsProvider { override suspend fun getCredentials() = null }

    /** An initializer that already holds [account]. */
    private fun withAccount(account: ECLAccountInterface) =
        object : FenterioInitializer(RuntimeEnvironment.getApplication(), noCredentials, GlobalScope) {
            // Overriding account hands the fake account straight to the services, without any
            // initialization.
            override val account = account
            // error() throws, so any attempt to build an account listener fails the test.
            override fun createAccountListener(context: nornelin.content.Context, credentials: FenterioCredentials, posAccountInitializationListener: PosAccountInitializationListener): ECLAccountListener = error("not created")
            // Both hooks do nothing: these tests never initialize an account or set connection
            // criteria through the initializer.
            override fun onBeforeInitialize() = Unit
            override fun onSetPreferredConnectionCriteria(criteriaBuilder: ECLConnectionCriteria.Builder) = Unit
        }
}
