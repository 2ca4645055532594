/*
 * Carries the extra-charge details and the transaction amount for a surcharge confirmation. The
 * no-argument form leaves both null.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;

public class ECLSurchargeConfirmationPayload {
    public final ECLExtraChargeInfo extraChargeInfo;
    public final ECLMoney transactionAmount;

    public ECLSurchargeConfirmationPayload() {
        this.extraChargeInfo = null;
        this.transactionAmount = null;
    }

    public ECLSurchargeConfirmationPayload(ECLExtraChargeInfo extraChargeInfo, ECLMoney transactionAmount) {
        this.extraChargeInfo = extraChargeInfo;
        this.transactionAmount = transactionAmount;
    }
}
