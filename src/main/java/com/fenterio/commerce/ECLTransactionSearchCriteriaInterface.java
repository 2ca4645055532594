package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Date;
import java.util.List;

/**
 * Transaction-specific filter criteria used to find CSDK transactions.
 */
@CsdkApiChange(
        type = ECLApiChangeType.Update,
        version = "6.8.0")
public interface ECLTransactionSearchCriteriaInterface extends ECLSearchCriteriaInterface {

    /**
     * The availability of searching within the date range of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForDateRange();

    /**
     * The availability of searching for card number of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForCardNumber();

    /**
     * The availability of searching for transaction types.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionTypes();

    /**
     * The availability of searching for "{@link ECLTransactionInterface#getAmount() transaction amount}".
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForAmount();

    /**
     * The availability of searching for Merchant Transaction Reference of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForMerchantTransactionReference();

    /**
     * The availability of searching for "{@link ECLTransactionInterface#getTransactionIdentifier()
     * transaction identifier}".
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForTransactionIdentifier();

    /**
     * The availability of searching for the client transaction identifier.
     */
    @SupportedSince(Version = "6.7.0")
    ECLCriteriaAvailability getAvailabilityOfSearchingForClientTransactionIdentifier();

    /**
     * The availability of searching for last four of the card number of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForLastFourOfCardNumber();

    /**
     * The availability of searching for first six of the card number of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForFirstSixOfCardNumber();

    /**
     * The availability of searching for note of the search criteria.
     */
    ECLCriteriaAvailability getAvailabilityOfSearchingForNote();

    /**
     * The availability of actually getting requested page number of the search results.
     * <p>
     * If this property returns `Unavailable`, the chain can not request a specific page number on
     * the Transport Service.
     */
    ECLCriteriaAvailability getAvailabilityOfReturningSpecificPageNumberOfSearchResults();

    /**
     * The availability of changing the page size of the search results.
     * <p>
     * If this property returns `Unavailable`, the chain cannot request a specific page size on
     * the Transport Service.
     */
    ECLCriteriaAvailability getAvailabilityOfChangingSearchPageSizeOfResults();

    /**
     * The availability of searching for related transactions.
     * <p>
     * If this property returns `Unavailable`, the chain cannot expand search criteria to related transactions.
     */
    @SupportedSince(Version = "7.0.0")
    ECLCriteriaAvailability getAvailabilityOfSearchingForRelatedTransactions();

    /**
     * The availability of searching for single page of the search criteria.
     * <p>
     * If this property returns `Unavailable`, the chain cannot restrict the search to a single page.
     */
    @SupportedSince(Version = "7.0.0")
    ECLCriteriaAvailability getAvailabilityOfSearchingForSinglePage();

    /**
     * The card number.
     */
    ECCSensitiveDataInterface getCardNumber();

    /**
     * Available transaction types on the payment application. Consult the
     * {@link #getAvailabilityOfSearchingForTransactionTypes() availability} property to ensure that searching for
     * transaction types is allowed by the selected payment application.
     */
    List<ECLTransactionType> getTransactionTypesAvailable();

    /**
     * Transaction types to include in the search criteria.
     */
    List<ECLTransactionType> getTransactionTypes();

    /**
     * Flags that the merchant would like to retrieve the signature object for individual transactions.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.0.0"
    )
    boolean getShouldRetrieveSignatureForIndividualTransaction();

    /**
     * Validates a date range against the
     * "{@link ECLTransactionSearchCriteriaInterface#getMaximumNumberOfDaysInDateRange()
     * maximum number of days in date range}".
     *
     * @param startDate starting date range
     * @param endDate   ending date range
     */
    ECCError validDateRange(Date startDate, Date endDate);

    /**
     * The filter for last four digits of the card number.
     */
    String getLastFourDigitsOfCardNumber();

    /**
     * The filter for first six digits of the card number.
     */
    String getFirstSixDigitsOfCardNumber();

    /**
     * The filter for "{@link ECLTransactionInterface#getMerchantTransactionReference() merchant transaction
     * reference}".
     */
    String getMerchantTransactionReference();

    /**
     * The filter for the transaction note.
     */
    String getNote();

    /**
     * The filter for "{@link ECLTransactionInterface#getAmount() transaction amount}".
     */
    ECLMoney getAmount();

    /**
     * The filter for "{@link ECLTransactionInterface#getTransactionIdentifier() transaction identifier}".
     */
    String getTransactionIdentifier();

    /**
     * The default page size of the search results.
     */
    int getDefaultPageSize();

    /**
     * The requested search result page number.
     */
    int getPageNumber();

    /**
     * The requested client transaction identifier.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.7.0"
    )
    String getClientTransactionIdentifier();

    /**
     * Whether transactions related to the found transactions are included in the search results.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.8.0"
    )
    boolean getExpandRelatedTransactions();

    /**
     * Includes all transaction types in the search.
     */
    void setTransactionTypesToIncludeToAll();

    /**
     * Add a single value of transaction types.
     *
     * @param transactionType - value of transaction types set.
     */
    void addTransactionTypeToInclude(ECLTransactionType transactionType);

    /**
     * Remove a single value of transaction types.
     *
     * @param transactionType - value of transaction types set.
     */
    void removeTransactionTypeToInclude(ECLTransactionType transactionType);

    /**
     * Sets the card number used to search for transactions.
     *
     * @param cardNumber - card number used to search transactions.
     */
    void setCardNumber(ECCSensitiveDataInterface cardNumber);

    /**
     * The filter for last four digits of the card number.
     *
     * @param lastFourDigitsOfCardNumber - last four digits of the card number
     */
    void setLastFourDigitsOfCardNumber(String lastFourDigitsOfCardNumber);

    /**
     * The filter for first six digits of the card number.
     *
     * @param firstSixDigitsOfCardNumber - first six digits of the card number
     */
    void setFirstSixDigitsOfCardNumber(String firstSixDigitsOfCardNumber);

    /**
     * The maximum number of days a search date range can span.
     */
    int getMaximumNumberOfDaysInDateRange();

    /**
     * The filter for "{@link ECLTransactionInterface#getMerchantTransactionReference() merchant transaction
     * reference}".
     *
     * @param merchantTransactionRef merchant transaction reference
     */
    void setMerchantTransactionReference(String merchantTransactionRef);

    /**
     * The filter for the transaction note.
     *
     * @param note - the filter
     */
    void setNote(String note);

    /**
     * The filter for "{@link ECLTransactionInterface#getAmount() transaction amount}".
     *
     * @param amount - filter
     */
    void setAmount(ECLMoney amount);

    /**
     * The filter for "{@link ECLTransactionInterface#getTransactionIdentifier() transaction identifier}".
     *
     * @param transactionIdentifier transaction identifier
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Update,
            version = "7.0.0"
    )
    void setTransactionIdentifier(String transactionIdentifier);

    /**
     * The requested page number of the search result.
     *
     * @param pageNumber The requested page number of the search result.
     */
    void setPageNumber(int pageNumber);

    /**
     * The requested client transaction identifier.
     *
     * @param clientTransactionIdentifier The requested client transaction identifier.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.7.0"
    )
    void setClientTransactionIdentifier(String clientTransactionIdentifier);

    /**
     * Sets whether to expand related transactions.
     *
     * @param expandRelatedTransactions Set whether to expand related transactions.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.8.0"
    )
    void setExpandRelatedTransactions(boolean expandRelatedTransactions);

    /**
     * Indicates that merchant would like to retrieve signature object for the individual transaction.
     *
     * @param shouldRetrieveSignature Flag if the merchant would like to retrieve signature object
     *                                for the individual transaction.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.0.0"
    )
    void setShouldRetrieveSignatureForIndividualTransaction(boolean shouldRetrieveSignature);
}
