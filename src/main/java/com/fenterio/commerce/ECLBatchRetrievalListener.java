package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

/**
 * Both callbacks pass back the search criteria that was used, so one listener can tell its
 * requests apart.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public interface ECLBatchRetrievalListener {

    /**
     * Informs you of a successful batch retrieval.
     */
    @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
    void batchRetrievalDidSucceed(ECLSearchCriteriaInterface searchCriteria, String nextCursor, List<ECLBatchInformation> batches);

    /**
     * Informs you of an unsuccessful batch retrieval.
     */
    void batchRetrievalDidFail(ECLSearchCriteriaInterface searchCriteria, ECCError eclError);
}
