/*
 * Runs transaction searches over the HTTP transport, each on a new thread, following next-page
 * tokens until none remain. Every result is cached by identifier in a map shared by all searches.
 * A search by id is answered and removed from the cache on a hit, and otherwise fetched as a
 * single transaction. A search without an id clears the cache first and, after the last page,
 * reports everything cached. Results reach the listener from the receiver's callbacks.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchRequestHandler extends TransactionHistorianBase {

    /**
     * Used when no page size is given: 20 results per page.
     */
    private static final int defaultPageSize = 20;

    /**
     * {@code slf4j} context.
     */
    private static final Logger slf4jLogger = LoggerFactory.getLogger(TransactionSearchRequestHandler.class);

    /**
     * Instance of {@link CommerceLogger} built on {@code slf4jLogger}.
     */
    private static final CommerceLogger defaultLogger =
            CommerceLogger.getLogger(slf4jLogger, TransactionSearchRequestHandler.class.getName());

    private CommerceLogger logger = defaultLogger;

    private final Transport transport;

    private final int pageSize;

    /**
     * Synchronized because doSearch's caller and the search threads both read, write and clear
     * this map.
     */
    private final Map<String, ECLTransactionSearchResult> cachedResults =
            Collections.synchronizedMap(new HashMap<>());

    private List<Transport.HttpHeader> headers;

    /**
     * Creates an instance of {@link TransactionSearchRequestHandler}.
     */
    TransactionSearchRequestHandler(final ECLDispatcher dispatcher,
                                    final Transport transport) {
        this(dispatcher, transport, defaultPageSize);
    }

    /**
     * Creates an instance of {@link TransactionSearchRequestHandler}.
     */
    TransactionSearchRequestHandler(final ECLDispatcher dispatcher,
                                    final Transport transport,
                                    final int pageSize) {
        super(dispatcher);
        this.transport = transport;
        this.pageSize = pageSize;

        // Headers are built once and reused for every request, first page or later page.
        headers = new ArrayList<>(ClientHeaderProvider.getHttpHeaders(null, null));
        headers.add(new Transport.HttpHeader("Content-Type", "application/json"));
    }

    @Override
    public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
        return new UnifiedGatewayTransactionSearchCriteria();
    }

    @Override
    public void doCancelSearch() {
    }

    @Override
    public void doSearch(final ECLTransactionSearchCriteriaInterface searchParameters,
                         final ECLTransactionSearchListener searchResultListener) {
        logger.debug("transaction search starts");

        if (searchParameters == null) {
            logger.error("search with criteria failed because criteria is null");
            if (searchResultListener != null) {
                searchResultListener.transactionSearchDidFail(
                        null,
                        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
            }

            return;
        }

        String searchStr = searchParameters.getTransactionIdentifier();
        // A blank identifier becomes null; otherwise it is trimmed, so " abc " becomes "abc".
        String id = ECLStringUtil.isNullOrEmpty(searchStr, true) ? null : searchStr.trim();

        // short-circuit search if it's by transaction id and the result of that search
        // is already in the cache
        if (!ECLStringUtil.isNullOrEmpty(id, false)) {
            final ECLTransactionSearchResult cachedSearchResult = cachedResults.get(id);
            if (cachedSearchResult != null) {
                logger.info("found transaction in cached results");
                // A cached hit can be used only once; searching the same id again goes to the
                // network.
                cachedResults.remove(id);
                if (searchResultListener != null) {
                    searchResultListener.transactionSearchDidSucceed(searchParameters, null,
                        Collections.singletonList(cachedSearchResult));
                }

                return;
            }
        } else {
            // Clearing makes the final "all cached values" answer hold only this search's pages. A
            // search by id that misses the cache leaves the cache untouched.
            cachedResults.clear();
        }

        final String finalId = id;
        // doSearch returns right away; the listener is called later from the request's completion
        // callbacks.
        final Thread thread = new Thread(
                () -> {
                    // A search with an id fetches one transaction with no page token; without an
                    // id, the paged request starts with a null token.
                    TransactionSearchRequest2 request = (finalId != null) ?
                            // search by transactionId uses a single-transaction request
                            new TransactionSearchSingleRequest(transport) :
                            new TransactionSearchRequest2(transport, pageSize, null, searchParameters);
                    searchInternal(request, searchParameters, finalId, searchResultListener);
                });

        thread.start();
    }

    protected void searchInternal(final TransactionSearchRequest2 request,
                                  final ECLTransactionSearchCriteriaInterface criteria,
                                  final String transactionId,
                                  final ECLTransactionSearchListener listener) {
        TransactionSearchTransportReceiver receiver = new TransactionSearchTransportReceiver(
                new TransactionProcessingListenerDefaultImplementation() {
                    @Override
                    public void transactionDidComplete(ECLTransactionInterface transaction,
                                                       ECLTenderInterface tender,
                                                       ECLTransactionOutcome statusInfo) {
                        TransactionSearchResponse response = request.getTransactionResponse();
                        List<ECLTransactionSearchResult> results = request.getCommerceItemList();

                        if (results != null) {
                            // Each result is stored under its identifier, so a later page or
                            // search with the same id overwrites the earlier entry. Results of a
                            // search by id are cached too.
                            results.forEach(result -> cachedResults.put(result.getIdentifier(), result));
                        }

                        String nextPageToken = response.getNextPageToken();
                        // Another page is fetched only when the token is non-empty and this page
                        // had results. The follow-up passes a null id, so the final answer is the
                        // whole cache.
                        if (!ECLStringUtil.isNullOrEmpty(nextPageToken, true) && results != null) {
                            logger.info("there are more results, run another search");
                            TransactionSearchRequest2 request = new TransactionSearchRequest2(transport, pageSize, nextPageToken.trim(), criteria);

                            searchInternal(request, criteria, null, listener);
                        } else {
                            logger.info("search completed");
                            if (listener != null) {
                                // With no id, the listener gets every cached value, in no set
                                // order; pages of 20 and 5 distinct ids give 25. With an id, it
                                // gets only this request's results.
                                listener.transactionSearchDidSucceed(
                                        criteria,
                                        null,
                                        ECLStringUtil.isNullOrEmpty(transactionId, false) ?
                                                new ArrayList<>(cachedResults.values()) : results);
                            }
                        }
                    }

                    @Override
                    public void transactionDidFail(ECLTransactionInterface transaction,
                                                   ECLTenderInterface tender,
                                                   List<ECCError> errors) {
                        logger.error("prvSearchInternal failed");
                        if (listener != null) {
                            // The first error is passed on when it exists and is not null;
                            // otherwise a generic ECLTransactionSearchFailure is used.
                            listener.transactionSearchDidFail(
                                    criteria,
                                    errors != null && errors.size() > 0 && errors.get(0) != null ? errors.get(0) :
                                            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
                        }
                    }
                });

        // The transaction id is appended to the path as "/" plus the id, when there is one.
        transport.issueRequest(request, receiver, transactionId == null ? "" : "/" + transactionId, headers, request.getQueryParameters());
    }

    /**
     * Passing null restores the class's default logger.
     */
    protected void setLogger(CommerceLogger logger) {
        this.logger = logger == null ? defaultLogger : logger;
    }
}
