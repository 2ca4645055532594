package com.fenterio.commerce;

/**
 * An extra check of a transaction with its tender, run by the transaction processor after their
 * own validation.
 */
interface TransactionValidator {
    /**
     * @return the errors found, or null when there are none to add
     */
    ECLValidationErrors validate(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
