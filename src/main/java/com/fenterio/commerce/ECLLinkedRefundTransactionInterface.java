package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * This interface represents a Linked Refund transaction.
 * <p>
 * The {@link ECLLinkedRefundTransactionInterface } interface extends
 * the {@link com.fenterio.commerce.ECLTransactionInterface} interface.  It has methods for the Transaction Amount.
 */
@SupportedSince(Version = "3.0.0")
public interface ECLLinkedRefundTransactionInterface extends ECLTransactionInterface {



    /**
     * The amount money.
     *
     * @return the amount money
     */
    ECLMoney getAmount();

    /**
     * The original transaction mask pan.
     *
     * @return the original transaction mask pan
     */
    String getOriginalTransactionMaskPan();

    /**
     * This represents the masked pan from the original transaction which will be used for
     * the refund.
     *
     * @param maskPan string representation of the mask pan.
     */
    void setOriginalTransactionMaskPan(String maskPan);

    /**
     * Selects which amount a linked refund uses; it is passed to setRefundAmountType.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    enum RefundAmountType {
        /**
         * The setter's documentation names only the other two values as choices.
         */
        UNSET,
        SURCHARGED_AMOUNT,
        UNSURCHARGED_AMOUNT;

    }

    /**
     * This API defines what Amount we use for the refund.
     *
     * @param refundAmountType ECLLinkedRefundTransactionInterface.RefundAmountType one of SURCHARGED_AMOUNT or UNSURCHARGED_AMOUNT
     * @since 7.0.0
     */
    @CsdkApiChange(type= ECLApiChangeType.Add, version="7.0.0")
    void setRefundAmountType(RefundAmountType refundAmountType);

}
