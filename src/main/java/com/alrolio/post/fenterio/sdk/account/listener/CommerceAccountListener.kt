/*
 * Adapts a card-commerce SDK's account callbacks to this app. It gives the SDK the
 * bridge-maintenance credentials and a settings store backed by SharedPreferences, and it writes
 * certificate files the SDK pushes into the app's files directory. On initialization it configures
 * the account and its sub-listeners. Success, failure and account-information results all end in
 * the PosAccountInitializationListener, so that listener hears each outcome only after this class
 * has done its own work. Subclasses supply processor-specific credentials through the overridable
 * credentials property and may change certificate handling and the log level.
 */
package com.alrolio.post.fenterio.sdk.account.listener

import android.app.Application

import androidx.core.content.edit

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECCSensitiveData
import com.fenterio.commerce.ECCSensitiveDataInterface
import com.fenterio.commerce.ECLAccountInformation
import com.fenterio.commerce.ECLAccountInformationRetrievalListener
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLAccountListener
import com.fenterio.commerce.ECLCardReaderDailyRebootNotificationListener
import com.fenterio.commerce.ECLCardReaderUpdateOperation
import com.fenterio.commerce.ECLPersistentSettingsInterface
import com.fenterio.commerce.ECLProxyInfo
import com.fenterio.commerce.ECLStoreAndForwardListener
import com.fenterio.commerce.ECLTmsUpdateListener
import com.fenterio.commerce.ECLTransactionProgress
import com.fenterio.commerce.ECLUpdateKeysListener
import com.fenterio.commerce.datatype.ECLCertificateInfo
import com.fenterio.commerce.datatype.ECLConnectionParameter
import com.fenterio.commerce.datatype.ECLCurrencyCode
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode
import com.fenterio.commerce.datatype.logging.ECLCommerceLogLevel
import com.fenterio.commerce.datatype.logging.ECLCommerceLoggerConfiguration
import com.alrolio.post.fenterio.sdk.account.PosAccountInitializationListener
import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials

import nornelin.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import timber.log.Timber

/**
 * context is handed back to the SDK as is, while application is used only for the preferences file
 * and the files directory.
 */
abstract class CommerceAccountListener(
    private val context: Context,
    private val application: Application,
    protected open val credentials: FenterioCredentials,
    private val posAccountInitializationListener: PosAccountInitializationListener,
) : ECLAccountListener, ECLAccountInformationRetrievalListener {

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file name is fixed, so every instance in the app reads
     * and writes the same settings.
     */
    private val persistentPrefs = application.getSharedPreferences("persistent.preferences", 0)

    override fun getApplicationContext(): Context = context

    override fun accountDefaultCurrencyDidChange(account: ECLAccountInterface?, defaultCurrencyCode: ECLCurrencyCode?) {
        Timber.i("[cr][fenterio] accountDefaultCurrencyDidChange: $account, defaultCurrencyCode: $defaultCurrencyCode")
    }

    /**
     * A null info object is logged and ignored, so handleCertificateUpdate can rely on a non-null
     * argument.
     */
    override fun certificateUpdateRequired(eclCertificateInfo: ECLCertificateInfo?) {
        if (eclCertificateInfo == null) {
            Timber.e("[cr][fenterio] certificateUpdateRequired: ECLCertificateInfo is null")
            return
        }
        Timber.d("[cr][fenterio] certificateUpdateRequired: $eclCertificateInfo")
        handleCertificateUpdate(eclCertificateInfo)
    }

    /**
     * Each call wraps the current credential strings in a new ECCSensitiveData; nothing is cached
     * here.
     */
    override fun getBridgeMaintenanceSystemUsername(account: ECLAccountInterface?): ECCSensitiveDataInterface = ECCSensitiveData(credentials.bmsUsername)

    override fun getBridgeMaintenanceSystemPassword(account: ECLAccountInterface?): ECCSensitiveDataInterface = ECCSensitiveData(credentials.bmsPassword)


    override fun bridgeMaintenanceSystemFailure(error: ECCError?) {
        Timber.e("[cr][fenterio] bridgeMaintenanceSystemFailure: ${error?.debugDescription}")
    }

    override fun bridgeMaintenanceSystemSuccess() {
        Timber.d("[cr][fenterio] bridgeMaintenanceSystemSuccess")
    }

    /**
     * A new adapter is built on each call, but all of them share persistentPrefs, so saved values
     * outlive both the adapter and the process. The edit block applies asynchronously by default,
     * and a read right after a save already sees the in-memory value.
     */
    override fun getPersistentSettings(): ECLPersistentSettingsInterface {
        return object : ECLPersistentSettingsInterface {
            override fun clearSettingForKey(key: String?) {
                persistentPrefs.edit {
                    remove(key)
                }
            }

            override fun saveSetting(key: String?, value: String?) {
                persistentPrefs.edit {
                    putString(key, value)
                }
            }

            /**
             * Returns null when the key was never saved or has been cleared.
             */
            override fun retrieveSettingForKey(key: String?): String? {
                return persistentPrefs.getString(key, null)
            }
        }
    }

    /**
     * Each entry is handled by its connection parameter. For the keystore-password entry, only the
     * presence of the password is logged. The three listed certificate and key-file kinds are
     * copied into the files directory under the entry's filename, and any other kind is skipped.
     * FileOutputStream opens without append, so a file with the same name is overwritten.
     */
    protected open fun handleCertificateUpdate(eclCertificateInfo: ECLCertificateInfo) {
        eclCertificateInfo.certificateFiles.forEach {
            val eclConnectionParameter = it.eclConnectionParameter
            val filename = it.filename
            val fileContents = it.fileContents
            Timber.d("[cr][fenterio] Certificate File - Connection Parameter: $eclConnectionParameter")

            when (eclConnectionParameter) {
                ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD -> {
                    // The password is read from the info object, not from the entry, and is
                    // decoded as UTF-8 only to test that it is non-empty.
                    val passwdValue = eclCertificateInfo.keystorePassword.toString(Charsets.UTF_8)
                    if (passwdValue.isNotEmpty()) {
                        Timber.d("[cr][fenterio] Keystore password received and set")
                    }
                }

                ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE,
                ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE,
                ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE -> {
                    val filesDir = this.application.applicationContext.filesDir
                    val certFile = File(filesDir, filename)
                    inputStreamToFile(fileContents, certFile)
                }

                else -> {}
            }
        }
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1; a 5000-byte stream is written
     * as 2048, 2048 and 904 bytes. use closes the output file even when an error occurs, but the
     * input stream is left open. Any IOException, including failure to open the file, is logged
     * and swallowed, so the loop in handleCertificateUpdate goes on with the next entry.
     */
    private fun inputStreamToFile(inputStream: InputStream, certFile: File) {
        try {
            FileOutputStream(certFile).use { stream ->
                val buffer = ByteArray(2048)
                var bytesRead = -1
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    stream.write(buffer, 0, bytesRead)
                }
            }
        } catch (e: IOException) {
            Timber.e("Failed to write certificate file: ${certFile.name}, error: ${e.message}")
        }
    }

    override fun accountDidFailToInitialize(account: ECLAccountInterface?, error: ECCError?) {
        posAccountInitializationListener.accountDidFailToInitialize(account, error)
    }

    /**
     * Cached information takes the same path as a fresh retrieval, so the POS listener gets both
     * through one callback.
     */
    override fun accountInformationRetrievalDidSucceedFromCache(
        account: ECLAccountInterface?,
        accountInformationFromCache: ECLAccountInformation?
    ) {
        Timber.d("[cr][fenterio] accountInformationRetrievalDidSucceedFromCache")
        accountInformationRetrievalDidSucceed(account, accountInformationFromCache)
    }

    /**
     * Configures the account in a fixed order. It turns off credential validation, sets up
     * store-and-forward when present, and attaches the update-keys, daily-reboot, TMS and
     * serial-number listeners. It then sets the global log level and the cardholder input mode.
     * The POS listener is notified last, so every listener is already in place by then.
     */
    override fun accountDidInitialize(account: ECLAccountInterface?) {
        Timber.d("[cr][fenterio] accountDidInitialize: $account")
        account?.requiresCredentialValidation = false

        val storeAndForward = account?.storeAndForward

        if (storeAndForward != null) {
            Timber.d("[cr][fenterio] Store and Forward is enabled for account: $storeAndForward")
            // Account switching is turned off for offline authorization. Store-and-forward still
            // requires credential validation, even though validation was turned off for the main
            // account above.
            storeAndForward.setCanSwitchAccountWhenAuthorizingOffline(false)
            storeAndForward.requiresCredentialValidation = true
        } else {
            Timber.w("[cr][fenterio] Store and Forward is not available for this account.")
        }

        account?.setUpdateKeysListener(object : ECLUpdateKeysListener {
            override fun updateKeysProgress(progress: ECLTransactionProgress?) {
                Timber.d("[cr][fenterio] updateKeysProgress: ${progress?.name}")
            }

            override fun updateKeysPercentComplete(percentComplete: Int, currentOperation: ECLCardReaderUpdateOperation?) {
                // A new formatter per callback stamps each line with local wall-clock time, for
                // example "14:05:09: <operation>" followed by the percentage.
                val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val dateString = formatter.format(Date())
                Timber.i("$dateString: $currentOperation\n Card reader update progress:$percentComplete%")
            }

            override fun updateKeysCompleted() {
            }

            override fun updateKeysFailed(error: ECCError?) {
                Timber.e("[cr][fenterio] updateKeysFailed: ${error?.debugDescription}")
            }
        })

        account?.setCardReaderDailyRebootNotificationListener(object :
            ECLCardReaderDailyRebootNotificationListener {
            override fun cardReaderWillPerformDailyReboot(millisUntilReboot: Long) {
                val date = Calendar.getInstance()
                date.time = Date(millisUntilReboot)
                Timber.d("The card reader will automatically reboot in ${date.get(Calendar.MINUTE)} minutes, ${date.get(Calendar.SECOND)} seconds")
            }

            override fun cardReaderWillReconnect() {
                Timber.i("The card reader will reconnect now")
            }
        })

        account?.setTmsUpdateListener(object : ECLTmsUpdateListener {
            override fun started(progress: ECLTransactionProgress?) {
                Timber.d("[cr][fenterio] TMS update started: ${progress?.name}")
            }

            override fun progress(progress: ECLTransactionProgress?) {
                Timber.d("[cr][fenterio] TMS update progress: ${progress?.name}")
            }

            override fun completed(
                success: Boolean,
                progress: ECLTransactionProgress?,
                error: ECCError?
            ) {
                Timber.d("[cr][fenterio] TMS update completed: success=$success, progress=${progress?.name}, error=${error?.debugDescription}")
            }

            override fun shouldSetCardReaderToUse(availableCardReaders: List<String>?) {
                Timber.d("[cr][fenterio] shouldSetCardReaderToUse: $availableCardReaders")
            }

            override fun selectedCardReader(selectedCardReader: String?) {
                Timber.d("[cr][fenterio] selectedCardReader: $selectedCardReader")
            }
        })

        account?.setCardReaderSerialNumberListener { serialNumber ->
            Timber.d("[cr][fenterio] Card reader serial number: $serialNumber")
        }
        // The level is set on the SDK-wide logger singleton, so it affects every account;
        // subclasses change it by overriding logLevel.
        ECLCommerceLoggerConfiguration.getInstance().setLogLevel(logLevel)
        // Unlike the safe calls above, this line needs a non-null account and throws otherwise, so
        // the POS listener is never reached with null from this method.
        account!!.setTerminalCardholderInputMode(ECLTerminalCardholderInputMode.UNSET)

        posAccountInitializationListener.accountDidInitialize(account)
    }

    /**
     * Also receives cache results through accountInformationRetrievalDidSucceedFromCache.
     */
    override fun accountInformationRetrievalDidSucceed(account: ECLAccountInterface?, accountInformation: ECLAccountInformation?) {
        posAccountInitializationListener.accountInformationRetrievalDidSucceed(account, accountInformation)
        Timber.d("[cr][fenterio] accountInformationRetrievalDidSucceed")
    }

    override fun accountInformationRetrievalDidFail(account: ECLAccountInterface?, error: ECCError?) {
        posAccountInitializationListener.accountInformationRetrievalDidFail(account, error)
    }

    /**
     * By default no proxy and no store-and-forward listener are provided; subclasses may override
     * either.
     */
    override fun getProxyInfo(): ECLProxyInfo? = null
    override fun getStoreAndForwardListener(): ECLStoreAndForwardListener? = null
    /**
     * TRACE unless overridden, and it is applied in accountDidInitialize.
     */
    protected open val logLevel: ECLCommerceLogLevel
        get() = ECLCommerceLogLevel.TRACE
}
