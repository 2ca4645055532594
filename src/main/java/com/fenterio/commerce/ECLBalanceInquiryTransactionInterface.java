package com.fenterio.commerce;

/**
 * A balance inquiry transaction.
 */
public interface ECLBalanceInquiryTransactionInterface extends ECLTransactionInterface {
}
