/*
 * Request kinds, each paired with a fixed numeric code that is read through the package-private
 * toNumericValue.
 */
package com.fenterio.spp.hostmodule.api;

public enum EnumRequestType {
    UNKNOWN(0),

    ACCOUNT_INFORMATION(10),
    TRANSACTION(20),
    EMV_UPDATE_TRANSACTION(30),
    EMV_REVERSAL(40),
    EXTRA_CHARGE_LOOKUP(50),
    CARD_ELIGIBILITY_LOOKUP(51),
    SUB_ACCOUNTS(60),
    EMAIL_RECEIPT(70),
    EMV_KEYS(80),
    TRANSACTION_SEARCH(90),
    TERMINAL_PROVISIONING(100),
    TRANSACTION_SIGNATURE(110),
    BATCH_LIST(120),
    MANUAL_SETTLEMENT(130),
    TAP_TO_PAY_TOKEN(140),
    AUTO_SETTLEMENT_TIME(150),
    CARD_VERIFICATION(160);
    
    private int numericValue;
    
    private EnumRequestType(int numericValue){
        this.numericValue = numericValue;
    }
    
    /**
     * Codes are not ordinals: CARD_ELIGIBILITY_LOOKUP has ordinal 6 but code 51. Reordering the
     * entries keeps these codes, whereas ordinal() would change.
     */
    int toNumericValue(){
        return numericValue;
    }
}
