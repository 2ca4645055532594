package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

/**
 * Converge reply to a card eligibility lookup; the HSA flag comes as hsa or as ssl_hsa, a credit
 * surcharge in ssl_credit_surcharge_amount and a service fee in ssl_service_fee_amount, each on
 * ssl_amount.
 */
class ConvergeCardEligibilityResponse extends ConvergeResponse
{
   public String hsa;
   public String ssl_hsa;

   /**
    * The surcharge, or else the service fee typed as the lookup asked (serviceFeeType, fixed or
    * percentage), as the extra charge outcome, its percent taken from the charge and ssl_amount;
    * null when the reply carries neither or no amount.
    */
   ECLExtraChargeLookupOutcome generateExtraChargeLookupOutcome(ECLCurrencyCode currencyCode, ECLExtraChargeType serviceFeeType)
   {
      boolean surcharge = ssl_credit_surcharge_amount != null;
      ECLMoney base = ECLMoneyUtil.convertStringToMoney(currencyCode, ssl_amount);
      ECLMoney charge = ECLMoneyUtil.convertStringToMoney(currencyCode, surcharge ? ssl_credit_surcharge_amount : ssl_service_fee_amount);
      if (base == null || charge == null || base.getAmount() <= 0L)
      {
         return null;
      }
      return new ECLExtraChargeLookupOutcome.Builder()
            .allowExtraCharge(true)
            .extraChargeType(surcharge ? ECLExtraChargeType.CREDIT_SURCHARGE : serviceFeeType)
            .extraChargeAmountRequired(true)
            .extraChargePercent(100.0 * charge.getAmount() / base.getAmount())
            .baseAmount(base)
            .extraChargeAmount(charge)
            .totalAmount(ECLMoneyUtil.add(base, charge))
            .build();
   }
}
