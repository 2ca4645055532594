package com.fenterio.terminal.roam;

/**
 * When a non-EMV transaction asks for a signature.
 */
public enum RuaTransactionFlowSignatureRuleType {
    NON_EMV_CREDIT_SIGNATURE_REQUIRED,
    NON_EMV_SIGNATURE_REQUIRED,
    NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE,
    NON_EMV_NO_SIGNATURE_REQUIRED
}
