/*
 * Describes which transaction search options the gateway accepts. Page size, date range,
 * transaction types, last four digits, transaction identifier, note, related transactions and
 * single-page search are optional. Page numbers, amount, full card number and first six digits are
 * never available. A date range may span at most 31 days.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

public class UnifiedGatewayTransactionSearchCriteria extends TransactionSearchCriteria {

    public UnifiedGatewayTransactionSearchCriteria()
    {
        this.availabilityOfChangingSearchPageSizeOfResults = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfReturningSpecificPageNumberOfSearchResults = ECLCriteriaAvailability.NEVER;
        this.availabilityOfSearchingForAmount = ECLCriteriaAvailability.NEVER;
        this.availabilityOfSearchingForDateRange = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForTransactionTypes = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForCardNumber = ECLCriteriaAvailability.NEVER;
        this.availabilityOfSearchingForFirstSixOfCardNumber = ECLCriteriaAvailability.NEVER;
        this.availabilityOfSearchingForLastFourOfCardNumber = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForTransactionIdentifier = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForNote = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForRelatedTransactions = ECLCriteriaAvailability.OPTIONAL;
        this.availabilityOfSearchingForSinglePage = ECLCriteriaAvailability.OPTIONAL;
        this.maximumResultCount = 0;
        this.maximumNumberOfDaysInDateRange = 31;
    }

    /**
     * Only these six types can be searched; pre-auth increment and completion, manual settlement
     * and token transactions are not offered.
     */
    @Override
    public List<ECLTransactionType> getTransactionTypesAvailable() {
        return Arrays.asList(ECLTransactionType.SALE, ECLTransactionType.VOID, ECLTransactionType.LINKED_REFUND,
                ECLTransactionType.STANDALONE_REFUND, ECLTransactionType.PRE_AUTH, ECLTransactionType.PRE_AUTH_DELETE);
    }

}
