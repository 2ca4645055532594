/*
 * Turns transport results for one transaction and tender into a single callback on the
 * ECLTransactionProcessingListener: transactionDidComplete with an outcome, transactionDidFail
 * with a one-element error list, or requireDccDecision. requestDone is the hub. Cancelled and
 * not-issued requests are first marked failed and routed back through it. Failed requests go to
 * handleRequestError, which may recover an outcome through the processor's
 * attemptSafAuthorization. It retries a signature request once after a communication failure.
 * Successful requests go to processResponse, which picks an outcome factory method by request
 * class and Converge transaction type. EMV reversal, card update and signature results are
 * attached to the outcome they belong to rather than producing a new one.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConvergeTransportListener extends TransportReceiverBase<TransportRequest> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConvergeTransportListener.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(LOGGER, ConvergeTransportListener.class.getName());
    private final ConvergeTransactionProcessor transactionProcessor;
    private final ECLTenderInterface tender;
    private final ECLTransactionInterface transaction;
    /**
     * notifyFailure tolerates a null listener, but notifyOutcome and the signature paths call it
     * without a check, so it must be set before any outcome is delivered.
     */
    public ECLTransactionProcessingListener listener;
    protected ECLCurrencyCode currency;

    private final Transport transport;
    private final ECLCardReaderAttributes cardReaderAttributes;

    /**
     * Starts true, allowing one signature retry; the first signature error clears it, whether or
     * not that error qualifies for a retry.
     */
    private boolean transportRetryPending;


    public ConvergeTransportListener(ConvergeTransactionProcessor transactionProcessor,
                                     ECLTransactionProcessingListener listener,
                                     ECLTransactionInterface transaction, ECLTenderInterface tender,
                                     ECLCardReaderAttributes cardReaderAttributes,
                                     ECLCurrencyCode currency, Transport transport) {
        this.transactionProcessor = transactionProcessor;
        this.tender = tender;
        this.transaction = transaction;

        this.listener = listener;
        this.currency = currency;

        this.transport = transport;
        transportRetryPending = true;

        this.cardReaderAttributes = cardReaderAttributes;
    }

    protected void notifyOutcome(ECLTransactionOutcome outcome) {
        listener.transactionDidComplete(transaction, tender, outcome);
    }

    /**
     * Branches on request class: reversals and signatures deliver their original outcome with the
     * error attached, and every other request tries attemptSafAuthorization.
     */
    private void handleRequestError(AbstractTransactionRequest abstractRequest) {


        if (abstractRequest instanceof EmvReversalRequest) {
            EmvReversalRequest emvReverseRequest =
                    (EmvReversalRequest) abstractRequest;
            ECLEmvCardTransactionOutcome originalCardOutcome = emvReverseRequest.getOriginalOutcome();


            // The returned outcome replaces the original; after the reversal error is attached and
            // reverseFinished is called, it goes out as a completion, not a failure.
            originalCardOutcome = ConvergeResponseMapper.markDeclinedIfNotApproved(originalCardOutcome, emvReverseRequest.response);


            originalCardOutcome.setReversalError(abstractRequest.getError());
            originalCardOutcome.reverseFinished();

            notifyOutcome(originalCardOutcome);
            return;
        }


        if (abstractRequest instanceof SignatureRequest) {
            handleSignatureError((SignatureRequest) abstractRequest);
            return;
        }

        // A null result means the error could not be turned into an outcome, so the caller gets
        // transactionDidFail instead.
        ECLTransactionOutcome transactionOutcome = transactionProcessor.attemptSafAuthorization(
                abstractRequest.getError(), transaction, tender, cardReaderAttributes);
        if (transactionOutcome == null) {
            notifyFailure(abstractRequest.getError());
        } else {
            notifyOutcome(transactionOutcome);
        }
    }

    private void notifyFailure(ECCError error) {
        // Reading the field into a local means the null check and the call use the same reference;
        // the error is wrapped in a one-element immutable list.
        ECLTransactionProcessingListener listener = this.listener;
        if (listener != null) {
            listener.transactionDidFail(transaction, tender,
                    Collections.singletonList(error));
        }
    }

    /**
     * Trace: first error ECLTransportCommunicationFailure with the flag true, so the flag survives
     * the first block, is cleared in the second and the request is reissued. Any later error finds
     * the flag false and completes the outcome. A first error with any other code clears the flag
     * at once and completes without a retry.
     */
    private void handleSignatureError(final SignatureRequest request) {
        if (this.transportRetryPending) {
            final ECCError error = request.getError();
            // Only disable retries if the error is not a transport comms error
            if (!(error instanceof ECLCommerceError) ||
                    (((ECLCommerceError) error).getCode() != ECLCommerceError.Codes.ECLTransportCommunicationFailure)) {
                this.transportRetryPending = false;
            }
        }

        if (this.transportRetryPending) {
            this.transportRetryPending = false;
            // Retry the signature request once
            sendSignatureRequest(request);
        } else {
            final ECLTransactionOutcome outcome = request.getOriginalOutcome();
            outcome.setSignatureError(request.getError());
            // The signature is marked sent even though it failed, so the transaction completes
            // with the signature error attached rather than failing.
            outcome.setSignatureSent(true);
            this.listener.transactionDidComplete(this.transaction, this.tender, outcome);
        }
    }


    @Override
    public void requestDone(TransportRequest request) {

        // Any transaction request that has a response counts as an online success, even when it
        // also carries an error, and this is reported before dispatch.
        final boolean abstractRequest = request instanceof AbstractTransactionRequest;
        if (abstractRequest && (((AbstractTransactionRequest) request).getResponse() != null)) {
            this.transactionProcessor.reportOnlineSuccess();
        }

        // The EMV update outcome only exists in the request object
        if (request instanceof EmvCardUpdateRequest) {
            // The order of these instanceof tests decides the branch for a request that matches
            // more than one; EMV card updates are tested first.
            handleEmvUpdateResponse((EmvCardUpdateRequest) request);
        } else if (request instanceof ConvergeTransactionRequest) {
            ConvergeTransactionRequest convergeRequest =
                    (ConvergeTransactionRequest) request;
            if (convergeRequest.getError() != null) {
                handleRequestError(convergeRequest);
            } else {
                processResponse(convergeRequest);
            }
        } else if (abstractRequest) {
            AbstractTransactionRequest transactionRequest = (AbstractTransactionRequest) request;
            if (transactionRequest.getError() == null) {
                processResponse(transactionRequest);
            } else {
                handleRequestError(transactionRequest);
            }
        } else {

            // A request that is not a transaction request cannot yield an outcome; when it carries
            // no error of its own, ECLTransactionResponseWrongRecipient is reported.
            ECCError error = request.error;
            if (error == null) {
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient);
            }
            notifyFailure(error);
        }
    }

    /**
     * An update error does not produce a failure callback; the outcome is always finished and
     * delivered through transactionDidComplete.
     */
    protected void handleEmvUpdateResponse(EmvCardUpdateRequest request) {
        ECLEmvCardTransactionOutcome outcome = request.getOutcome();
        ECCError requestError = request.getError();
        if (requestError != null) {
            // Request errors are attached to the outcome
            outcome.setUpdateTransactionError(requestError);
        }
        outcome.updateFinished();
        this.notifyOutcome(outcome);
    }

    protected void processResponse(final AbstractTransactionRequest request) {
        // Only these request classes get an outcome built from the response; inside, the branch is
        // chosen by transaction type. Reversal and signature requests are handled after this
        // block, and any other request reports wrong recipient.
        if (request instanceof ConvergeMagStripeCardTransactionRequest ||
                request instanceof EmvCardRequest ||
                request instanceof CardTokenTransactionRequest ||
                request instanceof ConvergeTransactionWithIdRequest ||
                request instanceof ConvergeTransactionIdRequest ||
                request instanceof TipAdjustRequest ||
                request instanceof MoneyTransferFundingRequest ||
                request instanceof DccCompleteRequest ||
                isManualKeyedRequest(request)) {
            final ConvergeTransactionType apiType = request.transactionType;
            ECLTransactionOutcome outcome;

            // Chip-card types reuse an outcome already attached to the request, logging that case,
            // and otherwise build an EMV outcome from the request. The cast requires a
            // ConvergeTransactionRequest, or ClassCastException is thrown.
            if (apiType == ConvergeTransactionType.SALE_EMVCARD ||
                    apiType == ConvergeTransactionType.PREAUTH_EMVCARD ||
                    apiType == ConvergeTransactionType.REFUND_DEBIT_EMV_CHIP ||
                    apiType == ConvergeTransactionType.REFUND_EMV_CHIP ||
                    apiType == ConvergeTransactionType.CASH_ADVANCE_EMVCARD ||
                    apiType == ConvergeTransactionType.MONEY_TRANSFER_OCT_EMVCARD ) {

                final ConvergeTransactionRequest convergeRequest =
                        (ConvergeTransactionRequest) request;
                final ECLTransactionOutcome existingOutcome =
                        convergeRequest.getTransactionOutcome();
                if (existingOutcome == null) {
                    outcome = ECLConvergeExtension.Instance.getConvergeFactory()
                            .createECLEmvCardTransactionOutcome(
                                    convergeRequest, this.currency);
                } else {
                    commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
                    outcome = existingOutcome;
                }

                this.notifyOutcome(outcome);
            } else if (apiType == ConvergeTransactionType.SALE_EMV_SWIPE ||
                    apiType == ConvergeTransactionType.PREAUTH_EMV_SWIPE ||
                    apiType == ConvergeTransactionType.CASH_ADVANCE_EMV_SWIPE) {

                // Swipe types are accepted only from a MagStripeEmvRequest. The tender is cast to
                // CardTender, and its mag stripe data supplies the entry source, card type and
                // account type.
                if (request instanceof MagStripeEmvRequest) {
                    final ECLMagStripeCardData magStripeData =
                            ((CardTender) this.tender).getMagStripeCardData();
                    final ConvergeTransactionRequest convergeRequest =
                            (ConvergeTransactionRequest) request;
                    final ECLTransactionOutcome existingOutcome =
                            convergeRequest.getTransactionOutcome();

                    if (existingOutcome == null) {
                        outcome = ECLConvergeExtension.Instance.getConvergeFactory()
                                .createECLCardTransactionOutcome(
                                        convergeRequest, magStripeData.getSource(),
                                        magStripeData.getCardType(),
                                        magStripeData.getAccountType(),
                                        ((MagStripeEmvRequest) request).setTerminalType(),
                                        this.currency);
                    } else {
                        commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
                        outcome = existingOutcome;
                    }

                    this.notifyOutcome(outcome);


                } else {
                    this.notifyFailure(new ECLCommerceError(
                            ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
                }
            } else if (apiType == ConvergeTransactionType.SALE_CREDITCARD ||
                    apiType == ConvergeTransactionType.SALE_DEBITCARD ||
                    apiType == ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD ||
                    apiType == ConvergeTransactionType.LINKED_REFUND_CREDITCARD ||
                    apiType == ConvergeTransactionType.SALE_CREDITCARD_FORCE ||
                    apiType == ConvergeTransactionType.LINKED_REFUND_DEBITCARD ||
                    apiType == ConvergeTransactionType.STANDALONE_REFUND_GIFTCARD ||
                    apiType == ConvergeTransactionType.VOID_CREDITCARD ||
                    apiType == ConvergeTransactionType.PREAUTH_COMPLETE ||
                    apiType == ConvergeTransactionType.PREAUTH_DELETE ||
                    apiType == ConvergeTransactionType.PREAUTH_CREDITCARD ||
                    apiType == ConvergeTransactionType.TIP_ADJUST ||
                    apiType == ConvergeTransactionType.BALANCEINQUIRY_DEBITCARD ||
                    apiType == ConvergeTransactionType.CASH_BENEFIT_PURCHASE ||
                    apiType == ConvergeTransactionType.FOOD_STAMP_PURCHASE ||
                    apiType == ConvergeTransactionType.CASH_BENEFIT_BALANCE_INQUIRY ||
                    apiType == ConvergeTransactionType.FOOD_STAMP_BALANCE_INQUIRY ||
                    apiType == ConvergeTransactionType.LINKED_REFUND_FOOD_STAMP ||
                    apiType == ConvergeTransactionType.MONEY_TRANSFER_OCT_CREDITCARD ||
                    apiType == ConvergeTransactionType.COMPLETE_DCC) {

                // Handle a DCC eligibility intermediate response, which needs a DCC decision
                ConvergeTransactionRequest convergeTransRequest =
                        (ConvergeTransactionRequest) request;
                // A DCC intermediate response ends processing here; the transaction resumes later
                // through prvContinueTransaction instead of delivering an outcome now.
                if (this.handleDccEligibility(convergeTransRequest)) {
                    return;
                }

                // Each starts UNKNOWN, and the chain below fills in only what the tender reveals,
                // with the first matching check winning. Example: an untokenized tender with no
                // mag stripe or manual keyed data and isDebitCard true gives DEBIT, with entry and
                // account types left UNKNOWN. A tender that is neither debit nor credit takes its
                // entry type from the request and leaves the card type UNKNOWN.
                ECLCardEntryType entryType = ECLCardEntryType.UNKNOWN;
                ECLAccountType accountType = ECLAccountType.UNKNOWN;
                ECLCardType cardType = ECLCardType.UNKNOWN;

                // First, check for a tokenized card
                if (this.tender.isTokenizedCard()) {
                    entryType = ECLCardEntryType.TOKEN;
                }
                // Second, check tender mag stripe data
                else if (this.tender instanceof CardTender &&
                        this.tender.hasMagStripeData()) {
                    ECLMagStripeCardData magStripeData= ((CardTender) this.tender).getMagStripeCardData();
                    accountType =  magStripeData.getAccountType();
                    cardType = magStripeData.getCardType();
                    entryType = magStripeData.getSource();
                }
                // Third, check if manual keyed
                else if (this.tender instanceof CardTender &&
                        ((CardTender) this.tender).hasManualKeyedCardData()) {
                    // A manual keyed tender is always recorded as CREDIT; its account type stays
                    // UNKNOWN.
                    cardType = ECLCardType.CREDIT;
                    entryType = ECLCardEntryType.MANUALLY_ENTERED;
                }
                // Fourth, check if cardType is set on tender
                else {
                    if (this.tender.isDebitCard()) {
                        cardType = ECLCardType.DEBIT;
                    } else if (this.tender.isCreditCard()) {
                        cardType = ECLCardType.CREDIT;
                    } else {
                        entryType = convergeTransRequest.getCardEntryType();
                    }
                }

                final ECLTransactionOutcome existingOutcome =
                        convergeTransRequest.getTransactionOutcome();
                if (existingOutcome == null) {
                    outcome = ECLConvergeExtension.Instance.getConvergeFactory()
                            .createECLCardTransactionOutcome(convergeTransRequest, entryType, cardType,
                                    accountType, false, this.currency);
                } else {
                    commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
                    outcome = existingOutcome;
                }

                this.notifyOutcome(outcome);

            } else if (request instanceof MoneyTransferFundingRequest) {
                outcome = ECLConvergeExtension.Instance.getConvergeFactory()
                        .createECLOctFundingTransactionOutcome(
                                (ConvergeTransactionRequest) request, this.currency);
                this.notifyOutcome(outcome);
            } else {
                // The remaining request classes get the generic outcome with card, which also
                // requires a ConvergeTransactionRequest.
                outcome = ECLConvergeExtension.Instance.getConvergeFactory()
                        .createECLTransactionOutcomeWithCard(
                                (ConvergeTransactionRequest) request, this.currency);
                this.notifyOutcome(outcome);
            }
        } else if (request instanceof EmvReversalRequest) {
            EmvReversalRequest emvReverseRequest =
                    (EmvReversalRequest) request;
            ECLEmvCardTransactionOutcome originalCardOutcome = emvReverseRequest.getOriginalOutcome();
            // The reversal's result becomes the delivered outcome after reverseFinished, with no
            // reversal error set on this path.
            originalCardOutcome = ConvergeResponseMapper.markDeclinedIfNotApproved(originalCardOutcome,emvReverseRequest.response);

            originalCardOutcome.reverseFinished();
            notifyOutcome(originalCardOutcome);
        } else if (request.transactionType == ConvergeTransactionType.SIGNATURE) {
            SignatureRequest signatureRequest = (SignatureRequest) request;

            ECLTransactionOutcome originalOutcome = signatureRequest.getOriginalOutcome();

            originalOutcome.setSignatureSent(true);

            notifyOutcome(originalOutcome);
        } else {
            notifyFailure(new ECLCommerceError(
                    ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
        }
    }

    /**
     * Returns true whenever the intermediate response type is DCC, even when the tender is not a
     * CardTender and a failure is reported, so the caller stops in every DCC case. Otherwise
     * returns false and leaves the tender untouched.
     */
    private boolean handleDccEligibility(final ConvergeTransactionRequest abstractRequest) {
        if (abstractRequest.getIntermediateResponseType() ==
                ConvergeIntermediateResponseType.DCC) {
            if (this.tender instanceof CardTender) {
                final CardTender cardTender = (CardTender) this.tender;

                final ECLDccEligibilityInfo eligibilityInfo =
                        ConvergeResponseMapper.buildDccEligibilityInfo(
                        abstractRequest.response, abstractRequest);
                cardTender.setDccEligibilityInfo(eligibilityInfo);
                // The eligibility info and its token are stored on the tender before any decision
                // is asked for, so the continued transaction can read them.
                cardTender.setNonEmvDccToken(eligibilityInfo.getDccToken());

                // Only currency transactions ask the listener for a decision; any other
                // transaction is rejected and continued at once.
                if (this.transaction instanceof ECLCurrencyTransactionInterface) {
                    this.listener.requireDccDecision(
                            this.transaction, this.tender, eligibilityInfo, new TransactionProcessingCallbackAdapter() {
                                @Override
                                public void setDccDecision(ECLTransactionInterface eclti,
                                                           ECLTenderInterface eclti1, ECLDccEligibilityInfo info,
                                                           ECLDccDecision decision) {
                                    // A callback that supplies no decision counts as REJECT, so
                                    // the transaction can always continue.
                                    if (decision == null) {
                                        decision = ECLDccDecision.REJECT;
                                    }
                                    cardTender.setDccDecision(decision);
                                    // Continuing needs transaction and tender to be a Transaction
                                    // and a Tender; other implementations throw ClassCastException
                                    // here.
                                    transactionProcessor.prvContinueTransaction((Transaction) transaction,
                                            (Tender) tender, listener);
                                }
                            });
                } else {
                    cardTender.setDccDecision(ECLDccDecision.REJECT);
                    transactionProcessor.prvContinueTransaction((Transaction) this.transaction,
                            (Tender) this.tender, this.listener);
                }
            } else {
                notifyFailure(new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
            }

            return true;
        } else {
            return false;
        }
    }


    @Override

    public void requestCancelled(TransportRequest request) {
        final ECCError fail = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
        // abstractRequest is what handleRequestError() will operate on
        // in order to generate the error outcome.
        if (request instanceof AbstractTransactionRequest) {
            AbstractTransactionRequest abstractRequest = (AbstractTransactionRequest) request;
            // Marking the request failed before requestDone means cancellation goes through the
            // same error handling as any failure, including attemptSafAuthorization and the
            // signature retry.
            abstractRequest.failed(fail);
            requestDone(abstractRequest);
        } else {
            notifyFailure(fail);
        }
    }

    @Override
    public void requestNotIssued(final TransportRequest request, final ECCError error) {
        // A request that was never issued is handled exactly like one that came back with this
        // error; reportOnlineSuccess still runs only if the request somehow holds a response.
        request.failed(error);
        this.requestDone(request);
    }

    /**
     * Issued requests report back later through requestDone with this object as receiver.
     * issueRequest returning false completes with ECLTransactionRequestBad, and an exception
     * completes with ECLSignatureTransactionFailed; neither path marks the signature as sent.
     */
    protected void sendSignatureRequest(SignatureRequest request) {
        try {
            boolean issued  = transport.issueRequest(request, this);
            if (!issued) {
                ECLTransactionOutcome outcome = request.getOriginalOutcome();
                outcome.setSignatureError(
                        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
                this.listener.transactionDidComplete(this.transaction, this.tender, outcome);
            }
        } catch (Exception e) {
            ECLTransactionOutcome outcome = request.getOriginalOutcome();
            outcome.setSignatureError(
                    new ECLCommerceError(ECLCommerceError.Codes.ECLSignatureTransactionFailed));
            this.listener.transactionDidComplete(this.transaction, this.tender, outcome);
        }
    }

    // Checks by class name whether the request is a manual-keyed card request
    private boolean isManualKeyedRequest(final AbstractTransactionRequest request) {
        // The class is looked up by name, without initializing it, through this class's loader.
        // Any exception, including the class being absent, yields false, so such requests then
        // fall outside the processResponse allowlist and report wrong recipient.
        try {
            final Class manualKeyedClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false,getClass().getClassLoader());
            return (manualKeyedClass != null) && (manualKeyedClass.isInstance(request));
        } catch (Exception ignore) {
            return false;
        }
    }
}
