/*
 * Runs batch-list and transaction searches through a host module instead of HTTP. Each call checks
 * its criteria, takes a new request id from the shared callback registry, and registers a callback
 * that wraps the listener under that id. It then builds the host module request carrying the same
 * id and sends it. Replies are delivered later through the registered callback, so registration
 * has to come before sendRequest. Cancelling does nothing, and the logger can be replaced through
 * setLogger.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.HostModuleRequest;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestBatchList;
import com.fenterio.spp.hostmodule.api.RequestTransactionSearch;
import com.fenterio.spp.hostmodule.manager.HostModuleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HostModuleSearchHandler extends TransactionHistorianBase {

    /**
     * {@code slf4j} context.
     */
    private static final Logger slf4jLogger = LoggerFactory.getLogger(HostModuleSearchHandler.class);

    /**
     * Instance of {@link CommerceLogger} built on {@code slf4jLogger}.
     */
    private static final CommerceLogger defaultLogger =
            CommerceLogger.getLogger(slf4jLogger, HostModuleSearchHandler.class.getName());

    /**
     * This is never null, because setLogger falls back to defaultLogger.
     */
    private CommerceLogger logger = defaultLogger;

    /**
     * The registry maps request ids to the callbacks that receive host module replies.
     */
    private final UnifiedGatewayAccountSPP.RequestBlobRegistry callbackRegistry;

    private final HostModuleManager hostModuleManager;

    /**
     * Creates an instance of {@link HostModuleSearchHandler}.
     *
     * @param dispatcher       {@link ECLDispatcher}
     * @param hostModuleManager {@link HostModuleManager}
     */
    HostModuleSearchHandler(ECLDispatcher dispatcher,
                            HostModuleManager hostModuleManager,
                            UnifiedGatewayAccountSPP.RequestBlobRegistry callbackRegistry) {
        super(dispatcher);
        this.callbackRegistry = callbackRegistry;
        this.hostModuleManager = hostModuleManager;
    }

    @Override
    public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
        return new UnifiedGatewayTransactionSearchCriteria();
    }

    @Override
    public void retrieveBatchList(final ECLSearchCriteriaInterface searchParameters,
                                  final ECLBatchRetrievalListener batchListener) {
        logger.debug("batch retrieval starts");

        // Batch retrieval needs criteria that ask for a single page. Null criteria, or
        // getRequireSinglePage() returning false, fail at once with ECLBatchRetrievalFailure, and
        // the possibly null criteria are passed back.
        if (searchParameters == null || !searchParameters.getRequireSinglePage()) {
            logger.error("batch retrieval failed because criteria is null or requireSinglePage is not set");
            if (batchListener != null) {
                batchListener.batchRetrievalDidFail(
                        searchParameters,
                        new ECLCommerceError(ECLCommerceError.Codes.ECLBatchRetrievalFailure));
            }

            return;
        }

        // The callback is registered before the request is sent, so a reply cannot arrive for an
        // id that has no callback.
        String requestId = callbackRegistry.newRequestId();
        callbackRegistry.register(requestId, new BatchRetrievalCallback(batchListener, searchParameters, this));

        OperationResultHolder result = new RequestBatchList.Builder()
                .setRequestId(requestId)
                .setSearchCriteria(searchParameters)
                .build();

        // The cast assumes the builder put a HostModuleRequest into builtObject.
        hostModuleManager.sendRequest((HostModuleRequest) result.builtObject);
    }

    /**
     * Nothing is cancelled; a request already sent still completes through its registered
     * callback.
     */
    @Override
    public void doCancelSearch() {
    }

    @Override
    public void doSearch(final ECLTransactionSearchCriteriaInterface searchParameters,
                         final ECLTransactionSearchListener searchResultListener) {
        logger.debug("transaction search starts");

        // Unlike batch retrieval, a transaction search only rejects null criteria; it has no
        // single-page requirement.
        if (searchParameters == null) {
            logger.error("search with criteria failed because criteria is null");
            if (searchResultListener != null) {
                searchResultListener.transactionSearchDidFail(
                        null,
                        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
            }

            return;
        }

        String requestId = callbackRegistry.newRequestId();
        callbackRegistry.register(requestId, new TransactionSearchHandler(searchResultListener, searchParameters));

        OperationResultHolder result = new RequestTransactionSearch.Builder()
                .setRequestId(requestId)
                .setSearchCriteria(searchParameters)
                .build();

        hostModuleManager.sendRequest((HostModuleRequest) result.builtObject);
    }

    /**
     * Passing null restores the class's default logger.
     */
    protected void setLogger(CommerceLogger logger) {
        this.logger = logger == null ? defaultLogger : logger;
    }
}
