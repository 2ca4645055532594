/*
 * Validates search criteria before handing the search to a subclass, wrapping the listener so
 * results go through the current dispatcher. Batch retrieval always reports an
 * unsupported-operation error.
 */
package com.fenterio.commerce;

abstract class TransactionHistorianBase implements ECLHistorianInterface {
   protected ECLDispatcher dispatcher;

   TransactionHistorianBase(ECLDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   void setDispatcher(ECLDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   @Override
   public void search(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener) {
      // Criteria must be non-null; failures go to the wrapped listener, so they are dispatched
      // like results.
      ECLValidationErrors errors = criteria.validate();
      // The dispatcher is captured per search, so setDispatcher affects only searches started
      // later.
      ThreadedSearchListener threadedListener = new ThreadedSearchListener(listener, this.dispatcher);
      if (errors != null && errors.getCount() != 0) {
         threadedListener.transactionSearchDidFail(criteria, errors.getError());
      } else {
         this.doSearch(criteria, threadedListener);
      }

   }

   @Override
   public void cancelSearch() {
      this.doCancelSearch();
   }

   @Override
   public void retrieveBatchList(ECLSearchCriteriaInterface criteria, ECLBatchRetrievalListener listener) {
      if (listener != null) {
         // Reported directly on the caller's thread, not through the dispatcher; a null listener
         // means nothing happens.
         listener.batchRetrievalDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
      }

   }

   public abstract void doSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener);

   public abstract void doCancelSearch();

   @Override
   public abstract ECLTransactionSearchCriteriaInterface transactionSearchCriteria();
}
