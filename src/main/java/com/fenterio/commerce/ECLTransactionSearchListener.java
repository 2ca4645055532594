package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

/**
 * Listener interface through which the CSDK delivers the results of a transaction search.
 */
@CsdkApiChange(
        type = ECLApiChangeType.Update,
        version = "6.8.0"
)
public interface ECLTransactionSearchListener {
    /**
     * Called when the search results are available.
     *
     * @param criteria      - search criteria submitted in the search request.
     * @param searchKey     - search key
     * @param searchResults - Transaction search results.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Update,
            version = "6.8.0"
    )
    void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria,
                                     String searchKey,
                                     List<ECLTransactionSearchResult> searchResults);

    /**
     * Called when an error prevented the search from succeeding.
     *
     * @param criteria     - search criteria submitted in the search request.
     * @param errorMessage - the error.
     */
    void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria,
                                  ECCError errorMessage);
}
