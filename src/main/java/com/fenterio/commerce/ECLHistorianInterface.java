/*
 * Declares access to transaction history. A caller gets a criteria object from
 * transactionSearchCriteria, fills it, and passes it with a listener to search; cancelSearch stops
 * the search, and batch lists are requested the same way.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
public interface ECLHistorianInterface {
    ECLTransactionSearchCriteriaInterface transactionSearchCriteria();

    void search(ECLTransactionSearchCriteriaInterface searchCriteria, ECLTransactionSearchListener listener);

    void cancelSearch();

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void retrieveBatchList(ECLSearchCriteriaInterface searchCriteria, ECLBatchRetrievalListener listener);
}
