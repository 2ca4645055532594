/*
 * Turns the SDK's callback-based device search into a cold Flow of discovered reader names. Each
 * collection narrows the global ECLConnectionConfiguration to card readers while keeping every
 * other existing criterion, then starts findDevices with the caller's arguments. The listener
 * pushes each named device into the flow's channel and closes it when the search is done, which
 * completes collection.
 */
package com.alrolio.post.fenterio.sdk.discovery

import android.app.Application

import com.fenterio.commerce.ECLCommerceException
import com.fenterio.commerce.ECLConnectionConfiguration
import com.fenterio.commerce.ECLFindDevicesListener
import com.fenterio.commerce.ECLFindDevicesSearchResult
import com.fenterio.commerce.datatype.ECLConnectionCriteria
import com.fenterio.commerce.datatype.ECLConnectionParameter
import com.fenterio.commerce.datatype.ECLConnectionType
import com.fenterio.commerce.datatype.ECLDeviceType
import com.alrolio.post.fenterio.sdk.account.FenterioInitializedAccountAware
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.discovery.model.FenterioDiscoveredReader

import nornelin.content.Context
import nornelin.content.android.AndroidContext

import java.io.File
import java.util.EnumSet

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import timber.log.Timber

/**
 * The account comes from the initializer through interface delegation, and the Application is used
 * only to give the search listener its context.
 */
abstract class WixCardReaderDiscoveryService(
    private val initializer: FenterioInitializer,
    private val application: Application
) : CardReaderDiscoveryService, FenterioInitializedAccountAware by initializer {

    /**
     * Each collection runs the whole block again, so collecting twice starts two searches and
     * rewrites the global criteria twice.
     */
    override fun discover(
        forceToDisconnect: Boolean,
        timeoutInSeconds: Int
    ): Flow<FenterioDiscoveredReader> = callbackFlow {
        Timber.w("[cr][discover] Discovering card readers...")

        // Reads the delegated account once, so the log and the findDevices call below use the same
        // instance.
        val account = account
        Timber.d("[cr][discover] Fenterio account ready: $account")

        // Search for Card Reader device type only
        val deviceTypes = EnumSet.of(ECLDeviceType.CARD_READER)

        // Setup connection criteria
        val existingConnectionCriteria = ECLConnectionConfiguration.getInstance().connectionCriteria
        val connectionCriteria = ECLConnectionCriteria.Builder()
        Timber.d("[cr][discover][fenterio] existingConnectionCriteria: ${existingConnectionCriteria.connectionParameters}")
        Timber.d("[cr][discover][fenterio] existingConnectionCriteria: ${existingConnectionCriteria.enabledConnectionTypes}")
        Timber.d("[cr][discover][fenterio] existingConnectionCriteria: ${existingConnectionCriteria.enabledDeviceProviderTypes}")
        Timber.d("[cr][discover][fenterio] existingConnectionCriteria: ${existingConnectionCriteria.inetAddress}")
        Timber.d("[cr][discover][fenterio] existingConnectionCriteria: ${existingConnectionCriteria.clientKeystoreDate}")
        // Logs whether the backup and valid SSL client certificate key files named in the
        // parameters exist on disk, and prints null when a parameter is absent.
        Timber.d("exists1: ${existingConnectionCriteria.connectionParameters[ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE]?.let { File(it).exists() }}")
        Timber.d("exists2: ${existingConnectionCriteria.connectionParameters[ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE]?.let { File(it).exists() }}")
        // Copies every existing field except the device types, which are narrowed to CARD_READER,
        // and the built result replaces the singleton's criteria and stays there after this flow
        // ends.
        connectionCriteria
            .setEnabledDeviceTypes(deviceTypes)
            .setConnectionParameters(existingConnectionCriteria.connectionParameters)
            .setEnabledConnectionTypes(existingConnectionCriteria.enabledConnectionTypes)
            .setEnabledDeviceProviderTypes(existingConnectionCriteria.enabledDeviceProviderTypes)
            .setInetAddress(existingConnectionCriteria.inetAddress)
            .setClientKeystoreDate(existingConnectionCriteria.clientKeystoreDate)
        try {
            ECLConnectionConfiguration.getInstance().setConnectionCriteria(connectionCriteria.build())

        } catch (e: ECLCommerceException) {
            // A rejected criteria set is only logged, and the search still starts with whatever
            // criteria the singleton held before.
            Timber.e("[cr][discover][fenterio] Invalid device searching criteria...")
            Timber.e(e)
        }

        // Trigger discovery
        account.findDevices(object : ECLFindDevicesListener {

            override fun getApplicationContext(): Context {
                return AndroidContext(application)
            }

            override fun uponSearchingDevices(connectionTypes: EnumSet<ECLConnectionType>?) {
                Timber.d("[cr][discover][fenterio] uponSearchingDevices: connectionTypes = $connectionTypes")
            }

            override fun devicesSearchFound(name: String?, connectionType: ECLConnectionType?) {
                Timber.d("[cr][discover][fenterio] devicesSearchFound: name = $name, connectionType = $connectionType")
                // Devices reported without a name are dropped, and trySend is used because this
                // callback is not a coroutine and cannot suspend.
                name?.let { trySend(FenterioDiscoveredReader(name)) }
            }

            // Closing the channel ends collection normally, and without it the flow would stay
            // open until the collector cancels.
            override fun devicesSearchDone(deviceSearchResults: MutableList<ECLFindDevicesSearchResult>?) {
                Timber.d("[cr][discover][fenterio] devicesSearchDone: $deviceSearchResults")
                // Close the discovery flow when the discovery process is done
                channel.close()
            }

        }, forceToDisconnect, timeoutInSeconds)

        // Suspends until the done callback closes the channel or the collector cancels, and
        // callbackFlow fails if its block returns while the channel is still open.
        awaitClose()
    }

}
