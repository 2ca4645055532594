/*
 * Brings up the commerce SDK once, creates an account and publishes it, with its account
 * information, through two state flows. The first call to accountFlow or accountInformationFlow
 * starts a lazy async job that runs initialize. That job calls the subclass hook
 * onBeforeInitialize, initializes the Android SDK, sets connection criteria with SSL client
 * certificate paths and resets the extensions. It then suspends in createAccount until the
 * listener reports both an account and its information, or a failure. Subclasses supply the
 * account listener and the connection criteria, while the account property and both flow getters
 * read the flows that the listener fills.
 */
package com.alrolio.post.fenterio.sdk.account

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLAccountInformation
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLAccountListener
import com.fenterio.commerce.ECLAccountValidationListener
import com.fenterio.commerce.ECLCommerce
import com.fenterio.commerce.ECLCommerceAndroid
import com.fenterio.commerce.ECLCommerceException
import com.fenterio.commerce.ECLCommerceExtension
import com.fenterio.commerce.ECLConnectionConfiguration
import com.fenterio.commerce.ECLConvergeExtension
import com.fenterio.commerce.ECLDispatcher
import com.fenterio.commerce.ECLPaymentGatewayType
import com.fenterio.commerce.datatype.ECLConnectionCriteria
import com.fenterio.commerce.datatype.ECLConnectionParameter
import com.alnolix.rbasdk_android_adapter.RBASDKAdapter
import com.alrolio.post.fenterio.sdk.account.errors.AccountDidFailToInitializeException
import com.alrolio.post.fenterio.sdk.account.errors.AccountInformationRetrievalDidFailException
import com.alrolio.post.fenterio.sdk.account.model.ConvergeCredentials
import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials
import com.alrolio.post.fenterio.sdk.account.model.UnifiedGatewayCredentials
import nornelin.android.os.AndroidHandler
import nornelin.content.android.AndroidContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Initialize, hold and give access to ECLAccountInterface
 */
abstract class FenterioInitializer(
    protected val application: Application,
    protected val credentialsProvider: FenterioCredentialsProvider,
    coroutineScope: CoroutineScope,
): FenterioInitializedAccountAware {

    /**
     * Open so a subclass can supply another scope; ensureInitialized launches its waiting
     * coroutine in whatever this returns.
     */
    protected open val coroutineScope: CoroutineScope = coroutineScope

    /**
     * Stays null until a success callback stores an account; the account getter waits here for the
     * first non-null value.
     */
    private val _accountFlow: MutableStateFlow<ECLAccountInterface?> = MutableStateFlow(null)
    private val _accountInformationFlow: MutableStateFlow<ECLAccountInformation?> =
        MutableStateFlow(null)
    /**
     * Lazy, so initialization starts on the first ensureInitialized call only. Later calls await
     * the same Deferred, so an exception thrown by initialize is rethrown to every awaiter instead
     * of starting initialization again.
     */
    private val initializationDeferred: Deferred<Unit> by lazy {
        coroutineScope.async {
            initialize()
        }
    }

    protected abstract fun createAccountListener(context: nornelin.content.Context, credentials: FenterioCredentials, posAccountInitializationListener: PosAccountInitializationListener): ECLAccountListener

    protected abstract fun onBeforeInitialize()

    /**
     * Blocks the calling thread until an account has been published. While the flow is still null,
     * for example after a failed initialization, this call does not return.
     */
    override val account: ECLAccountInterface get() = runBlocking {
        accountFlow().filterNotNull().first().also {
            Timber.d("[cr][fenterio] retrieved account: $it")
        }
    }

    /**
     * Starts or joins the initialization job without waiting for it, and only logs a failure.
     * Callers see a failure only as flows that stay null.
     */
    protected fun ensureInitialized() {
        coroutineScope.launch {
            try {
                initializationDeferred.await()
            } catch (e: Exception) {
                Timber.e(e, "[cr][fenterio] create account failure ${e.message}")
            }
        }
    }

    override fun accountFlow(): Flow<ECLAccountInterface?> {
        ensureInitialized()
        return _accountFlow
    }

    override fun accountInformationFlow(): Flow<ECLAccountInformation?> {
        ensureInitialized()
        return _accountInformationFlow
    }

    /**
     * A non-null error returned by the SDK initialize is only logged; account creation goes ahead
     * either way.
     */
    internal suspend fun initialize() {
        Timber.d("[cr][fenterio] FenterioInitializer initialize")
        onBeforeInitialize()
        val requestError = ECLCommerceAndroid.initialize(
            application,
            AndroidContext(application.applicationContext)
        )
        if (null != requestError) {
            Timber.e("[cr][fenterio] Fenterio SDK initialized with error: $requestError")
        } else {
            Timber.d("[cr][fenterio] Fenterio SDK initialized successfully (no error returned)")
        }
        createAccount()
    }

    private suspend fun createAccount() {
        Timber.d("[cr][fenterio] FenterioInitializer createAccount")

        // Steps run in this order: connection criteria, RBA application context, extension resets,
        // then account creation.
        setPreferredConnectionCriteria()

        // Initialize RBA SDK
        initializeRbaSdk()

        // Reset Extension
        ECLCommerceExtension.Instance.reset()
        ECLConvergeExtension.Instance.reset()

        // Listener callbacks passed through this dispatcher are posted to the main looper.
        val dispatcher = ECLDispatcher(AndroidHandler(Handler(Looper.getMainLooper())))
        // Missing credentials throw before any listener exists. The exception leaves initialize,
        // fails the Deferred and is logged by ensureInitialized.
        val credentials = credentialsProvider.getCredentials()
            ?: throw AccountDidFailToInitializeException("no Fenterio credentials set")

        // Suspends until the listener from createPosAccountInitializationListener resumes this
        // continuation, either normally or with an exception.
        suspendCoroutine { continuation ->
            val accountListenerDelegate = createAccountListener(
                AndroidContext(application.applicationContext),
                credentials,
                createPosAccountInitializationListener(continuation)
            )

            Timber.d("[cr][fenterio] account listener delegate: ${accountListenerDelegate::class.simpleName}")

            // This when is used as an expression with no else branch, so it must cover every
            // FenterioCredentials subtype. Adding a subtype breaks compilation here until it is
            // mapped.
            val paymentGatewayType = when (credentials) {
                is UnifiedGatewayCredentials -> ECLPaymentGatewayType.UnifiedGateway
                is ConvergeCredentials -> ECLPaymentGatewayType.Converge
            }
            Timber.d("[cr][fenterio] paymentGatewayType: $paymentGatewayType")
            ECLCommerce.createAccount(
                accountListenerDelegate,
                dispatcher,
                paymentGatewayType
            )

            Timber.d("[cr][fenterio] FenterioInitializer account is created")
        }
    }

    /**
     * Starts two independent validations, BMS credentials first and then the account, and only
     * logs their results. Each read of account blocks until initialization has published one.
     */
    protected fun validateAccount() {
        account.validateBmsCredentials(
            object : ECLAccountValidationListener {
                override fun accountDidValidate(account: ECLAccountInterface?) {
                    Timber.d("[cr][fenterio] accountDidValidate: $account")
                }

                override fun accountDidFailToValidate(
                    account: ECLAccountInterface?,
                    error: ECCError?
                ) {
                    Timber.e("[cr][fenterio] accountDidFailToValidate: $account, error: ${error?.debugDescription}")
                }
            }
        )

        account.validateAccount(
            object : ECLAccountValidationListener {
                override fun accountDidValidate(account: ECLAccountInterface?) {
                    Timber.d("[cr][fenterio] accountDidValidate: $account")
                }

                override fun accountDidFailToValidate(
                    account: ECLAccountInterface?,
                    error: ECCError?
                ) {
                    Timber.e("[cr][fenterio] accountDidFailToValidate: $account, error: ${error?.debugDescription}")
                }
            }
        )
    }
    
    /**
     * The subclass hook edits the builder first, then the connection parameters are set on it. A
     * failure to apply the criteria is logged, and initialization continues.
     */
    protected open fun setPreferredConnectionCriteria() {
        val connectionCriteriaBuilder = ECLConnectionCriteria.Builder()
        onSetPreferredConnectionCriteria(connectionCriteriaBuilder)
        connectionCriteriaBuilder.setConnectionParameters(getConnectionParameters())
        try {
            ECLConnectionConfiguration.getInstance()
                .setConnectionCriteria(connectionCriteriaBuilder.build())
        } catch (e: ECLCommerceException) {
            Timber.e("[cr][fenterio] Failed to set connection criteria: ${e.message}")
        }
    }

    protected abstract fun onSetPreferredConnectionCriteria(criteriaBuilder: ECLConnectionCriteria.Builder)

    private fun initializeRbaSdk() {
        RBASDKAdapter.SetApplicationContext(application.applicationContext)
    }

    /**
     * Return the SSL client certificate connection parameters
     */
    protected open fun getConnectionParameters(): Map<ECLConnectionParameter, String?> {
        // The certificate key files ship as assets and are copied into internal storage, because
        // the SDK is given file paths.
        val valid = "CERT-20261020-Android-CLIENT_L1K.bks"
        val validPath = getFilePathForAsset(application.applicationContext, valid)
        val backup = "CERT-20260124-Android-CLIENT_BACKUP_L1K.bks"
        val backupPath = getFilePathForAsset(application.applicationContext, backup)
        return mapOf(
            ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE to null,
            ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE to validPath,
            ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE to backupPath,
            ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD to "<KEYSTORE_PASSWORD>",
        )
    }

    /**
     * Copies an asset into filesDir once and returns its absolute path. A file that already exists
     * is reused as it is, and the path is returned even when the copy throws IOException.
     */
    protected fun getFilePathForAsset(context: Context, fileName: String): String {
        val fullPath = File(context.filesDir, fileName)

        if (!fullPath.exists()) {
            try {
                context.assets.open(fileName).use { asset ->
                    fullPath.outputStream().use { fos ->
                        val buffer = ByteArray(1024)
                        var length: Int
                        // read returns -1 at end of stream, which ends the loop. Each write uses
                        // only the bytes just read, e.g. 300 bytes of the final 1024-byte buffer.
                        while (asset.read(buffer).also { length = it } > 0) {
                            fos.write(buffer, 0, length)
                        }
                    }
                }
            } catch (e: IOException) {
                Timber.e("[cr][fenterio] Could not open asset $fileName: ${e.message}")
            }
        }

        return fullPath.absolutePath
    }

    /**
     * Bridges SDK callbacks to the suspended createAccount. Success callbacks store values in the
     * flows and resume only once both account and information are non-null; failure callbacks
     * resume with an exception.
     */
    private fun createPosAccountInitializationListener(continuation: Continuation<Unit>): PosAccountInitializationListener {
        return object : PosAccountInitializationListener {

            /**
             * An account alone does not resume. For example, accountDidInitialize with the
             * information still null only publishes the account.
             */
            override fun accountDidInitialize(account: ECLAccountInterface?) {
                _accountFlow.value = account
                tryResumeIfReady()
            }

            override fun accountInformationRetrievalDidSucceed(
                account: ECLAccountInterface?,
                accountInformation: ECLAccountInformation?
            ) {
                _accountFlow.value = account
                _accountInformationFlow.value = accountInformation
                tryResumeIfReady()
            }

            override fun accountDidFailToInitialize(account: ECLAccountInterface?, error: ECCError?) {
                // The SDK error's debugDescription becomes the exception message, so the Deferred
                // fails and ensureInitialized logs it.
                continuation.resumeWithException(AccountDidFailToInitializeException(error?.debugDescription))
            }

            override fun accountInformationRetrievalDidFail(
                account: ECLAccountInterface?,
                error: ECCError?
            ) {
                continuation.resumeWithException(AccountInformationRetrievalDidFailException(error?.debugDescription))
            }

            /**
             * Reads the flows rather than the callback arguments, so the order in which the two
             * success callbacks arrive does not matter.
             */
            private fun tryResumeIfReady() {
                val accountValue = _accountFlow.value
                val accountInfoValue = _accountInformationFlow.value
                if (null != accountValue && null != accountInfoValue) {
                    continuation.resume(Unit)
                }
            }
        }
    }
}
