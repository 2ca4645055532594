/*
 * Wraps every search callback in a Runnable and posts it to the dispatcher. The wrapped listener
 * then runs wherever the dispatcher executes its work, not on the calling thread.
 */
package com.fenterio.commerce;

import java.util.List;

// Forwards search listener calls through the dispatcher
class ThreadedSearchListener implements ECLTransactionSearchListener {

    private ECLTransactionSearchListener listener;
    private ECLDispatcher dispatcher;

    ThreadedSearchListener(ECLTransactionSearchListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface searchCriteria,
                                            String nextPageToken,
                                            List<ECLTransactionSearchResult> transactionResults) {
        // The lambda captures the arguments by reference, so the result list is read when the
        // runnable runs, not when it is posted.
        dispatcher.postRunnable(() -> listener.transactionSearchDidSucceed(searchCriteria, nextPageToken, transactionResults));
    }

    @Override
    public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface searchCriteria, ECCError error) {
        dispatcher.postRunnable(() -> listener.transactionSearchDidFail(searchCriteria, error));
    }
}
