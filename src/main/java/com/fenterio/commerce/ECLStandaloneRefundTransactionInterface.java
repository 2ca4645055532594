package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 *  This interface is for performing Standalone Refund Transaction.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
public interface ECLStandaloneRefundTransactionInterface extends ECLTransactionInterface
{
    /**
     *  Returns the amount that the standalone refund transaction will be for.
     *
     *  @return ECLMoney
    */
    public ECLMoney getAmount();

    /**
     *  Returns Lodging Data
     *
     *  @return ECLLodgingData
     */
    @SupportedSince(Version = "7.1.0")
    public ECLLodgingData getLodgingData();

    /**
     *  Returns the note attached to this refund.
     *
     *  @return String Note describing this refund
     */
    public String getNote();

    /**
     *  Sets the Lodging Data.
     *
     *  @param lodgingData  ECLLodgingData
     */
    @SupportedSince(Version = "7.1.0")
    void setLodgingData(ECLLodgingData lodgingData);

    /**
     *  Sets the note that can be attached to this refund.
    */
    public void setNote(String note);
}
