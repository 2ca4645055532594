/*
 * Connects card readers over a chosen connection type, Bluetooth by default. It turns a reader's
 * LED pairing request into a per-step colour list for subclasses. Before connecting, it attaches a
 * pairing listener to the reader and logs when the reader's name matches no bonded Bluetooth
 * device. When the reader sends an LED sequence with a confirmation interface, each step becomes a
 * set of FenterioLedColor values. That list and the reader name go to onLedPairingPrompt, which a
 * subclass implements to show the prompt and confirm it.
 */
package com.alrolio.post.fenterio.sdk.register.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLDeviceInterface
import com.fenterio.commerce.ECLLedDevicePairingConfirmationInterface
import com.fenterio.commerce.datatype.ECLConnectionType
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.discovery.WixConnectCardReaderService
import com.alrolio.post.fenterio.sdk.discovery.listener.CardReaderConnectionListener
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioReaderConnectionResult
import com.alrolio.post.fenterio.sdk.register.listener.RegisterCardReaderConnectionListener
import com.alrolio.post.fenterio.sdk.register.listener.RegisterDeviceLedPairingListener
import com.alrolio.post.fenterio.sdk.register.model.FenterioLedColor
import timber.log.Timber

abstract class RegistryConnectionService(
    initializer: FenterioInitializer,
    override val connectionType: ECLConnectionType = ECLConnectionType.BT,
) : WixConnectCardReaderService(initializer) {

    /**
     * Wraps the result callback in a listener that forwards each connection result unchanged.
     */
    override fun createCardReaderListener(
        onReaderConnectionResult: (FenterioReaderConnectionResult) -> Unit,
    ): CardReaderConnectionListener = object : RegisterCardReaderConnectionListener() {
        override fun onConnectionResult(result: FenterioReaderConnectionResult) {
            onReaderConnectionResult(result)
        }
    }

    override fun onBeforeConnectAndInitialize(
        cardReaderInterface: ECLCardReaderInterface
    ) {
        addLedPairingListener(cardReaderInterface)
        val name = cardReaderInterface.getName()
        if (!isPaired(name)) {
            Timber.d("Pairing needed: Press power button on Moby/5500")
        }
    }

    private fun addLedPairingListener(cardReaderInterface: ECLCardReaderInterface) {
        cardReaderInterface.addDevicePairingListener(object : RegisterDeviceLedPairingListener() {
            override fun deviceLedPairingSequence(
                device: ECLDeviceInterface?,
                ledSequence: MutableList<Any?>?,
                confirmationInterface: ECLLedDevicePairingConfirmationInterface?,
            ) {
                super.deviceLedPairingSequence(device, ledSequence, confirmationInterface)
                // Without a confirmation interface there is nothing to answer, so no prompt is
                // raised; the super call above still runs.
                if (confirmationInterface == null) return

                val stepColors: List<Set<FenterioLedColor>> =
                    (ledSequence ?: emptyList<Any?>()).mapNotNull { step ->
                        val stepText = step.toString()
                        // Each step's text is searched for on-flags, and a step with none gives an
                        // empty set. Because setOfNotNull never returns null, the list keeps one
                        // entry per step. For example, a step containing blueOn=true and
                        // redOn=true gives {BLUE, RED}.
                        setOfNotNull(
                            FenterioLedColor.BLUE.takeIf { stepText.contains("blueOn=true") },
                            FenterioLedColor.GREEN.takeIf { stepText.contains("yellowOn=true") },
                            FenterioLedColor.ORANGE.takeIf { stepText.contains("orangeOn=true") },
                            FenterioLedColor.RED.takeIf { stepText.contains("redOn=true") },
                        )
                    }

                // The reader name is read again here, when the sequence arrives, rather than
                // captured earlier.
                onLedPairingPrompt(confirmationInterface, stepColors, cardReaderInterface.getName())
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun isPaired(deviceName: String): Boolean {
        // A missing adapter or a SecurityException counts as not paired, which only causes the log
        // line above.
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        return try {
            // Names are matched case-insensitively against every bonded device.
            defaultAdapter.bondedDevices.any { it.name.equals(deviceName, ignoreCase = true) }
        } catch (_: SecurityException) {
            false
        }
    }

    /**
     * Subclasses show the colour steps, in order, and answer through the confirmation interface.
     */
    abstract fun onLedPairingPrompt(
        confirmationInterface: ECLLedDevicePairingConfirmationInterface,
        ledSequence: List<Set<FenterioLedColor>>,
        cardReaderName: String,
    )
}
