/*
 * Base for transaction search criteria, holding filters, paging, a date range and per-field
 * availability markers that subclasses override by assigning the protected fields. The setters for
 * full card number, first six digits, last four digits and transaction identifier keep these
 * lookups apart: a non-empty value clears the fields it conflicts with, while first six and last
 * four may coexist. The constructor presets a date range ending at the last second of today.
 * validate collects date-range, digit-length and identifier-conflict errors into one
 * ECLValidationErrors.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

abstract class TransactionSearchCriteria
    implements ECLTransactionSearchCriteriaInterface {

    /**
     * Kept as long so that the millisecond limit in validDateRange is computed in long arithmetic.
     */
    private static final long SECONDS_PER_DAY = 86400;

    /**
     * Upper bound on the span between from and to; the span the constructor sets by default is far
     * narrower.
     */
    private static final int DEFAULT_MAX_DAYS_IN_DATE_RANGE = 31;
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * setPageSize stores any value without a bound check, while getDefaultPageSize keeps reporting
     * this default.
     */
    protected int pageSize = DEFAULT_PAGE_SIZE;

    // Availability markers for the class.  Optional means that this subclass of
    // criteria can be used to search for the particular field, and is enabled
    // for the search.  Never means that the particular field can NEVER be used
    // for a search in this type.
    protected ECLCriteriaAvailability availabilityOfChangingSearchPageSizeOfResults = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfReturningSpecificPageNumberOfSearchResults = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForNote = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForAmount = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForDateRange = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForTransactionTypes = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForMerchantTransactionReference = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForTransactionIdentifier = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForCardNumber = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForFirstSixOfCardNumber = ECLCriteriaAvailability.OPTIONAL;
    protected ECLCriteriaAvailability availabilityOfSearchingForLastFourOfCardNumber = ECLCriteriaAvailability.OPTIONAL;
    /**
     * Unlike the fields above, these three default to NEVER, so a subclass must assign OPTIONAL to
     * enable them.
     */
    protected ECLCriteriaAvailability availabilityOfSearchingForClientTransactionIdentifier = ECLCriteriaAvailability.NEVER;
    protected ECLCriteriaAvailability availabilityOfSearchingForRelatedTransactions = ECLCriteriaAvailability.NEVER;
    protected ECLCriteriaAvailability availabilityOfSearchingForSinglePage = ECLCriteriaAvailability.NEVER;

    /**
     * Defaults to 0 until setPageNumber is called.
     */
    protected int pageNumber;
    protected int maximumNumberOfDaysInDateRange = DEFAULT_MAX_DAYS_IN_DATE_RANGE;
    protected int maximumResultCount;
    protected Date from;
    protected Date to;
    /**
     * null means every type is included; an empty list is a different state, reached by removing
     * the last added type.
     */
    protected ArrayList<ECLTransactionType> transactionTypes;
    protected String note;
    protected ECLMoney amount;
    protected String merchantTransactionReference;
    protected String clientTransactionIdentifier;
    protected String transactionIdentifier;
    protected ECCSensitiveDataInterface cardNumber;
    protected String firstSixDigitsOfCardNumber;
    protected String lastFourDigitsOfCardNumber;
    protected boolean expandRelatedTransactions;
    protected boolean requireSinglePage;
    protected String singlePageReferenceToken;

    // Internal property.  If true, then the search should retrieve the signature for an individual transaction.
    protected boolean shouldRetrieveSignatureForIndividualTransaction;

    TransactionSearchCriteria() {

        // Set the end date to the last second of today.
        Calendar endCal = Calendar.getInstance();
        // Milliseconds are zeroed below, so the end is exactly 23:59:59.000 in the default time
        // zone used by Calendar.getInstance.
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        endCal.set(Calendar.MILLISECOND, 0);
        to = endCal.getTime();

        // Adjust the start date so the date range is one week by default.
        endCal.add(Calendar.DATE, -7);
        // Traced: with to at day D 23:59:59, stepping back seven days gives day D-7 23:59:59, and
        // one more second gives 23:59:58, so the default span is 604,801 seconds.
        endCal.add(Calendar.SECOND, -1);
        from = endCal.getTime();

        // Signatures are fetched by default, and callers opt out through the setter.
        shouldRetrieveSignatureForIndividualTransaction = true;
    }

    @Override
    public void setTransactionTypesToIncludeToAll() {
        // Resets to the null all-types state rather than emptying the list.
        transactionTypes = null;
    }

    @Override
    public void addTransactionTypeToInclude(ECLTransactionType transactionTypeToInclude) {
        // The list is created on first use, and a type already present is not added twice.
        if (transactionTypes == null) {
            transactionTypes = new ArrayList<>();
        }

        if (!transactionTypes.contains(transactionTypeToInclude)) {
            transactionTypes.add(transactionTypeToInclude);
        }
    }

    @Override
    public List<ECLTransactionType> getTransactionTypes() {
        // The internal list itself is returned, so changes made through it alter these criteria.
        return transactionTypes;
    }

    @Override
    public void removeTransactionTypeToInclude(ECLTransactionType transactionTypeToInclude) {
        if (transactionTypes != null) {
            // With a null list there is nothing to remove, and the all-types state is left
            // unchanged.
            transactionTypes.remove(transactionTypeToInclude);
        }
    }

    @Override
    public String getLastFourDigitsOfCardNumber() {
        return lastFourDigitsOfCardNumber;
    }

    @Override
    public void setLastFourDigitsOfCardNumber(String lastFourDigitsOfCardNumber) {
        this.lastFourDigitsOfCardNumber = lastFourDigitsOfCardNumber;

        // Last four clears the full card number and the transaction identifier but not first six,
        // so both partial digit filters can be set together; a null or empty value clears nothing.
        if (!ECLStringUtil.isNullOrEmpty(lastFourDigitsOfCardNumber, true)) {
            cardNumber = null;
            transactionIdentifier = null;
        }
    }

    @Override
    public String getFirstSixDigitsOfCardNumber() {
        return firstSixDigitsOfCardNumber;
    }

    @Override
    public void setFirstSixDigitsOfCardNumber(String firstSixDigitsOfCardNumber) {
        this.firstSixDigitsOfCardNumber = firstSixDigitsOfCardNumber;

        // Same rule as last four: first six and last four may be combined.
        if (!ECLStringUtil.isNullOrEmpty(firstSixDigitsOfCardNumber, true)) {
            cardNumber = null;
            transactionIdentifier = null;
        }
    }

    @Override
    public ECCSensitiveDataInterface getCardNumber() {
        return cardNumber;
    }

    @Override
    public void setCardNumber(ECCSensitiveDataInterface cardNumber) {
        this.cardNumber = cardNumber;

        // Only a card number with content clears the other three; a null or zero-length value just
        // replaces the field.
        if (cardNumber != null && cardNumber.getLength() > 0) {
            firstSixDigitsOfCardNumber = null;
            lastFourDigitsOfCardNumber = null;
            transactionIdentifier = null;
        }
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;

        // A non-empty identifier clears all three card-number filters, since validate rejects an
        // identifier combined with any of them.
        if (!ECLStringUtil.isNullOrEmpty(transactionIdentifier, true)) {
            firstSixDigitsOfCardNumber = null;
            lastFourDigitsOfCardNumber = null;
            cardNumber = null;
        }
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForLastFourOfCardNumber() {
        return availabilityOfSearchingForLastFourOfCardNumber;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForFirstSixOfCardNumber() {
        return availabilityOfSearchingForFirstSixOfCardNumber;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForCardNumber() {
        return availabilityOfSearchingForCardNumber;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionIdentifier() {
        return availabilityOfSearchingForTransactionIdentifier;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForDateRange() {
        return availabilityOfSearchingForDateRange;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForNote() {
        return availabilityOfSearchingForNote;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForAmount() {
        return availabilityOfSearchingForAmount;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfChangingSearchPageSizeOfResults() {
        return availabilityOfChangingSearchPageSizeOfResults;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfReturningSpecificPageNumberOfSearchResults() {
        return availabilityOfReturningSpecificPageNumberOfSearchResults;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionTypes() {
        return availabilityOfSearchingForTransactionTypes;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForMerchantTransactionReference() {
        return availabilityOfSearchingForMerchantTransactionReference;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForClientTransactionIdentifier() {
        return availabilityOfSearchingForClientTransactionIdentifier;
    }

    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForRelatedTransactions() {
        return availabilityOfSearchingForRelatedTransactions;
    }
    @Override
    public ECLCriteriaAvailability getAvailabilityOfSearchingForSinglePage() {
        return availabilityOfSearchingForSinglePage;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * endpointId is discarded, and getIdentifier always returns null in this class.
     */
    @Override
    @SuppressWarnings("unused")
    public void setIdentifier(String endpointId) { }

    @Override
    @SuppressWarnings("unused")
    public String getIdentifier() { return null; }

    @Override
    public int getMaximumNumberOfDaysInDateRange() {
        return maximumNumberOfDaysInDateRange;
    }

    @Override
    public Date getFrom() {
        return from;
    }

    @Override
    public void setFrom(Date from) {
        this.from = from;
    }

    @Override
    public Date getTo() {
        return to;
    }

    @Override
    public void setTo(Date to) {
        this.to = to;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    @Override
    public String getClientTransactionIdentifier() {
        return clientTransactionIdentifier;
    }

    @Override
    public void setMerchantTransactionReference(String merchantTransactionReference) {
        // Null or empty input leaves any previous reference in place instead of clearing it; other
        // input is stored trimmed, so "  REF1 " becomes "REF1".
        if (!ECLStringUtil.isNullOrEmpty(merchantTransactionReference, true)) {
            this.merchantTransactionReference = merchantTransactionReference.trim();
        }
    }

    @Override
    public void setClientTransactionIdentifier(String clientTransactionIdentifier) {
        // Same as the merchant reference: empty input is ignored, and other input is stored
        // trimmed.
        if (!ECLStringUtil.isNullOrEmpty(clientTransactionIdentifier, true)) {
            this.clientTransactionIdentifier = clientTransactionIdentifier.trim();
        }
    }

    @Override
    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public int getDefaultPageSize() {
        // Always the constant, whatever setPageSize stored.
        return DEFAULT_PAGE_SIZE;
    }

    @Override
    public ECCError validDateRange(Date startDate, Date endDate) {
        // If either date is null, the range is not checked and null is returned.
        if (startDate != null && endDate != null) {
            // The difference is in milliseconds; a negative value means the start is after the
            // end.
            long diff = endDate.getTime() - startDate.getTime();
            if (diff < 0) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationStartDateAfterEnd);
            } else if (diff > maximumNumberOfDaysInDateRange * SECONDS_PER_DAY * 1000) {
                return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationDateRangeTooWide);
            }
        }
        return null;
    }

    @Override
    public boolean getExpandRelatedTransactions() {
        return expandRelatedTransactions;
    }

    @Override
    public void setExpandRelatedTransactions(boolean expandRelatedTransactions) {
        this.expandRelatedTransactions = expandRelatedTransactions;
    }

    @Override
    public boolean getRequireSinglePage() {
        return requireSinglePage;
    }

    @Override
    public void setRequireSinglePage(boolean requireSinglePage) {
        this.requireSinglePage = requireSinglePage;
    }

    @Override
    public String getSinglePageReferenceToken() {
        return singlePageReferenceToken;
    }

    @Override
    public void setSinglePageReferenceToken(String singlePageReferenceToken) {
        this.singlePageReferenceToken = singlePageReferenceToken;
    }

    @Override
    public ECLValidationErrors validate() {
        // Every check runs and adds each problem it finds, so one call can report several errors.
        ECLValidationErrors errors = new ECLValidationErrors();

        // Criteria whose date range is marked NEVER skip the range check.
        if (availabilityOfSearchingForDateRange != ECLCriteriaAvailability.NEVER) {
            ECCError dateRangeCheckResult = validDateRange(from, to);
            if (dateRangeCheckResult != null) {
                errors.addError(dateRangeCheckResult);
            }
        }

        // A null or empty digit string counts as length 0 and is not an error; for example, a last
        // four of "123" has length 3 and adds the wrong-length error.
        int lastFourLength = (getLastFourDigitsOfCardNumber() == null ? 0 : getLastFourDigitsOfCardNumber().length());
        int firstSixLength = (getFirstSixDigitsOfCardNumber() == null ? 0 : getFirstSixDigitsOfCardNumber().length());

        if (lastFourLength > 0 && lastFourLength != 4) {
            errors.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationLastFourWrongLength);
        }

        if (firstSixLength > 0 && firstSixLength != 6) {
            errors.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationFirstSixWrongLength);
        }

        // If the transaction identifier is set but the card number, first six or last four are set, we have an error.
        if (!ECLStringUtil.isNullOrEmpty(transactionIdentifier, true) && (firstSixLength > 0 || lastFourLength > 0 || (cardNumber!=null && cardNumber.getLength()>0))) {
            errors.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationHasTransactionId);
        }

        return errors;
    }

    @Override
    public void setShouldRetrieveSignatureForIndividualTransaction(boolean shouldRetrieveSignatureForIndividualTransaction) {
        this.shouldRetrieveSignatureForIndividualTransaction = shouldRetrieveSignatureForIndividualTransaction;
    }

    @Override
    public boolean getShouldRetrieveSignatureForIndividualTransaction() {
        return shouldRetrieveSignatureForIndividualTransaction;
    }
}
