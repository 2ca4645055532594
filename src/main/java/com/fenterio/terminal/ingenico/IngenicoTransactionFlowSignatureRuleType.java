package com.fenterio.terminal.ingenico;

/**
 * When a transaction that is not EMV asks for a signature.
 */
public enum IngenicoTransactionFlowSignatureRuleType {
    NON_EMV_SIGNATURE_REQUIRED,
    NON_EMV_CREDIT_SIGNATURE_REQUIRED,
    /** Only above an amount limit. */
    NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE
}
