/*
 * Supplies default transaction search criteria: the constructor sets inherited availability flags
 * so that date range, card number, last four digits, transaction identifiers and note are optional
 * and the other fields are never allowed. It also limits a date range to 31 days.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/** Default criteria used for searching for transactions */
class TransactionCriteriaDefaults extends TransactionSearchCriteria {

    public TransactionCriteriaDefaults(){
        availabilityOfChangingSearchPageSizeOfResults = ECLCriteriaAvailability.NEVER;
        availabilityOfReturningSpecificPageNumberOfSearchResults = ECLCriteriaAvailability.NEVER;
        availabilityOfSearchingForAmount = ECLCriteriaAvailability.NEVER;
        availabilityOfSearchingForDateRange = ECLCriteriaAvailability.OPTIONAL;
        availabilityOfSearchingForTransactionTypes = ECLCriteriaAvailability.NEVER;
        availabilityOfSearchingForCardNumber = ECLCriteriaAvailability.OPTIONAL;
        availabilityOfSearchingForFirstSixOfCardNumber = ECLCriteriaAvailability.NEVER;
        availabilityOfSearchingForLastFourOfCardNumber = ECLCriteriaAvailability.OPTIONAL;
        availabilityOfSearchingForTransactionIdentifier = ECLCriteriaAvailability.OPTIONAL;
        availabilityOfSearchingForClientTransactionIdentifier = ECLCriteriaAvailability.OPTIONAL;
        availabilityOfSearchingForNote = ECLCriteriaAvailability.OPTIONAL;
        maximumResultCount = 0;
        // A date range spanning more than 31 days exceeds this limit.
        maximumNumberOfDaysInDateRange = 31;
    }

    @Override
    public List<ECLTransactionType> getTransactionTypesAvailable() {
        // A new empty list is built on each call, which matches type searching being marked NEVER.
        return new ArrayList<>();
    }
}
