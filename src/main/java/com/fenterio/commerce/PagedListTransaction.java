/*
 * Base for paged list requests: the page size and token given at construction become query
 * parameters, and the response's items are converted one by one into merchant-facing items by a
 * subclass. generateOutcome fills the converted list and may set a failure flag. notifyListener
 * then reports either completion with the outcome or a bad-response error, depending on that flag.
 * A subclass decides through stopWhenCannotCovert whether one unconvertible item fails the whole
 * page or is just dropped.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paged list request; the page size and page token are sent as the "limit" and "pageToken" query parameters.
 *
 * Note : UnifiedGatewayItemType is the payload of response, CommerceItemType is the merchant facing presentation of a particular item
 */
abstract class PagedListTransaction <CommerceItemType, UnifiedGatewayItemType, DeviceInteraction extends UnifiedGatewayRequestData,  TransactionResponse extends PagedTransactions<UnifiedGatewayItemType, DeviceInteraction>>
        extends UnifiedGatewayBaseTransactionRequest<DeviceInteraction, TransactionResponse, ECLTransactionOutcome>{

    protected static final String QUERY_PARAMETER_NAME_FOR_PAGE_SIZE = "limit";
    protected static final String QUERY_PARAMETER_NAME_FOR_PAGE_TOKEN = "pageToken";

    /**
     * Stays null until a response with at least one item is processed.
     */
    @JsonIgnore
    protected List<CommerceItemType> commerceItemList;

    @JsonIgnore
    protected final List<Transport.QueryParameter> queryParameters = new ArrayList<>();

    /**
     * Set only by generateOutcome and never reset; once true, notifyListener reports failure.
     */
    @JsonIgnore
    boolean conversionFailed = false;

    /**
     * Sent in the JSON body and, when positive, also as the limit query parameter.
     */
    @JsonProperty(value = "pageSize")
    protected final int pageSize;
    @JsonProperty(value = "pageToken")
    protected final String pageToken;

    public PagedListTransaction(final int pageSize,
                                final String pageToken,
                                final Class<TransactionResponse> responseClass,
                                final CommerceLogger logger) {
        super(null, null, null, null, responseClass, logger);
        this.pageSize = pageSize;
        this.pageToken = pageToken;
        // Built once here from the final page fields.
        constructQueryParameters();
    }

    public List<CommerceItemType> getCommerceItemList() {
        // Returns a read-only view, or null when no items were received, so callers must tell null
        // apart from an empty list, which follows a stopping failure.
        return commerceItemList != null ? Collections.unmodifiableList(commerceItemList) : null;
    }

    public List<Transport.QueryParameter> getQueryParameters() {
        return Collections.unmodifiableList(queryParameters);
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    protected void generateOutcome() {

        List<UnifiedGatewayItemType> transactionInHeldList = transactionResponse.getItems();
        // No items leaves commerceItemList null and conversionFailed false, so the listener is
        // told of completion.
        if (transactionInHeldList == null || transactionInHeldList.isEmpty()) {
            return;
        }

        commerceItemList = new ArrayList<>();

        for (UnifiedGatewayItemType responseItem: transactionInHeldList) {
            // Null entries are skipped without counting as conversion failures.
            if (responseItem == null) {
                continue;
            }
            CommerceItemType commerceItem = convertUnifiedGatewayItemToCommerceItem(responseItem);
            // Example: items [a, null, b] where b cannot convert give [A] by default; with
            // stopWhenCannotCovert true they give an empty list and a failure report.
            if (commerceItem != null) {
                commerceItemList.add(commerceItem);
            } else {
                /* mark the failure and drop the converted items so the listener is told of the error */
                if (stopWhenCannotCovert()) {
                    conversionFailed = true;
                    commerceItemList.clear();
                    return;
                }
            }

        }
    }

    @Override
    void notifyListener(ECLTransactionProcessingListener listener,
                        ECLTransactionInterface iTransaction,
                        ECLTenderInterface iTender) {


        if (!conversionFailed) {
            logger.debug("processTransactionResponse: do not care the outcome");
            // A null listener gets only the log line, in either branch.
            if (listener != null) {
                listener.transactionDidComplete(iTransaction, iTender, this.transactionOutcome);
            }
        } else {
            logger.error("processTransactionResponse: fatal error during converting items in the response");
            if (listener != null) {
                listener.transactionDidFail(iTransaction, iTender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad)));
            }
        }
    }

    protected abstract CommerceItemType convertUnifiedGatewayItemToCommerceItem(UnifiedGatewayItemType item) ;

    /**
     * By default an item that converts to null is dropped and the rest of the page is kept.
     */
    protected boolean stopWhenCannotCovert() {
        return false;
    }


    private void constructQueryParameters() {
        // A zero or negative page size adds no limit parameter.
        if (pageSize > 0) {
            queryParameters.add(new Transport.QueryParameter(QUERY_PARAMETER_NAME_FOR_PAGE_SIZE, String.valueOf(pageSize)));
        }

        // The token is sent trimmed, so " abc " becomes "abc"; a token the string check rejects
        // adds no parameter.
        if (!ECLStringUtil.isNullOrEmpty(pageToken, true)){
            queryParameters.add(new Transport.QueryParameter(QUERY_PARAMETER_NAME_FOR_PAGE_TOKEN, pageToken.trim()));
        }
    }
}
