/*
 * Single-method contract mapping a transaction to its ECLTransactionOutcome.
 */
package com.fenterio.commerce;

interface TransactionOutcomeMapper {
    ECLTransactionOutcome toOutcome(ECLTransactionInterface transaction);
}
