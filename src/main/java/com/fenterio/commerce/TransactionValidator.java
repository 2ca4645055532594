package com.fenterio.commerce;

/**
 * Extra validation a transaction processor applies to a transaction and its tender, on top of the
 * checks of the transaction and the tender themselves.
 */
interface TransactionValidator {
    ECLValidationErrors validate(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
