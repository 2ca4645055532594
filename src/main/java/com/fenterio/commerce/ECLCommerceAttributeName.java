/*
 * Lists attribute names, each prefixed UG_, covering integrator, terminal, merchant, processor,
 * key-update time, HSM card and advice identifiers.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLCommerceAttributeName {
    UG_INTEGRATOR_ID,
    UG_TERMINAL_PROVISIONING_CODE,
    UG_MERCHANT_ALIAS,
    UG_MERCHANT_SECRET_KEY,
    UG_TERMINAL_ID,
    UG_PROCESSOR_ACCOUNT,
    UG_HOST_LAST_EMV_KEY_UPDATE_TIME,
    UG_HSM_CARD_ID,
    UG_SURCHARGE_ADVICE_ID,
    UG_DCC_ADVICE_ID
}
