/*
 * Sets up and runs card sale transactions against the account held by a FenterioInitializer, for
 * subclasses to build on. A subclass supplies the listener through createTransactionListener. It
 * then passes one transaction, one tender and that listener to execute, and passes the same three
 * objects to cancelTransaction to stop the transaction. Every call goes through
 * account.transactionProcessor, and the account is read again from the initializer on each access.
 * The account and information flows come straight from the initializer.
 */
package com.alrolio.post.fenterio.sdk.payment

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLAccountInformation
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLAccountMarketSegment
import com.fenterio.commerce.ECLCardTenderInterface
import com.fenterio.commerce.ECLCurrencyTransactionInterface
import com.fenterio.commerce.ECLTransactionProcessingListener
import com.fenterio.commerce.datatype.ECLMoney
import com.fenterio.commerce.datatype.ECLSignatureOption
import com.fenterio.commerce.datatype.ECLTriState
import com.alrolio.post.fenterio.sdk.account.FenterioInitializedAccountAware
import com.alrolio.post.fenterio.sdk.account.FenterioInitializer
import com.alrolio.post.fenterio.sdk.payment.listener.TransactionProcessingListener
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import kotlinx.coroutines.flow.Flow

/**
 * Base class for any class that executes payment transactions.
 */
public abstract class WixPaymentTransactionService(
    private val initializer: FenterioInitializer,
) : FenterioInitializedAccountAware, PaymentTransactionService {
    /**
     * Builds an instance of [ECLCurrencyTransactionInterface] in order to execute a payment transaction.
     * @param amount the payment amount.
     */
    protected open fun buildTransaction(amount: ECLMoney, wixTransactionId: String): ECLCurrencyTransactionInterface =
        account.transactionProcessor.createSaleTransactionWithSubtotal(amount).apply {
            // Lodging data is cleared and the segment is fixed to retail, so every sale built here
            // is a plain retail sale whatever the account defaults are.
            lodgingData = null
            marketSegment = ECLAccountMarketSegment.RETAIL
            // Stores the caller's transaction id on the processor transaction, so the outcome can
            // be matched back to the caller's own record.
            merchantTransactionReference = wixTransactionId
            // The gratuity is zero in the sale's own currency, so the money object always matches
            // the amount. For example, an amount in EUR gets a gratuity of 0 in EUR.
            appGratuity = ECLMoney(amount.currencyCode, 0)
            isTaxInclusive = false
            // With partial approval set to NO, the sale should be approved for the full amount or
            // not at all.
            setIsPartialApprovalAllowed(ECLTriState.NO)
        }

    /**
     * Builds an instance of [ECLCardTenderInterface] in order to set the payment tender.
     */
    protected open fun buildCardTender(): ECLCardTenderInterface =
        account.transactionProcessor.createCardTender().apply {
            setOriginalAuthorizationResponseData("0")
            setPs2000Data("0")
            setSignatureOption(ECLSignatureOption.DISABLED)
            // Signature capture is turned off, and manually keyed card entry must carry AVS data.
            requireAvsForManualKeyTransaction = true
        }

    /**
     * Executes a payment transaction.
     */
    protected fun execute(
        transaction: ECLCurrencyTransactionInterface,
        tender: ECLCardTenderInterface,
        transactionListener: ECLTransactionProcessingListener,
    ) = account.transactionProcessor.processTransaction(
        transaction,
        tender,
        transactionListener,
    )

    /**
     * Attempts to cancel an ongoing payment transaction.
     *
     * @return a [ECCError], if any occurred, or null otherwise.
     */
    protected fun cancelTransaction(
        transaction: ECLCurrencyTransactionInterface,
        tender: ECLCardTenderInterface,
        transactionListener: ECLTransactionProcessingListener,
    ): ECCError? = account.transactionProcessor.cancelTransaction(
        transaction,
        tender,
        transactionListener,
    )

    /**
     * Subclasses build the listener that will receive processor callbacks. The lambda is where the
     * single PaymentTransactionResult for the transaction is handed back.
     */
    protected abstract fun createTransactionListener(
        onTransactionResult: (PaymentTransactionResult) -> Unit,
    ): TransactionProcessingListener

    /**
     * This is a getter with no backing field, so each use asks the initializer again and picks up
     * whatever account it currently holds.
     */
    override val account: ECLAccountInterface get() =
        initializer.account

    /**
     * Both flows are passed through from the initializer unchanged, so collectors see the
     * initializer's own emissions.
     */
    override fun accountFlow(): Flow<ECLAccountInterface?> =
        initializer.accountFlow()

    override fun accountInformationFlow(): Flow<ECLAccountInformation?> =
        initializer.accountInformationFlow()
}
