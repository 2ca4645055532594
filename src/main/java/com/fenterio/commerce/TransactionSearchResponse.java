package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Declare the type of PagedTransactions object to be deserialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TransactionSearchResponse extends PagedTransactions<
        PaymentTransaction<EmvRequestData>,
        EmvRequestData> {
}
