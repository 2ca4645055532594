/*
 * Builds a paged transaction search. The optional criteria become repeated filter query parameters
 * at construction, and each returned gateway transaction is converted into a search result with
 * derived amounts, state, voidable and refundable flags, and card and EMV details. When a
 * transaction flags a signature as available and a transport was supplied, conversion blocks for
 * up to five seconds while a separate thread fetches the image and adds it to the result. A
 * one-count latch and a lock on the builder stop a late signature callback from writing into a
 * result whose wait has already ended.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transaction search request object
 */
class TransactionSearchRequest2 extends PagedListTransaction<
        ECLTransactionSearchResult,
        PaymentTransaction<EmvRequestData>,
        EmvRequestData,
        TransactionSearchResponse> {
    private static final Logger slf4jlogger = LoggerFactory.getLogger(TransactionSearchRequest2.class);
    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jlogger, TransactionSearchRequest2.class.getName());

    /**
     * Every filter is sent under this one parameter name, so several criteria give several
     * parameters that share it.
     */
    private static final String QUERY_PARAMETER_NAME_FOR_FILTER = "filter";

    /**
     * Bounds the wait for one transaction's signature; a page holding N transactions with
     * signatures can wait up to 5 × N seconds in total.
     */
    private static final int WAIT_FOR_SIGNATURE_RETRIEVAL_TIME_OUT_IN_SEC = 5;

    /**
     * Used only for signature retrieval; the constructor without a transport leaves it null, which
     * turns that retrieval off.
     */
    private final Transport transport;

    // filters for transaction search
    private static final String FILTER_CARD_LAST_4 = "card.last4_eq_";
    /**
     * Each prefix is followed directly by the value, e.g. a reference ABC becomes the parameter
     * filter=customReference_eq_ABC.
     */
    private static final String FILTER_CUSTOM_REFERENCE = "customReference_eq_";
    private static final String FILTER_TRANSACTION_TYPE_IN = "type_in_";
    /**
     * From and to each add their own filter, so either bound can be sent alone.
     */
    private static final String FILTER_FROM = "createdAt_ge_";
    private static final String FILTER_TO = "createdAt_le_";

    /**
     * Constructor of {@link TransactionSearchRequest2} object
     *
     * @param pageSize                pagesize for this query
     * @param resourcePath            target resourcePath
     * @param transactionSearchCriteria search criteria, it can be null.
     */
    public TransactionSearchRequest2(
            int pageSize,
            String resourcePath,
            ECLTransactionSearchCriteriaInterface transactionSearchCriteria) {
        // Results built through this constructor never carry a signature, because there is no
        // transport to fetch it with.
        this(null, pageSize, resourcePath, transactionSearchCriteria);
    }

    public TransactionSearchRequest2(Transport transport,
                                             int pageSize,
                                             String resourcePath,
                                             ECLTransactionSearchCriteriaInterface transactionSearchCriteria) {
        super(pageSize, resourcePath, TransactionSearchResponse.class, defaultLogger);
        this.transport = transport;
        // The criteria are read once, here; changes made to the criteria object later do not reach
        // this request.
        constructSearchQueryParameters(transactionSearchCriteria);
    }

    /**
     * Add filters for the query
     *
     * @param transactionSearchCriteria search criteria, it can be null.
     */
    private void constructSearchQueryParameters(ECLTransactionSearchCriteriaInterface transactionSearchCriteria) {
        // Null criteria means an unfiltered search, with no filter parameters at all.
        if (transactionSearchCriteria == null) {
            return;
        }

        // add last four digits
        String lastFourDigitsOfCardNum = transactionSearchCriteria.getLastFourDigitsOfCardNumber();
        // Missing values are skipped and kept values are trimmed, e.g. ' 1234 ' gives
        // filter=card.last4_eq_1234.
        if (!ECLStringUtil.isNullOrEmpty(lastFourDigitsOfCardNum, true)) {
            queryParameters.add(new Transport.QueryParameter(
                    QUERY_PARAMETER_NAME_FOR_FILTER,
                    FILTER_CARD_LAST_4 + lastFourDigitsOfCardNum.trim()));
        }

        // add from date
        Date fromDate = transactionSearchCriteria.getFrom();
        if (fromDate != null) {
            // The date is formatted by GatewayConverters.formatIsoDate and appended straight after
            // the prefix.
            String isoFromDate = GatewayConverters.formatIsoDate(fromDate);
            queryParameters.add(new Transport.QueryParameter(
                    QUERY_PARAMETER_NAME_FOR_FILTER, FILTER_FROM + isoFromDate));
        }

        // add to date
        Date toDate = transactionSearchCriteria.getTo();
        if (toDate != null) {
            String isoToDate = GatewayConverters.formatIsoDate(toDate);
            queryParameters.add(new Transport.QueryParameter(
                    QUERY_PARAMETER_NAME_FOR_FILTER, FILTER_TO + isoToDate));
        }

        // add custom reference
        String customReference = transactionSearchCriteria.getMerchantTransactionReference();
        if (!ECLStringUtil.isNullOrEmpty(customReference, true)) {
            queryParameters.add(new Transport.QueryParameter(
                    QUERY_PARAMETER_NAME_FOR_FILTER, FILTER_CUSTOM_REFERENCE + customReference.trim()));
        }

        // add transaction types
        List<ECLTransactionType> transactionTypes = transactionSearchCriteria.getTransactionTypes();
        // Each commerce type is mapped to its gateway type and the results are joined with commas;
        // a type with no mapping is dropped, e.g. [A, B, C] with B unmapped gives type_in_
        // followed by the gateway names of A and C, separated by one comma.
        if (transactionTypes != null && !transactionTypes.isEmpty()) {
            StringBuilder transactionTypesStr = new StringBuilder();

            Iterator<ECLTransactionType> iter = transactionTypes.iterator();
            while (iter.hasNext()) {
                ECLTransactionType commerceType = iter.next();
                UnifiedGatewayEnumTransactionType gatewayType =
                        UnifiedGatewayEnumTransactionType.getTransactionTypeFromCommerceTransactionType(commerceType);

                if (gatewayType != null) {
                    // A comma goes before every kept type except the first, so dropped types leave
                    // no empty entries.
                    if (transactionTypesStr.length() != 0) {
                        transactionTypesStr.append(",");
                    }
                    transactionTypesStr.append(gatewayType.toString());
                }
            }

            // If no type mapped, no type filter is sent at all, rather than a bare type_in_.
            if (transactionTypesStr.length() != 0) {
                queryParameters.add(new Transport.QueryParameter(
                        QUERY_PARAMETER_NAME_FOR_FILTER,
                        FILTER_TRANSACTION_TYPE_IN + transactionTypesStr));
            }
        }
    }

    /**
     * Convert PaymentTransaction to ECLTransactionSearchResult
     *
     * @param paymentTransaction PaymentTransaction to convert
     */
    @Override
    protected ECLTransactionSearchResult convertUnifiedGatewayItemToCommerceItem(
            PaymentTransaction<EmvRequestData> paymentTransaction) {
        // Every item on a page goes through the same conversion that single-transaction lookups
        // use.
        return constructTransactionSearchResultFromResponse(paymentTransaction);
    }

    /**
     * Convert PaymentTransaction received from TransactionSearch API to ECLTransactionSearchResult
     *
     * @param paymentTransaction PaymentTransaction to convert
     * @return the constructed ECLTransactionSearchResult
     */
    protected ECLTransactionSearchResult constructTransactionSearchResultFromResponse(
            PaymentTransaction<EmvRequestData> paymentTransaction) {

        // amount transaction
        ECLMoney amount = paymentTransaction.getTotal() != null ?
                paymentTransaction.getTotal().getCommerceMoney() :
                null;
        // amount refunded
        ECLMoney amountRefunded = paymentTransaction.getTotalRefunded() != null ?
                paymentTransaction.getTotalRefunded().getCommerceMoney() :
                null;
        // amount authorized
        ECLMoney amountAuthorized = amount;
        // amount requested
        ECLMoney amountRequested = amount;
        // balance due
        ECLMoney balanceDue = null;

        // get transaction state
        ECLTransactionState transactionState =
                GatewayConverters.getTransactionState(paymentTransaction);
        // get transaction type
        ECLTransactionType transactionType =
                paymentTransaction.getType() != null ?
                paymentTransaction.getType().getCommerceTransactionType() :
                ECLTransactionType.UNKNOWN;
        // tender type
        ECLTenderType tenderType = ECLTenderType.CARD;
        // card type
        UnifiedGatewayEnumPaymentMethodQualifier paymentMethodQualifier =
                paymentTransaction.getPaymentMethodQualifier();
        // With no payment method qualifier the card type falls back to CREDIT; the tender type is
        // always CARD.
        ECLCardType cardType = ECLCardType.CREDIT;
        if (paymentMethodQualifier != null) {
            cardType = paymentMethodQualifier.getCommerceCardType();
        }
        // authorization result
        ECLTransactionAuthorizationResult transactionAuthorizationResult =
                paymentTransaction.getTransactionAuthorizationState() != null ?
                        paymentTransaction.getTransactionAuthorizationState().getCommerceTransactionAuthorizationResult() :
                        ECLTransactionAuthorizationResult.UNKNOWN;
        // transaction is committed or not
        boolean settled = (ECLTransactionState.COMMITTED == transactionState);
        // transaction is voidable or not
        boolean voidable = isVoidable(transactionType, transactionAuthorizationResult, settled);
        // transaction is refundable or not
        boolean refundable = isRefundable(transactionType, transactionAuthorizationResult);
        // card last four number
        String cardLastFour = null;
        // Card details may be absent; every card-derived field below then falls back to null or
        // UNKNOWN.
        CardDetails cardDetails = paymentTransaction.getCard();
        if (cardDetails != null) {
            cardLastFour = cardDetails.getLast4();
        }

        // get partial authorization details
        PartialAuthorizationInfo partialAuthorization = paymentTransaction.getPartialAuthorization();
        // Authorized and requested amounts start as the total; a partial authorization replaces
        // requested with its total requested and sets balance due from its total remaining, e.g.
        // total 20, requested 50, remaining 30 gives authorized 20, requested 50, balance due 30.
        if (partialAuthorization != null) {
            MoneyAmount amountRequestedTransactionAmount =
                    partialAuthorization.getTotalRequested();
            if (amountRequestedTransactionAmount != null) {
                amountRequested = amountRequestedTransactionAmount.getCommerceMoney();
            }
            MoneyAmount amountDueTransactionAmount =
                    partialAuthorization.getTotalRemaining();
            if (amountDueTransactionAmount != null) {
                balanceDue = amountDueTransactionAmount.getCommerceMoney();
            }
        }
        // EMV fields come from the device interaction; without it every icc field is null and the
        // cardholder verification result is UNKNOWN.
        EmvRequestData deviceInteraction = paymentTransaction.getDeviceInteraction();
        EmvCardData emvData = null;
        if (deviceInteraction != null) {
            emvData = deviceInteraction.getEmvData();
        }
        // Passed to the builder as the enum's toString text.
        ECLCardTenderScheme localizedCardScheme = cardDetails != null && cardDetails.getScheme() != null ?
                cardDetails.getScheme().getCommerceCardTenderScheme() : ECLCardTenderScheme.UNKNOWN;

        // The creation time is parsed from the gateway's ISO string; card entry type is UNSET when
        // there is no device interaction or no entry mode.
        ECLTransactionSearchResult.Builder builder = new ECLTransactionSearchResult.Builder()
                .identifier(paymentTransaction.getId()) // transactionId
                .utcDateTime(GatewayConverters.parseIsoDate(paymentTransaction.getCreatedAt())) // utcDateTime
                .amount(amount) // amount
                .amountRefunded(amountRefunded) // amountRefunded
                .amountAuthorized(amountAuthorized) // amountAuthorized
                .amountRequested(amountRequested) // amountRequested
                .balanceDue(balanceDue) // balanceDue
                .tenderType(tenderType) // tenderType
                .cardType(cardType) // cardType
                .state(transactionState) // state
                .settled(settled) // settled
                .authorizationResult(paymentTransaction.getTransactionAuthorizationState() != null ?
                        paymentTransaction.getTransactionAuthorizationState().getCommerceTransactionAuthorizationResult() :
                        ECLTransactionAuthorizationResult.UNKNOWN) // authorizationResult
                .type(transactionType) // type
                .voidable(voidable) // voidable
                .refundable(refundable) // refundable
                .invoiceNumber(paymentTransaction.getOrderReference()) // invoiceNumber
                .cardEntryType(deviceInteraction != null && deviceInteraction.getAccountEntryMode() != null ?
                        deviceInteraction.getAccountEntryMode().getCommerceCardEntryType() :
                        ECLCardEntryType.UNSET) // cardEntryType
                .cardScheme(cardDetails != null && cardDetails.getScheme() != null ?
                        cardDetails.getScheme().getCommerceCardTenderScheme() :
                        ECLCardTenderScheme.UNKNOWN) // cardScheme
                .maskedCardNumber(cardDetails != null ? cardDetails.getMaskedNumber() : null) // maskedCardNumber
                .cardLastFour(cardLastFour)// cardLastFour
                .expirationDate(GatewayConverters.getExpirationDate(cardDetails)) // expirationDate
                .authCode(paymentTransaction.getAuthorizationCode()) // authCode
                .cardHoldersFirstName(GatewayConverters.getHolderFirstName(cardDetails)) // cardHoldersFirstName
                .cardHoldersLastName(GatewayConverters.getHolderLastName(cardDetails)) // cardHoldersLastName
                .merchantTransactionReference(paymentTransaction.getCustomReference()) // merchantTransactionReference

                .iccAppName(emvData != null ? emvData.getApplicationName() : null) // iccAppName
                .iccIad(emvData != null ? emvData.getIssuerAuthenticationDataTag91() : null) // iccIad
                .iccApplicationId(emvData != null ? emvData.getDedicatedFileNameTag84() : null) // iccApplicationId
                .iccTransactionStatusInfo(emvData != null ? emvData.getTransactionStatusInformationTag9B() : null) // iccTransactionStatusInfo
                .iccTerminalVerificationResult(emvData != null ? emvData.getTerminalVerificationResultsTag95() : null) // iccTerminalVerificationResult
                .iccCardholderVerificationMethodResult(emvData != null ? EmvUtil.convertCvmr(emvData.getCardholderVerificationMethodResultsTag9F34()) : ECLCardholderVerificationMethod.UNKNOWN) // iccCardholderVerificationMethodResult
                .localizedCardScheme(localizedCardScheme.toString()); // localizedCardScheme

        // Surcharge and refundable amounts are set only when present; otherwise these builder
        // setters are not called.
        MoneyAmount surchargeAmt = paymentTransaction.getSurchargeTotal();
        if (surchargeAmt != null) {
            builder.totalSurchargeAmount(surchargeAmt.getCommerceMoney());
        }

        MoneyAmount refundableAmt = paymentTransaction.getRefundableAmount();
        if (refundableAmt != null) {
            builder.amountRefundable(refundableAmt.getCommerceMoney());
        }

        // try to retrieve signature
        ProcessingFlags signatureFlag =  paymentTransaction.getSignature();
        // Fetched only when the gateway flags a signature as available; this call can block for up
        // to the timeout.
        if (signatureFlag != null && signatureFlag.isAvailable()) {
            retrieveSignature(paymentTransaction.getId(), builder);
        }

        return builder.build();
    }

    /**
     * Blocks the caller until the signature arrives, the request fails or is not issued, or five
     * seconds pass; in every case without data, the builder is left with no signature.
     */
    void retrieveSignature(String transactionId, ECLTransactionSearchResult.Builder builder) {
        // Returns at once when there is no usable id, builder or transport, e.g. for searches
        // built with the constructor that passes a null transport.
        if (ECLStringUtil.isNullOrEmpty(transactionId, true) || builder == null || this.transport == null) {
            return;
        }

        // Create signature execution in a latch
        final CountDownLatch latch = new CountDownLatch(1);
        // A new request for each transaction; the bytes it parses are read back in the completion
        // callback.
        final SignatureRetrievalRequest signatureRetrievalRequest = new SignatureRetrievalRequest(
                transactionId);
        // The receiver forwards the request outcome to this anonymous listener, which releases the
        // latch on both success and failure.
        SignatureRetrievalTransportReceiver transportReceiver =
                new SignatureRetrievalTransportReceiver(
                        new TransactionProcessingListenerDefaultImplementation() {

                            @Override
                            public void transactionDidComplete(ECLTransactionInterface t,
                                                               ECLTenderInterface te,
                                                               ECLTransactionOutcome transactionOutcome) {
                                // Null when the response body was empty, which leaves the result
                                // without a signature.
                                byte[] signatureData = signatureRetrievalRequest.getSignatureData();
                                // This lock pairs with the one in the finally block: the latch
                                // count is checked and the builder written as one step, so a
                                // completion that arrives after the wait has ended sees count 0
                                // and leaves a builder that may already be built untouched.
                                synchronized (builder) {
                                    if (signatureData != null && latch.getCount() > 0) {
                                        builder.signatureFormat(ECLSignatureData.Format.JPG);
                                        builder.signature(createBitmap(signatureData));
                                    }
                                    // Released even when there is no data, so the waiting thread
                                    // returns at once instead of at the timeout.
                                    latch.countDown();
                                }
                            }

                            @Override
                            public void transactionDidFail(ECLTransactionInterface t,
                                                           ECLTenderInterface ece,
                                                           List<ECCError> list) {
                                // Failures are only logged; the result is still built, just
                                // without a signature.
                                logger.error("retrieveSignature failed");
                                latch.countDown();
                            }
                        }
                );

        try {
            // issue the request, and wait
            (new Thread(() -> {
                // Issued on a new thread so that the caller can bound its own wait with the latch
                // timeout.
                if (transport.issueRequest(
                        signatureRetrievalRequest,
                        transportReceiver,
                        signatureRetrievalRequest.getRelativeUrlPathForTransport(),
                        signatureRetrievalRequest.getHttpHeaders(),
                        null) == false) {
                    // A request that was not issued gets no callback, so the latch is released
                    // here to end the wait at once.
                    latch.countDown();
                }
            })).start();

            // The return value is ignored: after a timeout or a completion alike, the finally
            // block runs next.
            latch.await(WAIT_FOR_SIGNATURE_RETRIEVAL_TIME_OUT_IN_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it; the result is
            // then built without waiting further.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        } finally {
            // Dropping the count to zero under the builder lock closes the window for the
            // callback; any completion after this point skips writing the signature.
            synchronized (builder) {
                latch.countDown();
            }
        }
    }

    /**
     * Check voidable or not
     *
     * @param type         transaction type
     * @param authResult   authorization result
     * @param isSettled    transaction is settled or not
     * @return true if the transaction is voidable, otherwise false
     */
    private static boolean isVoidable(ECLTransactionType type, ECLTransactionAuthorizationResult authResult, boolean isSettled) {
        // only sale, refund are allowed to void
        boolean voidableType = ECLTransactionType.isSale(type) || ECLTransactionType.isRefund(type);
        // only approved transaction is voidable
        boolean voidableStatus = ECLTransactionAuthorizationResult.isApproved(authResult);

        // only non-committed transaction is voidable
        return (voidableType && voidableStatus && !isSettled);
    }

    /**
     *  Check refundable or not
     *
     * @param type        transaction type
     * @param authResult  authorization result
     * @return true if the transaction is refundable, otherwise false
     */
    private static boolean isRefundable(ECLTransactionType type, ECLTransactionAuthorizationResult authResult) {
        // Unlike voiding, this ignores whether the transaction is committed and excludes refunds:
        // an approved committed sale is refundable but not voidable, and an approved uncommitted
        // refund is voidable but not refundable.
        return ECLTransactionType.isSale(type) && ECLTransactionAuthorizationResult.isApproved(authResult);
    }

    /**
     * Returns null when the bitmap factory throws, after logging the exception.
     */
    private Bitmap createBitmap(byte[] encodedImage) {
        Bitmap bitmap = null;
        try {
            bitmap = ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(encodedImage);
        } catch (Exception ex) {
            logger.error("createBitmap exception", ex);
        }
        return bitmap;
    }
}
