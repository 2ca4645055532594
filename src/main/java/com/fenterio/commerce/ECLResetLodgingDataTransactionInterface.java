package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Adds only a getter and setter for lodging data to ECLTransactionInterface.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public interface ECLResetLodgingDataTransactionInterface extends ECLTransactionInterface {
    
    /**
     * @return the lodging data of this transaction.
     */
    ECLLodgingData getLodgingData();

    /**
     * Sets the lodging data for this transaction.
     * @param lodgingData the lodging data
     */
    void setLodgingData(ECLLodgingData lodgingData);
}
