/*
 * Adapts the processor's callback listener for payment transactions. It logs each callback, and it
 * turns the first completion or failure into exactly one PaymentTransactionResult sent to
 * onTransactionResult. Progress updates are forwarded to onTransactionProgressChanged. When the
 * processor asks for more information, shouldProvideInformation decides whether to resume. If so,
 * it calls continueProcessingTransaction on the account's processor and passes this same listener,
 * so later callbacks keep sharing one delivered-result flag. Subclasses override only the two open
 * hooks at the end.
 */
package com.alrolio.post.fenterio.sdk.payment.listener

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLAccountInterface
import com.fenterio.commerce.ECLBinLookupResult
import com.fenterio.commerce.ECLCardTenderInterface
import com.fenterio.commerce.ECLDccEligibilityInfo
import com.fenterio.commerce.ECLExtraChargeLookupOutcome
import com.fenterio.commerce.ECLSignatureVerificationRequirement
import com.fenterio.commerce.ECLTenderInterface
import com.fenterio.commerce.ECLTenderRequirementsInterface
import com.fenterio.commerce.ECLTransactionInterface
import com.fenterio.commerce.ECLTransactionOutcome
import com.fenterio.commerce.ECLTransactionProcessingCallbackListener
import com.fenterio.commerce.ECLTransactionProcessingListener
import com.fenterio.commerce.ECLTransactionProgress
import com.fenterio.commerce.ECLTransactionRequirementsInterface
import com.fenterio.commerce.ECLVoiceReferralRequirement
import com.fenterio.commerce.datatype.ECLAVSField
import com.fenterio.commerce.datatype.ECLConnectionType
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType
import com.alrolio.post.fenterio.sdk.payment.model.PaymentTransactionResult
import timber.log.Timber
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of [ECLTransactionProcessingListener] that logs the processing callbacks
 * and delivers a single processing result.
 */
public abstract class TransactionProcessingListener(
    private val account: ECLAccountInterface,
) : ECLTransactionProcessingListener() {

    /**
     * Completion and failure share this flag. compareAndSet lets only the first of them through,
     * even on different threads. For example, completion followed by failure delivers only the
     * completion.
     */
    private val hasDeliveredResult = AtomicBoolean(false)

    override fun needsPaymentAccountTypeSelection(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        paymentAndAccountTypes: EnumSet<ECLTransactionPaymentAndAccountType>?,
        transactionProcessingCallbackListener: ECLTransactionProcessingCallbackListener?,
    ) {
        // Only logs. The callback listener passed in is not called here, so no account type choice
        // is sent back from this class.
        Timber.i("[cr][fenterio][transaction] needsPaymentAccountTypeSelection: transaction=$transaction, tender=$tender, paymentAndAccountTypes=$paymentAndAccountTypes")
    }

    override fun uponSearchingDevices(connectionTypes: EnumSet<ECLConnectionType>?) {
        Timber.i("[cr][fenterio][transaction] uponSearchingDevices: connectionTypes=$connectionTypes")
    }

    override fun transactionDidComplete(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        outcome: ECLTransactionOutcome?,
    ) {
        // A successful end takes its identifier from the outcome. The error list is empty and the
        // outcome is kept on the result.
        Timber.i("[cr][fenterio][transaction] transactionDidComplete: transaction=$transaction, tender=$tender, outcome=$outcome")
        if (hasDeliveredResult.compareAndSet(false, true)) {
            onTransactionResult(
                PaymentTransactionResult(
                    identifier = outcome?.identifier,
                    errors = emptyList(),
                    transactionOutcome = outcome,
                ),
            )
        } else {
            Timber.d("[cr][connect][transaction] Ignoring duplicate transactionDidComplete callback")
        }
    }

    /**
     * Cancellation is only logged and does not set the flag. A later completion or failure
     * callback can still deliver a result.
     */
    override fun transactionDidCancel(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
    ) {
        Timber.i("[cr][fenterio][transaction] transactionDidCancel: transaction=$transaction, tender=$tender")
    }

    override fun transactionDidFail(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        errors: List<ECCError>?,
    ) {
        // A failure takes its identifier from the transaction's originalTransactionIdentifier. A
        // null error list becomes an empty one, and no outcome is attached.
        Timber.i("[cr][fenterio][transaction] transactionDidFail: transaction=$transaction, tender=$tender, errors=$errors")
        if (hasDeliveredResult.compareAndSet(false, true)) {
            onTransactionResult(
                PaymentTransactionResult(
                    identifier = transaction?.originalTransactionIdentifier,
                    errors = errors ?: emptyList(),
                    transactionOutcome = null,
                ),
            )
        } else {
            Timber.d("[cr][transaction][fenterio] Ignoring duplicate transactionDidFail callback")
        }
    }

    override fun shouldProvideInformation(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        transactionRequires: ECLTransactionRequirementsInterface?,
        tenderRequires: ECLTenderRequirementsInterface?,
    ) {
        Timber.i("[cr][fenterio][transaction] shouldProvideInformation: transaction=$transaction, tender=$tender, transactionRequires=$transactionRequires, tenderRequires=$tenderRequires")
        // Asserts tenderRequires is non-null. A null value throws NullPointerException here,
        // before any logging of requirements or any decision to continue.
        tenderRequires!!

        // This check and the single checks below only write debug logs. They do not change whether
        // processing continues.
        if (
            tenderRequires.isCardDataRequired ||
            tenderRequires.isDigitalSignatureRequired ||
            tenderRequires.requiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED ||
            tenderRequires.requiresSignatureVerification != ECLSignatureVerificationRequirement.NOT_REQUIRED
        ) {
            Timber.d("[cr][fenterio][transaction] Tender requires card data or digital signature, continuing transaction.")
        }
        if (tenderRequires.requiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED) {
            Timber.d("[cr][fenterio][transaction] Tender requires voice referral, continuing transaction.")
        }
        if (tenderRequires.requiresSignatureVerification != ECLSignatureVerificationRequirement.NOT_REQUIRED) {
            Timber.d("[cr][fenterio][transaction] Tender requires signature verification, continuing transaction.")
        }
        if (tenderRequires.isCardDataRequired) {
            // A null tender counts as not tokenized here, because the safe call gives null, which
            // is not true.
            if (tender?.isTokenizedCard == true) {
                Timber.d("[cr][fenterio][transaction] Tender is tokenized card, continuing transaction.")
            } else {
                Timber.d("[cr][fenterio][transaction] Tender is not tokenized card, continuing transaction.")
            }
        }
        if (tenderRequires.requiresSpecifyingCardPresence()) {
            Timber.d("[cr][fenterio][transaction] Tender requires specifying card presence, continuing transaction.")
        }
        if (tenderRequires.requiresSpecifyingShopperInteractionType()) {
            Timber.d("[cr][fenterio][transaction] Tender requires specifying shopper interaction type, continuing transaction.")
        }
        if (transactionRequires?.requiresSpecifyingIsPartialApprovalAllowed() == true) {
            Timber.d("[cr][fenterio][transaction] Transaction requires specifying if partial approval is allowed, continuing transaction.")
        }
        if (tenderRequires.isDigitalSignatureRequired) {
            Timber.d("[cr][fenterio][transaction] Tender requires digital signature, continuing transaction.")
        }
        if (tenderRequires.isEmvApplicationSelectionRequired) {
            Timber.d("[cr][fenterio][transaction] Tender requires EMV application selection, continuing transaction.")
        }
        // This is true only when transactionRequires is non-null and reports that gratuity is
        // required.
        val isGratuityRequired =
            if (transactionRequires?.isGratuityRequired == true) {
                Timber.d("[cr][fenterio][transaction] Transaction requires gratuity, continuing transaction.")
                true
            } else {
                false
            }
        if (tenderRequires.isTransactionAccountTypeSelectionRequired) {
            Timber.d("[cr][fenterio][transaction] Tender requires transaction account type selection, continuing transaction.")
        }

        // Only a keystore info update, a required gratuity or required card data lets the transaction continue.
        val shouldContinueTransaction =
            if (tenderRequires.requiresCardReaderKeystoreInfoUpdate()) {
                // A keystore update always continues processing. The update is requested only when
                // the tender is a card tender. For any other tender type the cast gives null and
                // the call is skipped, but the result is still true.
                Timber.d("[cr][fenterio][transaction] Tender requires card reader keystore info update, continuing transaction.")
                (tender as? ECLCardTenderInterface)?.updateCardReaderKeystoreInfo(null)
                true
            } else {
                // Without a keystore update, processing continues if gratuity or card data is
                // required. For example, a tender needing only a digital signature gives false.
                isGratuityRequired || tenderRequires.isCardDataRequired
            }

        if (shouldContinueTransaction) {
            Timber.d("[cr][fenterio][transaction] Conditions met to continue transaction, proceeding with processing.")
            // Passing this listener makes later callbacks for the same transaction return here, so
            // the one-result guard still holds.
            account.transactionProcessor.continueProcessingTransaction(
                transaction,
                tender,
                this,
            )
        } else {
            // Aborting only logs an error. No cancel call is made and no result is delivered from
            // this path.
            Timber.e("[cr][fenterio][transaction] No conditions met to continue transaction, aborting.")
        }
    }

    override fun shouldSetCardReaderToUse(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        cardReadersReadyForUse: List<String>?,
    ) {
        Timber.i("[cr][fenterio][transaction] shouldSetCardReaderToUse: transaction=$transaction, tender=$tender, cardReadersReadyForUse=$cardReadersReadyForUse")
    }

    /**
     * Like the other requirement callbacks that only log, this one sends no decision back through
     * the given callback listener.
     */
    override fun requireExtraChargeDecision(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        extraChargeLookupOutcome: ECLExtraChargeLookupOutcome?,
        transactionProcessingCallbackListener: ECLTransactionProcessingCallbackListener?,
    ) {
        Timber.i("[cr][fenterio][transaction] requireExtraChargeDecision: transaction=$transaction, tender=$tender, extraChargeLookupOutcome=$extraChargeLookupOutcome")
    }

    override fun requireAvsFieldInformation(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        avsField: ECLAVSField?,
        transactionProcessingCallbackListener: ECLTransactionProcessingCallbackListener?,
    ) {
        Timber.i("[cr][fenterio][transaction] requireAvsFieldInformation: transaction=$transaction, tender=$tender, avsField=$avsField")
    }

    override fun requireDccDecision(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        dccEligibilityInfo: ECLDccEligibilityInfo?,
        transactionProcessingCallbackListener: ECLTransactionProcessingCallbackListener?,
    ) {
        Timber.i("[cr][fenterio][transaction] requireDccDecision: transaction=$transaction, tender=$tender, dccEligibilityInfo=$dccEligibilityInfo")
    }

    override fun handleBinLookupComplete(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
        binLookupResult: ECLBinLookupResult?,
    ) {
        Timber.i("[cr][fenterio][transaction] handleBinLookupComplete: transaction=$transaction, tender=$tender, binLookupResult=$binLookupResult")
    }

    override fun cardReaderTransactionFinalized(
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
    ) {
        Timber.i("[cr][fenterio][transaction] cardReaderTransactionFinalized: transaction=$transaction, tender=$tender")
    }

    override fun transactionProgress(
        progress: ECLTransactionProgress?,
        transaction: ECLTransactionInterface?,
        tender: ECLTenderInterface?,
    ) {
        Timber.i("[cr][fenterio][transaction] transactionProgress: progress=$progress transaction=$transaction tender=$tender")
        // Null progress values are dropped. Only non-null ones reach the hook.
        progress?.let(::onTransactionProgressChanged)
    }

    /**
     * The default does nothing. Subclasses override it to publish progress, for example into a
     * flow.
     */
    public open fun onTransactionProgressChanged(progress: ECLTransactionProgress) = Unit

    /**
     * The default does nothing. Because of the shared flag, it is called at most once per listener
     * instance.
     */
    public open fun onTransactionResult(result: PaymentTransactionResult) = Unit
}
