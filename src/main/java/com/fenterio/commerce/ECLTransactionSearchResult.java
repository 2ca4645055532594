/*
 * Holds one transaction record returned by a transaction search, together with the builder that
 * assembles it. Values enter through GenericBuilder's fluent setters or through its constructor
 * that starts from an existing result. build() first derives the refundable amount, and may fold a
 * service fee into the authorized amount, then hands the builder to the protected constructor.
 * That constructor copies every field and re-keys the tax collection by tax type. A second
 * protected constructor copies another result field by field and shares its references, including
 * its tax map. Most getters return fields as stored; the masked card number, currency code, sales
 * tax and total tax are derived on request.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import nornelin.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
public class ECLTransactionSearchResult {

    /**
     * Private and empty, so code outside the class can't create an instance this way. Field
     * initializers still run, so even this path gets an empty tax map and
     * modificationDateTimeAvailability set to SEARCH. A reflective mapper such as Jackson can use
     * a private no-argument constructor and then fill the annotated fields.
     */
    private ECLTransactionSearchResult() {
    }

    /**
     * Takes the builder as a raw GenericBuilder, so a builder of any subclass type fits. Fields
     * are copied by reference. Lists, Date objects, the Bitmap and nested results therefore stay
     * shared with the builder, and later changes to those objects through the builder's references
     * show here too. Availability fields are not touched.
     */
    protected ECLTransactionSearchResult(GenericBuilder builder) {
        this.cardEntryType = builder.cardEntryType;
        this.type = builder.type;
        this.cardHoldersLastName = builder.cardHoldersLastName;
        this.localizedType = builder.localizedType;
        this.localizedResult = builder.localizedResult;
        this.signature = builder.signature;
        this.signatureString = builder.signatureString;
        this.signatureFormat = builder.signatureFormat;
        this.invoiceNumber = builder.invoiceNumber;
        this.maskedCardNumber = builder.maskedCardNumber;
        this.terminalID = builder.terminalID;
        this.settled = builder.settled;
        // This arrives already derived, because build() runs updateAttribute before calling this
        // constructor; it is null only when amount was null or a subtraction threw
        // IllegalArgumentException.
        this.amountRefundable = builder.amountRefundable;
        this.identifier = builder.identifier;
        this.authCode = builder.authCode;
        this.authorizationResult = builder.authorizationResult;
        this.refundable = builder.refundable;
        this.localizedCardEntryType = builder.localizedCardEntryType;
        this.cardHoldersFirstName = builder.cardHoldersFirstName;
        // This may already include totalServiceFeeAmount, added by updateAttribute when a service
        // fee transaction id was present during derivation.
        this.amountAuthorized = builder.amountAuthorized;
        this.state = builder.state;
        this.localizedSettled = builder.localizedSettled;
        this.amountRequested = builder.amountRequested;
        this.voidable = builder.voidable;
        this.tipAdjustable = builder.tipAdjustable;
        this.machineReference = builder.machineReference;
        this.localizedTenderType = builder.localizedTenderType;
        this.childTransactions = builder.childTransactions;
        this.childTransactionIds = builder.childTransactionIds;
        this.tenderType = builder.tenderType;
        this.cardType = builder.cardType;
        this.cardFirstSix = builder.cardFirstSix;
        this.merchantTransactionReference = builder.merchantTransactionReference;
        this.clientTransactionIdentifier = builder.clientTransactionIdentifier;
        this.note = builder.note;
        this.localizedState = builder.localizedState;
        this.cardLastFour = builder.cardLastFour;
        this.utcDateTime = builder.utcDateTime;
        this.cardScheme = builder.cardScheme;
        this.userID = builder.userID;
        this.localizedCardScheme = builder.localizedCardScheme;
        this.parentTransaction = builder.parentTransaction;
        this.amount = builder.amount;
        this.expirationDate = builder.expirationDate;
        this.batchId = builder.batchId;
        this.manualBatchId = builder.manualBatchId;
        this.processorBatchReference = builder.processorBatchReference;
        this.balanceDue = builder.balanceDue;
        this.shipToCompany = builder.shipToCompany;
        this.departureDate = builder.departureDate;
        this.completionDate = builder.completionDate;
        this.shipToAddressLine1 = builder.shipToAddressLine1;
        this.shipToAddressLine2 = builder.shipToAddressLine2;
        this.shipToAddressLine3 = builder.shipToAddressLine3;
        this.iccAppName = builder.iccAppName;
        this.iccIad = builder.iccIad;
        this.iccApplicationId = builder.iccApplicationId;
        this.iccTerminalVerificationResult = builder.iccTerminalVerificationResult;
        this.iccTransactionStatusInfo = builder.iccTransactionStatusInfo;
        this.iccCardholderVerificationMethodResult = builder.iccCardholderVerificationMethodResult;
        this.shipToFirstName = builder.shipToFirstName;
        this.shipToLastName = builder.shipToLastName;
        this.shipToCity = builder.shipToCity;
        this.shipToState = builder.shipToState;
        this.shipToZip = builder.shipToZip;
        this.shipToCountry = builder.shipToCountry;
        this.cardholderAddress = builder.cardholderAddress;
        this.cardholderAddressLine2 = builder.cardholderAddressLine2;
        this.cardholderAddressLine3 = builder.cardholderAddressLine3;
        this.cardholderCompany = builder.cardholderCompany;
        this.cardholderCity = builder.cardholderCity;
        this.cardholderState = builder.cardholderState;
        this.cardholderZip = builder.cardholderZip;
        this.cardholderCountry = builder.cardholderCountry;
        this.transactionDescription = builder.transactionDescription;
        this.gratuity = builder.gratuity;
        this.transactionLanguage = builder.transactionLanguage;
        // A builder whose taxes were replaced with null leaves this result's map empty instead of
        // failing, since the initializer already created an empty LinkedHashMap.
        if (builder.taxes != null) {
            // The cast is needed because the raw builder type erases the collection's element
            // type. Each tax is keyed by getType(). When two taxes share a type, the later one in
            // iteration order replaces the earlier, while the map keeps the position where that
            // type was first inserted. Example: [SALE_GENERAL 1.00, SALE_GENERAL 2.00] leaves a
            // single SALE_GENERAL entry holding 2.00.
            for (ECLTax tax : (Collection<ECLTax>) builder.taxes) {
                this.taxes.put(tax.getType(), tax);
            }
        }
        this.cardShortDescription = builder.cardShortDescription;
        this.avsResponse = builder.avsResponse;
        this.totalSurchargeAmount = builder.totalSurchargeAmount;
        this.refundedSurchargeAmount = builder.refundedSurchargeAmount;
        this.amountRefunded = builder.amountRefunded;
        this.surchargeAmountToRefund = builder.surchargeAmountToRefund;
        this.signatureOption = builder.signatureOption;
        this.octRefNumber = builder.octRefNumber;
        this.transactionLaneNumber = builder.transactionLaneNumber;
        this.totalServiceFeeAmount = builder.totalServiceFeeAmount;
        this.refundedServiceFeeAmount = builder.refundedServiceFeeAmount;
        this.serviceFeeTransactionId = builder.serviceFeeTransactionId;
        this.serviceFeeTransactionApprovalCode = builder.serviceFeeTransactionApprovalCode;
        this.serviceFeeTransactionDate = builder.serviceFeeTransactionDate;
        this.originalAuthorizationResponseData = builder.originalAuthorizationResponseData;
        this.ps2000Data = builder.ps2000Data;
        this.dccAmount = builder.dccAmount;
        this.dccConversionRate = builder.dccConversionRate;
        this.dccMarkupPercent = builder.dccMarkupPercent;
        this.dccRateProvider = builder.dccRateProvider;
        this.overTheCounterAmount = builder.overTheCounterAmount;
        this.prescriptionAmount = builder.prescriptionAmount;
        this.clinicAmount = builder.clinicAmount;
        this.dentalAmount = builder.dentalAmount;
        this.visionAmount = builder.visionAmount;
        this.transitAmount = builder.transitAmount;
        this.deferredAuthIndicator = builder.deferredAuthIndicator;
        this.purchaserReference = builder.purchaserReference;
        this.lodgingData = builder.lodgingData;
        this.restaurantData = builder.restaurantData;
        this.authorizationExpirationDateTime = builder.authorizationExpirationDateTime;
        this.modificationDateTime = builder.modificationDateTime;
        this.iccAc = builder.iccAc;
        this.iccArc = builder.iccArc;
        this.iccAtc = builder.iccAtc;
        this.iccCsn = builder.iccCsn;
    }

    /**
     * Copies every response field of source by reference, with no derivation step; source's values
     * are taken exactly as they are. Availability fields are not copied, so the copy starts with
     * them null, except modificationDateTimeAvailability, which its initializer sets to SEARCH.
     */
    protected ECLTransactionSearchResult(ECLTransactionSearchResult source) {
        this.cardEntryType = source.cardEntryType;
        this.type = source.type;
        this.cardHoldersLastName = source.cardHoldersLastName;
        this.localizedType = source.localizedType;
        this.localizedResult = source.localizedResult;
        this.signature = source.signature;
        this.signatureString = source.signatureString;
        this.signatureFormat = source.signatureFormat;
        this.invoiceNumber = source.invoiceNumber;
        this.maskedCardNumber = source.maskedCardNumber;
        this.terminalID = source.terminalID;
        this.settled = source.settled;
        this.amountRefundable = source.amountRefundable;
        // Only this copy path and JSON binding fill the two surcharge-split refundable amounts;
        // GenericBuilder has no fields for them.
        this.surchargedAmountRefundable = source.surchargedAmountRefundable;
        this.unsurchargedAmountRefundable = source.unsurchargedAmountRefundable;
        this.identifier = source.identifier;
        this.authCode = source.authCode;
        this.authorizationResult = source.authorizationResult;
        this.refundable = source.refundable;
        this.localizedCardEntryType = source.localizedCardEntryType;
        this.cardHoldersFirstName = source.cardHoldersFirstName;
        this.amountAuthorized = source.amountAuthorized;
        this.state = source.state;
        this.localizedSettled = source.localizedSettled;
        this.amountRequested = source.amountRequested;
        this.voidable = source.voidable;
        this.tipAdjustable = source.tipAdjustable;
        this.machineReference = source.machineReference;
        this.localizedTenderType = source.localizedTenderType;
        // The child list object itself is shared with the source, so adding or removing a child
        // through either result's list changes both.
        this.childTransactions = source.childTransactions;
        this.childTransactionIds = source.childTransactionIds;
        this.tenderType = source.tenderType;
        this.cardType = source.cardType;
        this.cardFirstSix = source.cardFirstSix;
        this.merchantTransactionReference = source.merchantTransactionReference;
        this.clientTransactionIdentifier = source.clientTransactionIdentifier;
        this.note = source.note;
        this.localizedState = source.localizedState;
        this.cardLastFour = source.cardLastFour;
        // The same Date instance is shared; mutating it through either result changes the
        // timestamp both report.
        this.utcDateTime = source.utcDateTime;
        this.cardScheme = source.cardScheme;
        this.userID = source.userID;
        this.localizedCardScheme = source.localizedCardScheme;
        this.parentTransaction = source.parentTransaction;
        this.amount = source.amount;
        this.expirationDate = source.expirationDate;
        this.batchId = source.batchId;
        this.manualBatchId = source.manualBatchId;
        this.processorBatchReference = source.processorBatchReference;
        this.balanceDue = source.balanceDue;
        this.shipToCompany = source.shipToCompany;
        this.departureDate = source.departureDate;
        this.completionDate = source.completionDate;
        this.shipToAddressLine1 = source.shipToAddressLine1;
        this.shipToAddressLine2 = source.shipToAddressLine2;
        this.shipToAddressLine3 = source.shipToAddressLine3;
        this.iccAppName = source.iccAppName;
        this.iccIad = source.iccIad;
        this.iccApplicationId = source.iccApplicationId;
        this.iccTerminalVerificationResult = source.iccTerminalVerificationResult;
        this.iccTransactionStatusInfo = source.iccTransactionStatusInfo;
        this.iccCardholderVerificationMethodResult = source.iccCardholderVerificationMethodResult;
        this.shipToFirstName = source.shipToFirstName;
        this.shipToLastName = source.shipToLastName;
        this.shipToCity = source.shipToCity;
        this.shipToState = source.shipToState;
        this.shipToZip = source.shipToZip;
        this.shipToCountry = source.shipToCountry;
        this.cardholderAddress = source.cardholderAddress;
        this.cardholderAddressLine2 = source.cardholderAddressLine2;
        this.cardholderAddressLine3 = source.cardholderAddressLine3;
        this.cardholderCompany = source.cardholderCompany;
        this.cardholderCity = source.cardholderCity;
        this.cardholderState = source.cardholderState;
        this.cardholderZip = source.cardholderZip;
        this.cardholderCountry = source.cardholderCountry;
        this.transactionDescription = source.transactionDescription;
        this.gratuity = source.gratuity;
        // The source's map is shared rather than cloned, so a tax put into or removed from either
        // object's map appears in both. The empty map the initializer made for this instance is
        // discarded.
        this.taxes = source.taxes;
        this.cardShortDescription = source.cardShortDescription;
        this.avsResponse = source.avsResponse;
        this.totalSurchargeAmount = source.totalSurchargeAmount;
        this.refundedSurchargeAmount = source.refundedSurchargeAmount;
        this.amountRefunded = source.amountRefunded;
        this.surchargeAmountToRefund = source.surchargeAmountToRefund;
        this.signatureOption = source.signatureOption;
        this.octRefNumber = source.octRefNumber;
        this.transactionLaneNumber = source.transactionLaneNumber;
        this.totalServiceFeeAmount = source.totalServiceFeeAmount;
        this.refundedServiceFeeAmount = source.refundedServiceFeeAmount;
        this.serviceFeeTransactionId = source.serviceFeeTransactionId;
        this.serviceFeeTransactionApprovalCode = source.serviceFeeTransactionApprovalCode;
        this.serviceFeeTransactionDate = source.serviceFeeTransactionDate;
        this.originalAuthorizationResponseData = source.originalAuthorizationResponseData;
        this.ps2000Data = source.ps2000Data;
        this.dccAmount = source.dccAmount;
        this.dccConversionRate = source.dccConversionRate;
        this.dccMarkupPercent = source.dccMarkupPercent;
        this.dccRateProvider = source.dccRateProvider;
        this.overTheCounterAmount = source.overTheCounterAmount;
        this.prescriptionAmount = source.prescriptionAmount;
        this.clinicAmount = source.clinicAmount;
        this.dentalAmount = source.dentalAmount;
        this.visionAmount = source.visionAmount;
        this.transitAmount = source.transitAmount;
        this.transactionLanguage = source.transactionLanguage;
        this.deferredAuthIndicator = source.deferredAuthIndicator;
        this.purchaserReference = source.purchaserReference;
        this.lodgingData = source.lodgingData;
        this.restaurantData = source.restaurantData;
        this.authorizationExpirationDateTime = source.authorizationExpirationDateTime;
        this.modificationDateTime = source.modificationDateTime;
        this.iccAc = source.iccAc;
        this.iccArc = source.iccArc;
        this.iccAtc = source.iccAtc;
        this.iccCsn = source.iccCsn;
    }

    // Property availability members
    public ECLPropertyAvailability amountAuthorizedAvailability;
    /**
     * Availability fields have no initializer, so they are null until same-package code or a
     * caller assigns them. Neither constructor copies them. Several have package-private setters
     * further down; the rest can only be set by direct assignment, since the fields are public.
     */
    public ECLPropertyAvailability amountAvailability;
    public ECLPropertyAvailability amountRefundableAvailability;
    public ECLPropertyAvailability amountRefundedAvailability;
    public ECLPropertyAvailability amountRequestedAvailability;
    public ECLPropertyAvailability authCodeAvailability;
    public ECLPropertyAvailability avsResponseAvailability;
    public ECLPropertyAvailability balanceDueAvailability;
    public ECLPropertyAvailability cardEntryTypeAvailability;
    public ECLPropertyAvailability cardFirstSixAvailability;
    public ECLPropertyAvailability cardHoldersFirstNameAvailability;
    public ECLPropertyAvailability cardHoldersLastNameAvailability;
    public ECLPropertyAvailability cardLastFourAvailability;
    public ECLPropertyAvailability cardSchemeAvailability;
    public ECLPropertyAvailability cardShortDescriptionAvailability;
    public ECLPropertyAvailability cardholderAddressAvailability;
    public ECLPropertyAvailability cardholderAddressLine2Availability;
    public ECLPropertyAvailability cardholderAddressLine3Availability;
    public ECLPropertyAvailability cardholderCityAvailability;
    public ECLPropertyAvailability cardholderCompanyAvailability;
    public ECLPropertyAvailability cardholderCountryAvailability;
    public ECLPropertyAvailability cardholderStateAvailability;
    public ECLPropertyAvailability cardholderZipAvailability;
    public ECLPropertyAvailability childTransactionsAvailability;
    public ECLPropertyAvailability completionDateAvailability;
    public ECLPropertyAvailability dccAmountAvailability;
    public ECLPropertyAvailability dccConversionRateAvailability;
    public ECLPropertyAvailability dccMarkupPercentAvailability;
    public ECLPropertyAvailability dccRateProviderAvailability;
    public ECLPropertyAvailability deferredAuthIndicatorAvailability;
    public ECLPropertyAvailability departureDateAvailability;
    public ECLPropertyAvailability expirationDateAvailability;
    public ECLPropertyAvailability gratuityAvailability;
    public ECLPropertyAvailability iccAppNameAvailability;
    public ECLPropertyAvailability iccApplicationIdAvailability;
    public ECLPropertyAvailability iccCardholderVerificationMethodResultAvailability;
    public ECLPropertyAvailability iccTerminalVerificationResultAvailability;
    public ECLPropertyAvailability iccTransactionStatusInfoAvailability;
    public ECLPropertyAvailability identifierAvailability;
    public ECLPropertyAvailability invoiceNumberAvailability;
    public ECLPropertyAvailability localizedCardEntryTypeAvailability;
    public ECLPropertyAvailability localizedCardSchemeAvailability;
    public ECLPropertyAvailability localizedResultAvailability;
    public ECLPropertyAvailability localizedSettledAvailability;
    public ECLPropertyAvailability localizedStateAvailability;
    public ECLPropertyAvailability localizedTenderTypeAvailability;
    public ECLPropertyAvailability localizedTypeAvailability;
    public ECLPropertyAvailability machineReferenceAvailability;
    public ECLPropertyAvailability maskedCardNumberAvailability;
    public ECLPropertyAvailability noteAvailability;
    public ECLPropertyAvailability parentTransactionsAvailability;
    public ECLPropertyAvailability refundableAvailability;
    public ECLPropertyAvailability resultAvailability;
    public ECLPropertyAvailability settledAvailability;
    public ECLPropertyAvailability shipToAddressLine1Availability;
    public ECLPropertyAvailability shipToAddressLine2Availability;
    public ECLPropertyAvailability shipToAddressLine3Availability;
    public ECLPropertyAvailability shipToCityAvailability;
    public ECLPropertyAvailability shipToCompanyAvailability;
    public ECLPropertyAvailability shipToCountryAvailability;
    public ECLPropertyAvailability shipToFirstNameAvailability;
    public ECLPropertyAvailability shipToLastNameAvailability;
    public ECLPropertyAvailability shipToStateAvailability;
    public ECLPropertyAvailability shipToZipAvailability;
    public ECLPropertyAvailability signatureAvailability;
    public ECLPropertyAvailability stateAvailability;
    /**
     * This single availability value covers the whole taxes collection, including getSalesTax,
     * getTotalTax and getTax; no availability is kept per tax type.
     */
    public ECLPropertyAvailability taxAvailability;
    public ECLPropertyAvailability tenderTypeAvailability;
    public ECLPropertyAvailability terminalIDAvailability;
    public ECLPropertyAvailability transactionDescriptionAvailability;
    public ECLPropertyAvailability transactionLanguageAvailability;
    public ECLPropertyAvailability typeAvailability;
    public ECLPropertyAvailability userIDAvailability;
    public ECLPropertyAvailability utcDateTimeAvailability;
    public ECLPropertyAvailability voidableAvailability;

    // Response properties
    @JsonProperty("taxes")
    protected HashMap<ECLTaxType, ECLTax> taxes = new LinkedHashMap<>();
    /**
     * Unlike every other availability field, this one is initialized to SEARCH, so each instance
     * starts with it set, whichever constructor ran.
     */
    public ECLPropertyAvailability modificationDateTimeAvailability = ECLPropertyAvailability.SEARCH;

    @JsonProperty("cardEntryType")
    protected ECLCardEntryType cardEntryType;

    @JsonProperty("type")
    protected ECLTransactionType type;

    @JsonProperty("cardHoldersLastName")
    protected String cardHoldersLastName;

    @JsonProperty("localizedType")
    protected String localizedType;

    @JsonProperty("localizedResult")
    protected String localizedResult;

    /**
     * Held alongside signatureString and signatureFormat; nothing in this class converts between
     * the bitmap and the string, so the two can describe different data.
     */
    @JsonProperty("signature")
    protected Bitmap signature;

    @JsonProperty("signatureString")
    protected String signatureString;

    @JsonProperty("signatureFormat")
    protected ECLSignatureData.Format signatureFormat;

    @JsonProperty("invoiceNumber")
    protected String invoiceNumber;

    @JsonProperty("maskedCardNumber")
    protected String maskedCardNumber;

    @JsonProperty("terminalID")
    protected String terminalID;

    /**
     * Booleans default to false when a builder never sets them, so false can't be told apart from
     * "not reported" by value alone. settled, refundable and voidable have availability fields to
     * consult; tipAdjustable has none.
     */
    @JsonProperty("settled")
    protected boolean settled;

    /**
     * Derived at build time when the builder left it null; see updateAttribute for how amount,
     * surcharges and refunds combine into it.
     */
    @JsonProperty("amountRefundable")
    protected ECLMoney amountRefundable;

    @JsonProperty("identifier")
    protected String identifier;

    @JsonProperty("authCode")
    protected String authCode;

    @JsonProperty("authorizationResult")
    protected ECLTransactionAuthorizationResult authorizationResult;

    @JsonProperty("refundable")
    protected boolean refundable;

    @JsonProperty("localizedCardEntryType")
    protected String localizedCardEntryType;

    @JsonProperty("cardHoldersFirstName")
    protected String cardHoldersFirstName;

    /**
     * The first field getCurrencyCode consults, so its currency takes precedence over every other
     * money field's.
     */
    @JsonProperty("amountAuthorized")
    protected ECLMoney amountAuthorized;

    @JsonProperty("state")
    protected ECLTransactionState state;

    @JsonProperty("localizedSettled")
    protected String localizedSettled;

    @JsonProperty("amountRequested")
    protected ECLMoney amountRequested;

    @JsonProperty("voidable")
    protected boolean voidable;

    @JsonProperty("tipAdjustable")
    protected boolean tipAdjustable;

    @JsonProperty("machineReference")
    protected String machineReference;

    @JsonProperty("localizedTenderType")
    protected String localizedTenderType;

    /**
     * Nested results of the same class, held by reference. A child's parentTransaction may point
     * back at this object, so code that walks both links should guard against cycles.
     */
    @JsonProperty("childTransactions")
    protected List<ECLTransactionSearchResult> childTransactions;

    /**
     * Kept independently of childTransactions; nothing here checks that the ids and the nested
     * objects match in number or content.
     */
    @JsonProperty("childTransactionIds")
    protected List<String> childTransactionIds;

    @JsonProperty("tenderType")
    protected ECLTenderType tenderType;

    @JsonProperty("cardType")
    protected ECLCardType cardType;

    @JsonProperty("cardFirstSix")
    protected String cardFirstSix;

    @JsonProperty("merchantTransactionReference")
    protected String merchantTransactionReference;

    @JsonProperty("clientTransactionIdentifier")
    protected String clientTransactionIdentifier;

    @JsonProperty("note")
    protected String note;

    @JsonProperty("localizedState")
    protected String localizedState;

    @JsonProperty("cardLastFour")
    protected String cardLastFour;

    /**
     * A mutable java.util.Date shared with the builder and with any copies.
     */
    @JsonProperty("utcDateTime")
    protected Date utcDateTime;

    @JsonProperty("cardScheme")
    protected ECLCardTenderScheme cardScheme;

    @JsonProperty("userID")
    protected String userID;

    @JsonProperty("localizedCardScheme")
    protected String localizedCardScheme;

    /**
     * A full result held by reference. It is not copied, so the parent object is the same instance
     * across every copy that carries it.
     */
    @JsonProperty("parentTransaction")
    protected ECLTransactionSearchResult parentTransaction;

    /**
     * The starting point for the refundable derivation, and second in line after amountAuthorized
     * when getCurrencyCode picks a currency.
     */
    @JsonProperty("amount")
    protected ECLMoney amount;

    /**
     * Stored as the given string; no date format is parsed or checked here, so any text is
     * accepted.
     */
    @JsonProperty("expirationDate")
    protected String expirationDate;

    @JsonProperty("batchId")
    protected String batchId;

    @JsonProperty("manualBatchId")
    protected String manualBatchId;

    @JsonProperty("processorBatchReference")
    protected String processorBatchReference;

    @JsonProperty("balanceDue")
    protected ECLMoney balanceDue;

    @JsonProperty("shipToCompany")
    protected String shipToCompany;

    /**
     * departureDate and completionDate are plain strings with no parsing, unlike utcDateTime and
     * serviceFeeTransactionDate, which are Date objects.
     */
    @JsonProperty("departureDate")
    protected String departureDate;

    @JsonProperty("completionDate")
    protected String completionDate;

    @JsonProperty("shipToAddressLine1")
    protected String shipToAddressLine1;

    @JsonProperty("shipToAddressLine2")
    protected String shipToAddressLine2;

    @JsonProperty("shipToAddressLine3")
    protected String shipToAddressLine3;

    @JsonProperty("iccAppName")
    protected String iccAppName;

    @JsonProperty("iccIad")
    protected String iccIad;

    @JsonProperty("iccApplicationId")
    protected String iccApplicationId;

    @JsonProperty("iccTerminalVerificationResult")
    protected String iccTerminalVerificationResult;

    @JsonProperty("iccTransactionStatusInfo")
    protected String iccTransactionStatusInfo;

    /**
     * Typed as ECLCardholderVerificationMethod rather than a string, unlike the other icc-prefixed
     * fields near it.
     */
    @JsonProperty("iccCardholderVerificationMethodResult")
    protected ECLCardholderVerificationMethod iccCardholderVerificationMethodResult;

    @JsonProperty("shipToFirstName")
    protected String shipToFirstName;

    @JsonProperty("shipToLastName")
    protected String shipToLastName;

    @JsonProperty("shipToCity")
    protected String shipToCity;

    @JsonProperty("shipToState")
    protected String shipToState;

    @JsonProperty("shipToZip")
    protected String shipToZip;

    @JsonProperty("shipToCountry")
    protected String shipToCountry;

    @JsonProperty("cardholderAddress")
    protected String cardholderAddress;

    @JsonProperty("cardholderAddressLine2")
    protected String cardholderAddressLine2;

    @JsonProperty("cardholderAddressLine3")
    protected String cardholderAddressLine3;

    @JsonProperty("cardholderCompany")
    protected String cardholderCompany;

    @JsonProperty("cardholderCity")
    protected String cardholderCity;

    @JsonProperty("cardholderState")
    protected String cardholderState;

    @JsonProperty("cardholderZip")
    protected String cardholderZip;

    @JsonProperty("cardholderCountry")
    protected String cardholderCountry;

    @JsonProperty("transactionDescription")
    protected String transactionDescription;

    /**
     * One of the few money fields with a public setter, so it can change after build.
     * getCurrencyCode consults it only after the amount, refund, requested and balance fields are
     * all null.
     */
    @JsonProperty("gratuity")
    protected ECLMoney gratuity;

    @JsonProperty("transactionLanguage")
    protected String transactionLanguage;

    @JsonProperty("cardShortDescription")
    protected String cardShortDescription;

    @JsonProperty("avsResponse")
    protected String avsResponse;

    /**
     * Subtracted from amount when updateAttribute derives amountRefundable.
     */
    @JsonProperty("totalSurchargeAmount")
    protected ECLMoney totalSurchargeAmount;

    /**
     * Removed from amountRefunded before that refund is deducted. amountRefundable starts from
     * amount minus totalSurchargeAmount, so only the non-surcharge part of a refund should reduce
     * it.
     */
    @JsonProperty("refundedSurchargeAmount")
    protected ECLMoney refundedSurchargeAmount;

    /**
     * When present, its non-surcharge part is deducted from the refundable base during derivation.
     */
    @JsonProperty("amountRefunded")
    protected ECLMoney amountRefunded;

    /**
     * Stored and reported only; updateAttribute doesn't read it, though getCurrencyCode can take
     * its currency as a late fallback.
     */
    @JsonProperty("surchargeAmountToRefund")
    protected ECLMoney surchargeAmountToRefund;

    @JsonProperty("signatureOption")
    protected ECLSignatureOption signatureOption;

    @JsonProperty("octRefNumber")
    protected String octRefNumber;

    @JsonProperty("transactionLaneNumber")
    protected String transactionLaneNumber;

    /**
     * Added to amountAuthorized at build time when serviceFeeTransactionId is non-empty. Cleared
     * with the other service fee fields by resetServiceFeeTransaction.
     */
    @JsonProperty("totalServiceFeeAmount")
    protected ECLMoney totalServiceFeeAmount;

    @JsonProperty("refundedServiceFeeAmount")
    protected ECLMoney refundedServiceFeeAmount;

    /**
     * Its presence, a non-null, non-empty string as judged by ECLStringUtil, is what makes
     * updateAttribute add the service fee to amountAuthorized.
     */
    @JsonProperty("serviceFeeTransactionId")
    protected String serviceFeeTransactionId;

    @JsonProperty("serviceFeeTransactionApprovalCode")
    protected String serviceFeeTransactionApprovalCode;

    /**
     * A shared java.util.Date; resetServiceFeeTransaction nulls the reference without changing the
     * Date object.
     */
    @JsonProperty("serviceFeeTransactionDate")
    protected Date serviceFeeTransactionDate;

    @JsonProperty("originalAuthorizationResponseData")
    protected String originalAuthorizationResponseData;

    @JsonProperty("ps2000Data")
    protected String ps2000Data;

    @JsonProperty("dccAmount")
    protected ECLDccAmount dccAmount;

    /**
     * Kept as BigDecimal, so the rate's scale and digits survive as given; nothing in this class
     * applies the rate to an amount.
     */
    @JsonProperty("dccConversionRate")
    protected BigDecimal dccConversionRate;

    @JsonProperty("dccMarkupPercent")
    protected BigDecimal dccMarkupPercent;

    @JsonProperty("dccRateProvider")
    protected String dccRateProvider;

    /**
     * These category amounts are stored and returned only; getCurrencyCode and the refundable
     * derivation do not read any of them.
     */
    @JsonProperty("overTheCounterAmount")
    protected ECLMoney overTheCounterAmount;

    @JsonProperty("prescriptionAmount")
    protected ECLMoney prescriptionAmount;

    @JsonProperty("clinicAmount")
    protected ECLMoney clinicAmount;

    @JsonProperty("dentalAmount")
    protected ECLMoney dentalAmount;

    @JsonProperty("visionAmount")
    protected ECLMoney visionAmount;

    @JsonProperty("transitAmount")
    protected ECLMoney transitAmount;

    @JsonProperty("deferredAuthIndicator")
    protected ECLTriState deferredAuthIndicator;

    @JsonProperty("purchaserReference")
    protected String purchaserReference;

    /**
     * A nested object held by reference and shared by copies; this class never inspects its
     * contents.
     */
    @JsonProperty("lodgingData")
    protected ECLLodgingData lodgingData;

    @JsonProperty("restaurantData")
    protected ECLRestaurantData restaurantData;

    /**
     * Stored as plain strings, like the other date strings in this class, with no parsing or
     * validation.
     */
    @JsonProperty("authorizationExpirationDateTime")
    protected String authorizationExpirationDateTime;

    @JsonProperty("modificationDateTime")
    protected String modificationDateTime;

    @JsonProperty("iccAc")
    protected String iccAc;

    @JsonProperty("iccArc")
    protected String iccArc;

    @JsonProperty("iccAtc")
    protected String iccAtc;

    @JsonProperty("iccCsn")
    protected String iccCsn;

    /**
     * Set only by the copy constructor or by binding its JSON key. GenericBuilder has no field or
     * setter for it, so results created through build() hold null here.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    @JsonProperty("surchargedAmountRefundable")
    protected ECLMoney surchargedAmountRefundable;

    /**
     * Same sourcing as surchargedAmountRefundable: null on results from build(), carried over by
     * the copy constructor.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    @JsonProperty("unsurchargedAmountRefundable")
    protected ECLMoney unsurchargedAmountRefundable;

    /**
     * The ship-to, cardholder address and description getters below return the stored strings
     * unchanged, or null when the builder never set them. Their availability getters return the
     * public fields, which stay null unless something assigns them.
     */
    public ECLPropertyAvailability getShipToCompanyAvailability() {
        return shipToCompanyAvailability;
    }

    public String getShipToCompany() {
        return shipToCompany;
    }

    public ECLPropertyAvailability getDepartureDateAvailability() {
        return departureDateAvailability;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public ECLPropertyAvailability getCompletionDateAvailability() {
        return completionDateAvailability;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public ECLPropertyAvailability getShipToAddressLine1Availability() {
        return shipToAddressLine1Availability;
    }

    public String getShipToAddressLine1() {
        return shipToAddressLine1;
    }

    public ECLPropertyAvailability getShipToAddressLine2Availability() {
        return shipToAddressLine2Availability;
    }

    public String getShipToAddressLine2() {
        return shipToAddressLine2;
    }

    public ECLPropertyAvailability getShipToAddressLine3Availability() {
        return shipToAddressLine3Availability;
    }

    public String getShipToAddressLine3() {
        return shipToAddressLine3;
    }

    public ECLPropertyAvailability getShipToFirstNameAvailability() {
        return shipToFirstNameAvailability;
    }

    public String getShipToFirstName() {
        return shipToFirstName;
    }

    public ECLPropertyAvailability getShipToLastNameAvailability() {
        return shipToLastNameAvailability;
    }

    public String getShipToLastName() {
        return shipToLastName;
    }

    public ECLPropertyAvailability getShipToCityAvailability() {
        return shipToCityAvailability;
    }

    public String getShipToCity() {
        return shipToCity;
    }

    public ECLPropertyAvailability getShipToCountryAvailability() {
        return shipToCountryAvailability;
    }

    public String getShipToCountry() {
        return shipToCountry;
    }

    public ECLPropertyAvailability getShipToStateAvailability() {
        return shipToStateAvailability;
    }

    public String getShipToState() {
        return shipToState;
    }

    public ECLPropertyAvailability getShipToZipAvailability() {
        return shipToZipAvailability;
    }

    public String getShipToZip() {
        return shipToZip;
    }

    public ECLPropertyAvailability getCardholderAddressAvailability() {
        return cardholderAddressAvailability;
    }

    public String getCardholderAddress() {
        return cardholderAddress;
    }

    public ECLPropertyAvailability getCardholderAddressLine2Availability() {
        return cardholderAddressLine2Availability;
    }

    public String getCardholderAddressLine2() {
        return cardholderAddressLine2;
    }

    public ECLPropertyAvailability getCardholderAddressLine3Availability() {
        return cardholderAddressLine3Availability;
    }

    public String getCardholderAddressLine3() {
        return cardholderAddressLine3;
    }

    public ECLPropertyAvailability getCardholderCompanyAvailability() {
        return cardholderCompanyAvailability;
    }

    public String getCardholderCompany() {
        return cardholderCompany;
    }

    public ECLPropertyAvailability getCardholderCityAvailability() {
        return cardholderCityAvailability;
    }

    public String getCardholderCity() {
        return cardholderCity;
    }

    public ECLPropertyAvailability getCardholderCountryAvailability() {
        return cardholderCountryAvailability;
    }

    public String getCardholderCountry() {
        return cardholderCountry;
    }

    public ECLPropertyAvailability getCardholderStateAvailability() {
        return cardholderStateAvailability;
    }

    public String getCardholderState() {
        return cardholderState;
    }

    public ECLPropertyAvailability getCardholderZipAvailability() {
        return cardholderZipAvailability;
    }

    public String getCardholderZip() {
        return cardholderZip;
    }

    public ECLPropertyAvailability getTransactionDescriptionAvailability() {
        return transactionDescriptionAvailability;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public ECLPropertyAvailability getGratuityAvailability() {
        return gratuityAvailability;
    }

    public ECLMoney getGratuity() {
        return gratuity;
    }

    /**
     * Replaces the gratuity after construction without touching amount, amountAuthorized or
     * amountRefundable, which were fixed when build() ran.
     */
    public void setGratuity(ECLMoney gratuity) {
        this.gratuity = gratuity;
    }

    /**
     * Returns the one availability value that applies to every tax accessor below.
     */
    public ECLPropertyAvailability getTaxAvailability() {
        return taxAvailability;
    }

    public String getTransactionLanguage() {
        return transactionLanguage;
    }

    /**
     * Reads only the SALE_GENERAL entry; taxes of any other type are ignored. When that type is
     * absent it returns null, not a zero amount. Example: taxes {SALE_GENERAL 1.50, another type
     * 0.40} give 1.50 here, while getTotalTax works over both.
     */
    @Deprecated
    public ECLMoney getSalesTax() {
        ECLTax tax = this.taxes.get(ECLTaxType.SALE_GENERAL);
        if (tax != null) {
            return tax.getMoney();
        }
        return null;
    }

    /**
     * Hands every stored tax, in first-insertion order of their types, to
     * ECLMoneyUtil.getTaxesTotal. The result reflects the map at call time, including changes made
     * through a copy that shares the same map.
     */
    public ECLMoney getTotalTax() {
        return ECLMoneyUtil.getTaxesTotal(this.taxes.values());
    }

    /**
     * Returns a read-only live view. Callers can't add or remove taxes through it, but it follows
     * later changes to the underlying map. Iteration follows the order in which each tax type was
     * first inserted.
     */
    public Collection<ECLTax> getTaxes() {
        return Collections.unmodifiableMap(this.taxes).values();
    }

    /**
     * A null type returns null without a map lookup. Otherwise it returns the single tax stored
     * for that type, or null. Duplicates passed to the builder have already collapsed to the last
     * tax of each type.
     */
    public ECLTax getTax(ECLTaxType type) {
        ECLTax tax = null;
        if (type != null) {
            tax = this.taxes.get(type);
        }
        return tax;
    }

    public ECLPropertyAvailability getCardShortDescriptionAvailability() {
        return this.cardShortDescriptionAvailability;
    }

    /**
     * Unlike the other availability setters, this one is public, so callers outside the package
     * can mark the card short description's availability themselves.
     */
    public void setCardShortDescriptionAvailability(ECLPropertyAvailability value) {
        this.cardShortDescriptionAvailability = value;
    }

    public String getCardShortDescription() {
        return this.cardShortDescription;
    }

    /**
     * Public like its availability setter, so a caller can replace the description after build.
     */
    public void setCardShortDescription(String value) {
        this.cardShortDescription = value;
    }

    public String getAVSResponse() {
        return this.avsResponse;
    }

    /**
     * This and the other package-private setters let same-package code adjust a result after
     * build. They assign directly, so derived values such as amountRefundable and the
     * service-fee-adjusted amountAuthorized are not recalculated.
     */
    void setAvsResponse(String value) {
        this.avsResponse = value;
    }

    public ECLPropertyAvailability getLocalizedTenderTypeAvailability() {
        return this.localizedTenderTypeAvailability;
    }

    void setLocalizedTenderTypeAvailability(ECLPropertyAvailability value) {
        this.localizedTenderTypeAvailability = value;
    }

    public ECLPropertyAvailability getCardFirstSixAvailability() {
        return this.cardFirstSixAvailability;
    }

    void setCardFirstSixAvailability(ECLPropertyAvailability value) {
        this.cardFirstSixAvailability = value;
    }

    public ECLPropertyAvailability getSettledAvailability() {
        return this.settledAvailability;
    }

    void setSettledAvailability(ECLPropertyAvailability value) {
        this.settledAvailability = value;
    }

    public ECLPropertyAvailability getAmountRefundedAvailability() {
        return this.amountRefundedAvailability;
    }

    void setAmountRefundedAvailability(ECLPropertyAvailability value) {
        this.amountRefundedAvailability = value;
    }

    public ECLPropertyAvailability getIdentifierAvailability() {
        return this.identifierAvailability;
    }

    void setIdentifierAvailability(ECLPropertyAvailability value) {
        this.identifierAvailability = value;
    }

    public ECLCardEntryType getCardEntryType() {
        return this.cardEntryType;
    }

    void setCardEntryType(ECLCardEntryType value) {
        this.cardEntryType = value;
    }

    public ECLTransactionType getType() {
        return this.type;
    }

    void setType(ECLTransactionType value) {
        this.type = value;
    }

    public String getCardHoldersLastName() {
        return this.cardHoldersLastName;
    }

    void setCardHoldersLastName(String value) {
        this.cardHoldersLastName = value;
    }

    public ECLPropertyAvailability getSignatureAvailability() {
        return this.signatureAvailability;
    }

    void setSignatureAvailability(ECLPropertyAvailability value) {
        this.signatureAvailability = value;
    }

    public ECLPropertyAvailability getInvoiceNumberAvailability() {
        return this.invoiceNumberAvailability;
    }

    void setInvoiceNumberAvailability(ECLPropertyAvailability value) {
        this.invoiceNumberAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedTypeAvailability() {
        return this.localizedTypeAvailability;
    }

    void setLocalizedTypeAvailability(ECLPropertyAvailability value) {
        this.localizedTypeAvailability = value;
    }

    public String getLocalizedType() {
        return this.localizedType;
    }

    void setLocalizedType(String value) {
        this.localizedType = value;
    }

    public String getLocalizedResult() {
        return this.localizedResult;
    }

    void setLocalizedResult(String value) {
        this.localizedResult = value;
    }

    public Bitmap getSignature() {
        return this.signature;
    }

    /**
     * Public; replacing the bitmap leaves signatureString and signatureFormat as they were, so the
     * two signature forms can diverge.
     */
    public void setSignature(Bitmap value) {
        this.signature = value;
    }

    /**
     * This value has no setter in this class; only the builder, the copy constructor or JSON
     * binding set it.
     */
    public String getSignatureString() {
        return this.signatureString;
    }

    public ECLPropertyAvailability getAmountAuthorizedAvailability() {
        return this.amountAuthorizedAvailability;
    }

    public ECLSignatureData.Format getSignatureFormat() {
        return this.signatureFormat;
    }

    void setSignatureFormat(ECLSignatureData.Format value) {
        this.signatureFormat = value;
    }

    void setAmountAuthorizedAvailability(ECLPropertyAvailability value) {
        this.amountAuthorizedAvailability = value;
    }

    public ECLPropertyAvailability getCardHoldersLastNameAvailability() {
        return this.cardHoldersLastNameAvailability;
    }

    void setCardHoldersLastNameAvailability(ECLPropertyAvailability value) {
        this.cardHoldersLastNameAvailability = value;
    }

    public ECLPropertyAvailability getCardSchemeAvailability() {
        return this.cardSchemeAvailability;
    }

    void setCardSchemeAvailability(ECLPropertyAvailability value) {
        this.cardSchemeAvailability = value;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    void setExpirationDate(String value) {
        this.expirationDate = value;
    }

    public ECLPropertyAvailability getCardHoldersFirstNameAvailability() {
        return this.cardHoldersFirstNameAvailability;
    }

    void setCardHoldersFirstNameAvailability(ECLPropertyAvailability value) {
        this.cardHoldersFirstNameAvailability = value;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    void setInvoiceNumber(String value) {
        this.invoiceNumber = value;
    }

    public ECLPropertyAvailability getUtcDateTimeAvailability() {
        return this.utcDateTimeAvailability;
    }

    void setUtcDateTimeAvailability(ECLPropertyAvailability value) {
        this.utcDateTimeAvailability = value;
    }

    /**
     * Prefers the stored masked number whenever it is non-null and non-empty. Otherwise it joins
     * cardFirstSix and cardLastFour, and returns null when either part is null or empty. Example:
     * maskedCardNumber "" with first six "123456" and last four "7890" gives "123456 - 7890"; with
     * last four null the result is null.
     */
    public String getMaskedCardNumber() {
        // An empty stored string counts as absent, so it doesn't hide the fallback below.
        if (this.maskedCardNumber != null && !this.maskedCardNumber.isEmpty()) {
            return this.maskedCardNumber;
        }

        // Fall back to combining the first six and last four digits when both are known
        if (this.cardFirstSix != null && !this.cardFirstSix.isEmpty()) {
            if (this.cardLastFour != null && !this.cardLastFour.isEmpty()) {
                // The fallback puts " - " between the two parts and adds no masking characters or
                // padding, so its length depends only on the two stored strings.
                return String.format("%s - %s", cardFirstSix, cardLastFour);
            }
        }

        return null;
    }

    void setMaskedCardNumber(String value) {
        this.maskedCardNumber = value;
    }

    public String getTerminalID() {
        return this.terminalID;
    }

    void setTerminalID(String value) {
        this.terminalID = value;
    }

    public ECLPropertyAvailability getLocalizedSettledAvailability() {
        return this.localizedSettledAvailability;
    }

    void setLocalizedSettledAvailability(ECLPropertyAvailability value) {
        this.localizedSettledAvailability = value;
    }

    public boolean isSettled() {
        return this.settled;
    }

    void setSettled(boolean value) {
        this.settled = value;
    }

    /**
     * For results from build(), this is the value updateAttribute derived, unless the builder set
     * it explicitly. It is not recomputed when amountRefunded or the surcharge fields change
     * later.
     */
    public ECLMoney getAmountRefundable() {
        return this.amountRefundable;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    void setIdentifier(String value) {
        this.identifier = value;
    }

    public ECLPropertyAvailability getAmountRefundableAvailability() {
        return this.amountRefundableAvailability;
    }

    void setAmountRefundableAvailability(ECLPropertyAvailability value) {
        this.amountRefundableAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedResultAvailability() {
        return this.localizedResultAvailability;
    }

    void setLocalizedResultAvailability(ECLPropertyAvailability value) {
        this.localizedResultAvailability = value;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    void setAuthCode(String value) {
        this.authCode = value;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return this.authorizationResult;
    }

    void setAuthorizationResult(ECLTransactionAuthorizationResult value) {
        this.authorizationResult = value;
    }

    public boolean isRefundable() {
        return this.refundable;
    }

    void setRefundable(boolean value) {
        this.refundable = value;
    }

    public String getLocalizedCardEntryType() {
        return this.localizedCardEntryType;
    }

    void setLocalizedCardEntryType(String value) {
        this.localizedCardEntryType = value;
    }

    public String getCardHoldersFirstName() {
        return this.cardHoldersFirstName;
    }

    void setCardHoldersFirstName(String value) {
        this.cardHoldersFirstName = value;
    }

    /**
     * Can be larger than the value given to the builder's amountAuthorized(), because build() may
     * have added totalServiceFeeAmount to it.
     */
    public ECLMoney getAmountAuthorized() {
        return this.amountAuthorized;
    }

    void setAmountAuthorized(ECLMoney value) {
        this.amountAuthorized = value;
    }

    public ECLPropertyAvailability getMaskedCardNumberAvailability() {
        return this.maskedCardNumberAvailability;
    }

    void setMaskedCardNumberAvailability(ECLPropertyAvailability value) {
        this.maskedCardNumberAvailability = value;
    }

    public ECLTransactionState getState() {
        return this.state;
    }

    void setState(ECLTransactionState value) {
        this.state = value;
    }

    public ECLPropertyAvailability getNoteAvailability() {
        return this.noteAvailability;
    }

    void setNoteAvailability(ECLPropertyAvailability value) {
        this.noteAvailability = value;
    }

    public String getLocalizedSettled() {
        return this.localizedSettled;
    }

    void setLocalizedSettled(String value) {
        this.localizedSettled = value;
    }

    public ECLMoney getAmountRefunded() {
        return this.amountRefunded;
    }

    /**
     * Changing this after build leaves amountRefundable as it was; that value is derived only in
     * GenericBuilder.updateAttribute.
     */
    void setAmountRefunded(ECLMoney value) {
        this.amountRefunded = value;
    }

    public ECLPropertyAvailability getCardLastFourAvailability() {
        return this.cardLastFourAvailability;
    }

    void setCardLastFourAvailability(ECLPropertyAvailability value) {
        this.cardLastFourAvailability = value;
    }

    public ECLPropertyAvailability getAmountAvailability() {
        return this.amountAvailability;
    }

    void setAmountAvailability(ECLPropertyAvailability value) {
        this.amountAvailability = value;
    }

    public ECLPropertyAvailability getVoidableAvailability() {
        return this.voidableAvailability;
    }

    void setVoidableAvailability(ECLPropertyAvailability value) {
        this.voidableAvailability = value;
    }

    public boolean isVoidable() {
        return this.voidable;
    }

    void setVoidable(boolean value) {
        this.voidable = value;
    }

    public boolean isTipAdjustable() {
        return this.tipAdjustable;
    }

    void setTipAdjustable(boolean value) {
        this.tipAdjustable = value;
    }

    public String getMachineReference() {
        return this.machineReference;
    }

    void setMachineReference(String value) {
        this.machineReference = value;
    }

    public ECLPropertyAvailability getStateAvailability() {
        return this.stateAvailability;
    }

    void setStateAvailability(ECLPropertyAvailability value) {
        this.stateAvailability = value;
    }

    public ECLPropertyAvailability getMachineReferenceAvailability() {
        return this.machineReferenceAvailability;
    }

    void setMachineReferenceAvailability(ECLPropertyAvailability value) {
        this.machineReferenceAvailability = value;
    }

    public String getLocalizedTenderType() {
        return this.localizedTenderType;
    }

    void setLocalizedTenderType(String value) {
        this.localizedTenderType = value;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it are seen by
     * this result and by any builder or copy sharing that list.
     */
    public List<ECLTransactionSearchResult> getChildTransactions() {
        return this.childTransactions;
    }

    /**
     * Public and stores the caller's list as is; no child's parentTransaction is updated to point
     * here.
     */
    public void setChildTransactions(List<ECLTransactionSearchResult> value) {
        this.childTransactions = value;
    }

    public ECLCardType getCardType() {
        return this.cardType;
    }

    void setCardType(ECLCardType value) {
        this.cardType = value;
    }

    public ECLTenderType getTenderType() {
        return this.tenderType;
    }

    void setTenderType(ECLTenderType value) {
        this.tenderType = value;
    }

    public ECLPropertyAvailability getExpirationDateAvailability() {
        return this.expirationDateAvailability;
    }

    void setExpirationDateAvailability(ECLPropertyAvailability value) {
        this.expirationDateAvailability = value;
    }

    public String getCardFirstSix() {
        return this.cardFirstSix;
    }

    /**
     * Changing this affects getMaskedCardNumber only when no non-empty masked number is stored.
     */
    void setCardFirstSix(String value) {
        this.cardFirstSix = value;
    }

    public ECLPropertyAvailability getParentTransactionsAvailability() {
        return this.parentTransactionsAvailability;
    }

    void setParentTransactionsAvailability(ECLPropertyAvailability value) {
        this.parentTransactionsAvailability = value;
    }

    public String getMerchantTransactionReference() {
        return this.merchantTransactionReference;
    }

    /**
     * This value has no setter; it comes from the builder, a copy or JSON binding.
     */
    @SupportedSince(Version = "6.7.0")
    public String getClientTransactionIdentifier() {
        return this.clientTransactionIdentifier;
    }

    public String getNote() {
        return this.note;
    }

    void setNote(String value) {
        this.note = value;
    }

    public ECLPropertyAvailability getUserIDAvailability() {
        return this.userIDAvailability;
    }

    void setUserIDAvailability(ECLPropertyAvailability value) {
        this.userIDAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedCardEntryTypeAvailability() {
        return this.localizedCardEntryTypeAvailability;
    }

    void setLocalizedCardEntryTypeAvailability(ECLPropertyAvailability value) {
        this.localizedCardEntryTypeAvailability = value;
    }

    public ECLPropertyAvailability getRefundableAvailability() {
        return this.refundableAvailability;
    }

    void setRefundableAvailability(ECLPropertyAvailability value) {
        this.refundableAvailability = value;
    }

    public String getLocalizedState() {
        return this.localizedState;
    }

    void setLocalizedState(String value) {
        this.localizedState = value;
    }

    /**
     * This has no setter; besides being read here, it feeds getMaskedCardNumber's fallback
     * together with cardFirstSix.
     */
    public String getCardLastFour() {
        return this.cardLastFour;
    }

    public ECLPropertyAvailability getTenderTypeAvailability() {
        return this.tenderTypeAvailability;
    }

    void setTenderTypeAvailability(ECLPropertyAvailability value) {
        this.tenderTypeAvailability = value;
    }

    public ECLPropertyAvailability getCardEntryTypeAvailability() {
        return this.cardEntryTypeAvailability;
    }


    /**
     * Returns the shared Date object itself; mutating it changes what every result holding that
     * reference reports.
     */
    public Date getUtcDateTime() {
        return this.utcDateTime;
    }

    public ECLPropertyAvailability getChildTransactionsAvailability() {
        return this.childTransactionsAvailability;
    }

    void setChildTransactionsAvailability(ECLPropertyAvailability value) {
        this.childTransactionsAvailability = value;
    }

    public ECLCardTenderScheme getCardScheme() {
        return this.cardScheme;
    }

    public ECLPropertyAvailability getLocalizedStateAvailability() {
        return this.localizedStateAvailability;
    }

    void setLocalizedStateAvailability(ECLPropertyAvailability value) {
        this.localizedStateAvailability = value;
    }

    public ECLPropertyAvailability getLocalizedCardSchemeAvailability() {
        return this.localizedCardSchemeAvailability;
    }

    public String getUserID() {
        return this.userID;
    }

    public ECLPropertyAvailability getTerminalIDAvailability() {
        return this.terminalIDAvailability;
    }

    public ECLPropertyAvailability getTypeAvailability() {
        return this.typeAvailability;
    }

    public String getLocalizedCardScheme() {
        return this.localizedCardScheme;
    }

    public ECLPropertyAvailability getResultAvailability() {
        return this.resultAvailability;
    }

    public ECLPropertyAvailability getAuthCodeAvailability() {
        return this.authCodeAvailability;
    }

    public ECLTransactionSearchResult getParentTransaction() {
        return this.parentTransaction;
    }

    /**
     * Public; it doesn't add this result to the parent's childTransactions or childTransactionIds,
     * so keeping both directions in step is the caller's job.
     */
    public void setParentTransaction(ECLTransactionSearchResult value) {
        this.parentTransaction = value;
    }

    public ECLMoney getAmount() {
        return this.amount;
    }

    void setAmount(ECLMoney value) {
        this.amount = value;
    }

    public ECLPropertyAvailability getBalanceDueAvailability() {
        return this.balanceDueAvailability;
    }

    public ECLMoney getBalanceDue() {
        return this.balanceDue;
    }

    /**
     * Public, so the balance can be updated after construction. getCurrencyCode uses its currency
     * only when every money field it checks earlier is null.
     */
    public void setBalanceDue(ECLMoney value) {
        this.balanceDue = value;
    }

    public ECLPropertyAvailability getAmountRequestedAvailability() {
        return this.amountRequestedAvailability;
    }

    public ECLMoney getAmountRequested() {
        return amountRequested;
    }

    public ECLPropertyAvailability getIccApplicationIdAvailability() {
        return iccApplicationIdAvailability;
    }

    public String getIccApplicationId() {
        return iccApplicationId;
    }

    @SupportedSince(Version = "5.1.0")
    public String getIccIad() {
        return iccIad;
    }

    public ECLPropertyAvailability getIccTerminalVerificationResultAvailability() {
        return iccTerminalVerificationResultAvailability;
    }

    public String getIccTerminalVerificationResult() {
        return iccTerminalVerificationResult;
    }

    public ECLPropertyAvailability getIccTransactionStatusInfoAvailability() {
        return iccTransactionStatusInfoAvailability;
    }

    public String getIccTransactionStatusInfo() {
        return iccTransactionStatusInfo;
    }

    public ECLPropertyAvailability getIccAppNameAvailability() {
        return iccAppNameAvailability;
    }

    public String getIccAppName() {
        return iccAppName;
    }

    public ECLPropertyAvailability getIccCardholderVerificationMethodResultAvailability() {
        return iccCardholderVerificationMethodResultAvailability;
    }

    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return iccCardholderVerificationMethodResult;
    }

    public ECLMoney getTotalSurchargeAmount() {
        return totalSurchargeAmount;
    }

    public ECLMoney getRefundedSurchargeAmount() {
        return refundedSurchargeAmount;
    }

    public ECLMoney getSurchargeAmountToRefund() {
        return surchargeAmountToRefund;
    }

    /**
     * Null on results created by build(), since only the copy constructor or JSON binding fill it;
     * the same holds for the unsurcharged counterpart below.
     */
    public ECLMoney getSurchargedAmountRefundable() {
        return surchargedAmountRefundable;
    }

    public ECLMoney getUnsurchargedAmountRefundable() {
        return unsurchargedAmountRefundable;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    public String getOctRefNumber() {
        return octRefNumber;
    }

    public String getTransactionLaneNumber() {
        return transactionLaneNumber;
    }

    /**
     * These service fee getters return null after resetServiceFeeTransaction has run.
     */
    public ECLMoney getTotalServiceFeeAmount() {
        return totalServiceFeeAmount;
    }

    public ECLMoney getRefundedServiceFeeAmount() {
        return refundedServiceFeeAmount;
    }

    public String getServiceFeeTransactionId() {
        return serviceFeeTransactionId;
    }

    public String getServiceFeeTransactionApprovalCode() {
        return serviceFeeTransactionApprovalCode;
    }

    public Date getServiceFeeTransactionDate() {
        return serviceFeeTransactionDate;
    }

    public String getOriginalAuthorizationResponseData() {
        return originalAuthorizationResponseData;
    }

    public String getPs2000Data() {
        return ps2000Data;
    }

    public ECLPropertyAvailability getDccAmountAvailability() {
        return dccAmountAvailability;
    }

    /**
     * Of type ECLDccAmount rather than ECLMoney, and getCurrencyCode does not consult it, so a dcc
     * currency never becomes this result's currency code.
     */
    public ECLDccAmount getDccAmount() {
        return this.dccAmount;
    }

    public ECLPropertyAvailability getDccConversionRateAvailability() {
        return dccConversionRateAvailability;
    }

    public BigDecimal getDccConversionRate() {
        return this.dccConversionRate;
    }

    public ECLPropertyAvailability getDccMarkupPercentAvailability() {
        return dccMarkupPercentAvailability;
    }

    public BigDecimal getDccMarkupPercent() {
        return this.dccMarkupPercent;
    }

    public ECLPropertyAvailability getDccRateProviderAvailability() {
        return dccRateProviderAvailability;
    }

    public ECLPropertyAvailability getDeferredAuthIndicatorAvailability() {
        return deferredAuthIndicatorAvailability;
    }

    public ECLTriState getDeferredAuthIndicator() {
        return this.deferredAuthIndicator;
    }

    public String getDccRateProvider() {
        return this.dccRateProvider;
    }

    public ECLMoney getOverTheCounterAmount() {
        return overTheCounterAmount;
    }

    public ECLMoney getPrescriptionAmount() {
        return prescriptionAmount;
    }

    public ECLMoney getClinicAmount() {
        return clinicAmount;
    }

    public ECLMoney getDentalAmount() {
        return dentalAmount;
    }

    public ECLMoney getVisionAmount() {
        return visionAmount;
    }

    public ECLMoney getTransitAmount() {
        return transitAmount;
    }

    public List<String> getChildTransactionIds() {
        return childTransactionIds;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getBatchId() {
        return batchId;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getManualBatchId() {
        return manualBatchId;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getProcessorBatchReference() {
        return processorBatchReference;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getPurchaserReference() {
        return purchaserReference;
    }

    @SupportedSince(Version = "7.0.0")
    public ECLLodgingData getLodgingData() {
        return lodgingData;
    }

    @SupportedSince(Version = "7.1.0")
    public ECLRestaurantData getRestaurantData() {
        return restaurantData;
    }

    /**
     * Takes the currency of the first non-null money field in a fixed order. The order is
     * authorized amount, amount, refundable, refunded, requested, balance due, gratuity, then the
     * surcharge and service fee fields. Example: with amountAuthorized null and amount present,
     * amount's currency is returned even if gratuity's differs. Taxes, dcc and category amounts
     * are never consulted.
     */
    public ECLCurrencyCode getCurrencyCode() {
        // Returned as is when every checked money field is null, for example on a result built
        // with no amounts at all.
        ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
        if (this.amountAuthorized != null) {
            currencyCode = this.amountAuthorized.getCurrencyCode();
        } else if (this.amount != null) {
            currencyCode = this.amount.getCurrencyCode();
        } else if (this.amountRefundable != null) {
            currencyCode = this.amountRefundable.getCurrencyCode();
        } else if (this.amountRefunded != null) {
            currencyCode = this.amountRefunded.getCurrencyCode();
        } else if (this.amountRequested != null) {
            currencyCode = this.amountRequested.getCurrencyCode();
        } else if (this.balanceDue != null) {
            currencyCode = this.balanceDue.getCurrencyCode();
        } else if (this.amountRequested != null) {
            currencyCode = this.amountRequested.getCurrencyCode();
        } else if (this.gratuity != null) {
            currencyCode = this.gratuity.getCurrencyCode();
        } else if (this.totalSurchargeAmount != null) {
            currencyCode = this.totalSurchargeAmount.getCurrencyCode();
        } else if (this.refundedSurchargeAmount != null) {
            currencyCode = this.refundedSurchargeAmount.getCurrencyCode();
        } else if (this.surchargeAmountToRefund != null) {
            currencyCode = this.surchargeAmountToRefund.getCurrencyCode();
        } else if (this.totalServiceFeeAmount != null) {
            currencyCode = this.totalServiceFeeAmount.getCurrencyCode();
        } else if (this.refundedServiceFeeAmount != null) {
            currencyCode = this.refundedServiceFeeAmount.getCurrencyCode();
        }

        // Whatever the chosen ECLMoney reports is passed through unchanged; no check is made that
        // the other money fields share that currency.
        return currencyCode;
    }

    public String getIccArc() {
        return iccArc;
    }

    public String getIccAtc() {
        return iccAtc;
    }

    public String getIccAc() {
        return iccAc;
    }

    public String getIccCsn() {
        return iccCsn;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public String getAuthorizationExpirationDateTime() {
        return authorizationExpirationDateTime;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public String getModificationDateTime() {
        return modificationDateTime;
    }

    public ECLPropertyAvailability getModificationDateTimeAvailability() {
        return modificationDateTimeAvailability;
    }

    /**
     * Nulls all five service fee fields together, so the result no longer reports a service fee
     * transaction. amountAuthorized keeps whatever value build() gave it, and the availability
     * fields are untouched.
     */
    public void resetServiceFeeTransaction() {
        this.serviceFeeTransactionApprovalCode = null;
        this.serviceFeeTransactionDate = null;
        this.serviceFeeTransactionId = null;
        this.refundedServiceFeeAmount = null;
        this.totalServiceFeeAmount = null;
    }

    public String getAttribute(String key) {
        return null;
    }

    /**
     * The concrete builder for this class. GenericBuilder holds all state and setters; this class
     * only supplies self() and build(), binding T to Builder.
     */
    public static final class Builder extends GenericBuilder<Builder> {

        /**
         * Starts from an existing result's values, so a caller can change a few fields and build a
         * new result. The source's fields are only read here.
         */
        public Builder(ECLTransactionSearchResult source) {
            super(source);
        }

        /**
         * Starts empty: every reference is null, every boolean false, and taxes an empty
         * ArrayList.
         */
        public Builder() {
            super();
        }

        /**
         * Calling build() twice on one builder reuses fields the first call updated. If the first
         * call left amountRefundable non-null, the second skips the derivation and does not add
         * the service fee again.
         */
        @Override
        public ECLTransactionSearchResult build() {
            // Must run before the constructor call. The constructor only copies fields, so without
            // this step amountRefundable would stay null whenever it wasn't set explicitly.
            updateAttribute();
            return new ECLTransactionSearchResult(this);
        }

        /**
         * Returns this typed as Builder, so every inherited fluent setter also returns Builder.
         */
        @Override
        public Builder self() {
            return this;
        }
    }

    /**
     * A self-typed abstract builder: T is the concrete builder type, and each setter returns
     * self(), so chained calls keep that type and can reach a subclass's extra setters. It mirrors
     * the result's response fields, holds taxes as a plain collection, and offers updateAttribute
     * for deriving amounts just before a subclass's build() constructs the result.
     */
    public static abstract class GenericBuilder<T extends GenericBuilder<T>> {

        /**
         * Copies the source's fields by reference. Because amountRefundable is copied too, a
         * source whose refundable amount is already set keeps it, and updateAttribute won't
         * recompute it even if amount changes before build. amountAuthorized may likewise already
         * include a service fee from the source's own build.
         */
        public GenericBuilder(ECLTransactionSearchResult source) {

            this.cardEntryType = source.cardEntryType;
            this.type = source.type;
            this.cardHoldersLastName = source.cardHoldersLastName;
            this.localizedType = source.localizedType;
            this.localizedResult = source.localizedResult;
            this.signature = source.signature;
            this.signatureString = source.signatureString;
            this.signatureFormat = source.signatureFormat;
            this.invoiceNumber = source.invoiceNumber;
            this.maskedCardNumber = source.maskedCardNumber;
            this.terminalID = source.terminalID;
            this.settled = source.settled;
            this.amountRefundable = source.amountRefundable;
            this.identifier = source.identifier;
            this.authCode = source.authCode;
            this.authorizationResult = source.authorizationResult;
            this.refundable = source.refundable;
            this.localizedCardEntryType = source.localizedCardEntryType;
            this.cardHoldersFirstName = source.cardHoldersFirstName;
            this.amountAuthorized = source.amountAuthorized;
            this.state = source.state;
            this.localizedSettled = source.localizedSettled;
            this.amountRequested = source.amountRequested;
            this.voidable = source.voidable;
            this.tipAdjustable = source.tipAdjustable;
            this.machineReference = source.machineReference;
            this.localizedTenderType = source.localizedTenderType;
            this.childTransactions = source.childTransactions;
            this.childTransactionIds = source.childTransactionIds;
            this.tenderType = source.tenderType;
            this.cardType = source.cardType;
            this.cardFirstSix = source.cardFirstSix;
            this.merchantTransactionReference = source.merchantTransactionReference;
            this.clientTransactionIdentifier = source.clientTransactionIdentifier;
            this.note = source.note;
            this.localizedState = source.localizedState;
            this.cardLastFour = source.cardLastFour;
            this.utcDateTime = source.utcDateTime;
            this.cardScheme = source.cardScheme;
            this.userID = source.userID;
            this.localizedCardScheme = source.localizedCardScheme;
            this.parentTransaction = source.parentTransaction;
            this.amount = source.amount;
            this.expirationDate = source.expirationDate;
            this.balanceDue = source.balanceDue;
            this.shipToCompany = source.shipToCompany;
            this.departureDate = source.departureDate;
            this.completionDate = source.completionDate;
            this.shipToAddressLine1 = source.shipToAddressLine1;
            this.shipToAddressLine2 = source.shipToAddressLine2;
            this.shipToAddressLine3 = source.shipToAddressLine3;
            this.iccAppName = source.iccAppName;
            this.iccIad = source.iccIad;
            this.iccApplicationId = source.iccApplicationId;
            this.iccTerminalVerificationResult = source.iccTerminalVerificationResult;
            this.iccTransactionStatusInfo = source.iccTransactionStatusInfo;
            this.iccCardholderVerificationMethodResult = source.iccCardholderVerificationMethodResult;
            this.shipToFirstName = source.shipToFirstName;
            this.shipToLastName = source.shipToLastName;
            this.shipToCity = source.shipToCity;
            this.shipToState = source.shipToState;
            this.shipToZip = source.shipToZip;
            this.shipToCountry = source.shipToCountry;
            this.batchId = source.batchId;
            this.manualBatchId = source.manualBatchId;
            this.processorBatchReference = source.processorBatchReference;
            this.cardholderAddress = source.cardholderAddress;
            this.cardholderAddressLine2 = source.cardholderAddressLine2;
            this.cardholderAddressLine3 = source.cardholderAddressLine3;
            this.cardholderCompany = source.cardholderCompany;
            this.cardholderCity = source.cardholderCity;
            this.cardholderState = source.cardholderState;
            this.cardholderZip = source.cardholderZip;
            this.cardholderCountry = source.cardholderCountry;
            this.transactionDescription = source.transactionDescription;
            this.gratuity = source.gratuity;
            // Takes the source map's values view rather than a copy. The result constructor
            // re-keys it by type when build() runs, so changes to the source map made before then
            // are picked up. A later taxes() call replaces this view entirely.
            this.taxes = source.taxes.values();
            this.cardShortDescription = source.cardShortDescription;
            this.avsResponse = source.avsResponse;
            this.totalSurchargeAmount = source.totalSurchargeAmount;
            this.refundedSurchargeAmount = source.refundedSurchargeAmount;
            this.amountRefunded = source.amountRefunded;
            this.surchargeAmountToRefund = source.surchargeAmountToRefund;
            this.signatureOption = source.signatureOption;
            this.octRefNumber = source.octRefNumber;
            this.transactionLaneNumber = source.transactionLaneNumber;
            this.totalServiceFeeAmount = source.totalServiceFeeAmount;
            this.refundedServiceFeeAmount = source.refundedServiceFeeAmount;
            this.serviceFeeTransactionId = source.serviceFeeTransactionId;
            this.serviceFeeTransactionApprovalCode = source.serviceFeeTransactionApprovalCode;
            this.serviceFeeTransactionDate = source.serviceFeeTransactionDate;
            this.originalAuthorizationResponseData = source.originalAuthorizationResponseData;
            this.ps2000Data = source.ps2000Data;
            this.dccAmount = source.dccAmount;
            this.dccConversionRate = source.dccConversionRate;
            this.dccMarkupPercent = source.dccMarkupPercent;
            this.dccRateProvider = source.dccRateProvider;
            this.overTheCounterAmount = source.overTheCounterAmount;
            this.prescriptionAmount = source.prescriptionAmount;
            this.clinicAmount = source.clinicAmount;
            this.dentalAmount = source.dentalAmount;
            this.visionAmount = source.visionAmount;
            this.transitAmount = source.transitAmount;
            this.transactionLanguage = source.transactionLanguage;
            this.deferredAuthIndicator = source.deferredAuthIndicator;
            this.purchaserReference = source.purchaserReference;
            this.lodgingData = source.lodgingData;
            this.restaurantData = source.restaurantData;
            this.authorizationExpirationDateTime = source.authorizationExpirationDateTime;
            this.modificationDateTime = source.modificationDateTime;
            this.iccAc = source.iccAc;
            this.iccArc = source.iccArc;
            this.iccAtc = source.iccAtc;
            this.iccCsn = source.iccCsn;
        }

        public GenericBuilder() {

        }

        /**
         * References default to null and booleans to false, so any property never set on the
         * builder arrives in the result as null or false.
         */
        protected ECLCardEntryType cardEntryType;
        protected ECLTransactionType type;
        protected String cardHoldersLastName;
        protected String localizedType;
        protected String localizedResult;
        protected Bitmap signature;
        protected String signatureString;
        protected ECLSignatureData.Format signatureFormat;
        protected String invoiceNumber;
        protected String maskedCardNumber;
        protected String terminalID;
        protected boolean settled;
        protected ECLMoney amountRefundable;
        protected String identifier;
        protected String authCode;
        protected ECLTransactionAuthorizationResult authorizationResult;
        protected boolean refundable;
        protected String localizedCardEntryType;
        protected String cardHoldersFirstName;
        protected ECLMoney amountAuthorized;
        protected ECLTransactionState state;
        protected String localizedSettled;
        protected ECLMoney amountRequested;
        protected boolean voidable;
        protected boolean tipAdjustable;
        protected String machineReference;
        protected String localizedTenderType;
        protected List<ECLTransactionSearchResult> childTransactions;
        protected List<String> childTransactionIds;
        protected ECLTenderType tenderType;
        protected ECLCardType cardType;
        protected String cardFirstSix;
        protected String merchantTransactionReference;
        protected String clientTransactionIdentifier;
        protected String note;
        protected String localizedState;
        protected String cardLastFour;
        protected Date utcDateTime;
        protected ECLCardTenderScheme cardScheme;
        protected String userID;
        protected String localizedCardScheme;
        protected ECLTransactionSearchResult parentTransaction;
        protected ECLMoney amount;
        protected String expirationDate;
        protected String batchId;
        protected String manualBatchId;
        protected String processorBatchReference;
        protected ECLMoney balanceDue;
        protected String shipToCompany;
        protected String departureDate;
        protected String completionDate;
        protected String shipToAddressLine1;
        protected String shipToAddressLine2;
        protected String shipToAddressLine3;
        protected String iccAppName;
        protected String iccIad;
        protected String iccApplicationId;
        protected String iccTerminalVerificationResult;
        protected String iccTransactionStatusInfo;
        protected ECLCardholderVerificationMethod iccCardholderVerificationMethodResult;
        protected String shipToFirstName;
        protected String shipToLastName;
        protected String shipToCity;
        protected String shipToState;
        protected String shipToZip;
        protected String shipToCountry;
        protected String cardholderAddress;
        protected String cardholderAddressLine2;
        protected String cardholderAddressLine3;
        protected String cardholderCompany;
        protected String cardholderCity;
        protected String cardholderState;
        protected String cardholderZip;
        protected String cardholderCountry;
        protected String transactionDescription;
        protected ECLMoney gratuity;
        /**
         * Starts as an empty ArrayList, so a builder without a taxes() call yields an empty tax
         * map. As a plain collection it accepts several taxes of one type; they collapse to one
         * per type only when the result is constructed.
         */
        protected Collection<ECLTax> taxes = new ArrayList<>();
        protected String cardShortDescription;
        protected String avsResponse;
        protected ECLMoney totalSurchargeAmount;
        protected ECLMoney refundedSurchargeAmount;
        protected ECLMoney amountRefunded;
        protected ECLMoney surchargeAmountToRefund;
        protected ECLSignatureOption signatureOption;
        protected String octRefNumber;
        protected String transactionLaneNumber;
        protected ECLMoney totalServiceFeeAmount;
        protected ECLMoney refundedServiceFeeAmount;
        protected String serviceFeeTransactionId;
        protected String serviceFeeTransactionApprovalCode;
        protected Date serviceFeeTransactionDate;
        protected String originalAuthorizationResponseData;
        protected String ps2000Data;
        protected ECLDccAmount dccAmount;
        protected BigDecimal dccConversionRate;
        protected BigDecimal dccMarkupPercent;
        protected String dccRateProvider;
        protected ECLMoney overTheCounterAmount;
        protected ECLMoney prescriptionAmount;
        protected ECLMoney clinicAmount;
        protected ECLMoney dentalAmount;
        protected ECLMoney visionAmount;
        protected ECLMoney transitAmount;
        protected String transactionLanguage;
        protected ECLTriState deferredAuthIndicator;
        protected String purchaserReference;
        protected ECLLodgingData lodgingData;
        protected ECLRestaurantData restaurantData;
        protected String authorizationExpirationDateTime;
        protected String modificationDateTime;
        protected String iccAc;
        protected String iccArc;
        protected String iccAtc;
        protected String iccCsn;

        /**
         * @param cardEntryType The card entry type
         */
        public T cardEntryType(ECLCardEntryType cardEntryType) {
            this.cardEntryType = cardEntryType;
            // self() rather than this keeps the return typed as T, so chained calls stay on the
            // concrete builder; every setter below ends the same way.
            return self();
        }

        /**
         * @param type The transaction type
         */
        public T type(ECLTransactionType type) {
            this.type = type;
            return self();
        }

        /**
         * @param cardHoldersLastName The cardholder's last name
         */
        public T cardHoldersLastName(String cardHoldersLastName) {
            this.cardHoldersLastName = cardHoldersLastName;
            return self();
        }

        /**
         * @param localizedType A localized description of the transaction type
         */
        public T localizedType(String localizedType) {
            this.localizedType = localizedType;
            return self();
        }

        /**
         * @param localizedResult A localized representation of the transaction result
         */
        public T localizedResult(String localizedResult) {
            this.localizedResult = localizedResult;
            return self();
        }

        /**
         * @param signature A bitmap signature
         */
        public T signature(Bitmap signature) {
            this.signature = signature;
            return self();
        }

        /**
         * @param signatureString An encoded string signature
         */
        public T signatureString(String signatureString) {
            this.signatureString = signatureString;
            return self();
        }

        /**
         * @param signatureFormat The format of the signatureString
         */
        public T signatureFormat(ECLSignatureData.Format signatureFormat) {
            this.signatureFormat = signatureFormat;
            return self();
        }

        /**
         * @param expirationDate The expiration date
         */
        public T expirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
            return self();
        }

        /**
         * @param invoiceNumber The invoice number
         */
        public T invoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
            return self();
        }

        /**
         * @param maskedCardNumber The masked card number
         */
        public T maskedCardNumber(String maskedCardNumber) {
            this.maskedCardNumber = maskedCardNumber;
            return self();
        }

        /**
         * @param terminalID The terminal ID to be used
         */
        public T terminalID(String terminalID) {
            this.terminalID = terminalID;
            return self();
        }

        /**
         * @param settled Whether the transaction is settled
         */
        public T settled(boolean settled) {
            this.settled = settled;
            return self();
        }

        /**
         * @param amountRefundable The amount that is refundable
         */
        public T amountRefundable(ECLMoney amountRefundable) {
            // Setting any non-null value here, including one copied from a source, switches off
            // the derivation in updateAttribute. Leaving it null lets build() compute it from
            // amount and the surcharge and refund fields.
            this.amountRefundable = amountRefundable;
            return self();
        }

        /**
         * @param identifier A unique identifier
         */
        public T identifier(String identifier) {
            this.identifier = identifier;
            return self();
        }

        /**
         * @param authCode The authorization code
         */
        public T authCode(String authCode) {
            this.authCode = authCode;
            return self();
        }

        /**
         * @param authorizationResult The authorization result
         */
        public T authorizationResult(ECLTransactionAuthorizationResult authorizationResult) {
            this.authorizationResult = authorizationResult;
            return self();
        }

        /**
         * @param transactionLanguage The transaction language
         */
        public T transactionLanguage(String transactionLanguage) {
            this.transactionLanguage = transactionLanguage;
            return self();
        }

        /**
         * @param refundable Whether the transaction is refundable
         */
        public T refundable(boolean refundable) {
            this.refundable = refundable;
            return self();
        }

        /**
         * @param localizedCardEntryType A localized description of the card entry type
         */
        public T localizedCardEntryType(String localizedCardEntryType) {
            this.localizedCardEntryType = localizedCardEntryType;
            return self();
        }

        /**
         * @param cardHoldersFirstName The cardholder's first name
         */
        public T cardHoldersFirstName(String cardHoldersFirstName) {
            this.cardHoldersFirstName = cardHoldersFirstName;
            return self();
        }

        /**
         * @param amountAuthorized The amount authorized
         */
        public T amountAuthorized(ECLMoney amountAuthorized) {
            // The value given here may be raised by totalServiceFeeAmount at build time when a
            // service fee transaction id is set.
            this.amountAuthorized = amountAuthorized;
            return self();
        }

        /**
         * @param state The transaction state
         */
        public T state(ECLTransactionState state) {
            this.state = state;
            return self();
        }

        /**
         * @param localizedSettled A localized status of the settlement state
         */
        public T localizedSettled(String localizedSettled) {
            this.localizedSettled = localizedSettled;
            return self();
        }

        /**
         * @param amountRefunded The amount refunded
         */
        public T amountRefunded(ECLMoney amountRefunded) {
            // Feeds the refundable derivation after its refunded-surcharge part is removed.
            this.amountRefunded = amountRefunded;
            return self();
        }

        /**
         * @param voidable Whether the transaction can be voided
         */
        public T voidable(boolean voidable) {
            this.voidable = voidable;
            return self();
        }

        /**
         * @param tipAdjustable Whether the transaction can be tip adjusted
         */
        public T tipAdjustable(boolean tipAdjustable) {
            this.tipAdjustable = tipAdjustable;
            return self();
        }

        /**
         * @param machineReference The machine reference
         */
        public T machineReference(String machineReference) {
            this.machineReference = machineReference;
            return self();
        }


        /**
         * @param localizedTenderType A localized description of the tender type
         */
        public T localizedTenderType(String localizedTenderType) {
            this.localizedTenderType = localizedTenderType;
            return self();
        }

        /**
         * @param childTransactions The set of child transactions
         */
        public T childTransactions(List<ECLTransactionSearchResult> childTransactions) {
            // Stores the caller's list itself; the built result keeps that same list object.
            this.childTransactions = childTransactions;
            return self();
        }

        /**
         * @param childTransactionIds The set of child transaction ids
         */
        public T childTransactionIds(List<String> childTransactionIds) {
            this.childTransactionIds = childTransactionIds;
            return self();
        }

        /**
         * @param tenderType The tender type
         */
        public T tenderType(ECLTenderType tenderType) {
            this.tenderType = tenderType;
            return self();
        }

        /**
         * @param cardType The card type
         */
        public T cardType(ECLCardType cardType) {
            this.cardType = cardType;
            return self();
        }

        /**
         * @param cardFirstSix The first six digits of the account number
         */
        public T cardFirstSix(String cardFirstSix) {
            this.cardFirstSix = cardFirstSix;
            return self();
        }

        /**
         * @param merchantTransactionReference The external merchant reference associated to the transaction searched
         */
        public T merchantTransactionReference(String merchantTransactionReference) {
            this.merchantTransactionReference = merchantTransactionReference;
            return self();
        }

        /**
         * Stores the identifier read back through getClientTransactionIdentifier. The result has
         * no setter for it, so outside JSON binding this builder is where it gets set.
         */
        public T clientTransactionIdentifier(String clientTransactionIdentifier) {
            this.clientTransactionIdentifier = clientTransactionIdentifier;
            return self();
        }

        /**
         * @param note Additional notes
         */
        public T note(String note) {
            this.note = note;
            return self();
        }

        /**
         * @param localizedState A localized value of the state of the execution of the transaction.
         */
        public T localizedState(String localizedState) {
            this.localizedState = localizedState;
            return self();
        }

        /**
         * @param cardLastFour The last four digits of the account number
         */
        public T cardLastFour(String cardLastFour) {
            this.cardLastFour = cardLastFour;
            return self();
        }

        /**
         * @param utcDateTime The UTCDateTime
         */
        public T utcDateTime(Date utcDateTime) {
            // Keeps the caller's Date object; later mutation of that object shows in the built
            // result.
            this.utcDateTime = utcDateTime;
            return self();
        }

        /**
         * @param cardScheme The card scheme
         */
        public T cardScheme(ECLCardTenderScheme cardScheme) {
            this.cardScheme = cardScheme;
            return self();
        }

        /**
         * @param userID The user account regarded to the executed transaction
         */
        public T userID(String userID) {
            this.userID = userID;
            return self();
        }

        /**
         * @param localizedCardScheme A localized description of the card scheme
         */
        public T localizedCardScheme(String localizedCardScheme) {
            this.localizedCardScheme = localizedCardScheme;
            return self();
        }

        /**
         * @param parentTransaction The parent transaction
         */
        public T parentTransaction(ECLTransactionSearchResult parentTransaction) {
            // Stores the parent reference only; the parent's child list and id list are not
            // updated.
            this.parentTransaction = parentTransaction;
            return self();
        }

        /**
         * @param amount The transaction amount
         */
        public T amount(ECLMoney amount) {
            // The base of the refundable derivation. A null amount leaves amountRefundable null
            // unless it is set directly, and also skips the service fee step.
            this.amount = amount;
            return self();
        }

        /**
         * @param balanceDue Balance due relative to the transaction amount
         */
        public T balanceDue(ECLMoney balanceDue) {
            this.balanceDue = balanceDue;
            return self();
        }

        /**
         * @param amountRequested The requested amount
         */
        public T amountRequested(ECLMoney amountRequested) {
            this.amountRequested = amountRequested;
            return self();
        }

        /**
         * @param shipToCompany The company the item is shipped to
         */
        public T shipToCompany(String shipToCompany) {
            this.shipToCompany = shipToCompany;
            return self();
        }

        /**
         * @param departureDate The departure date
         */
        public T departureDate(String departureDate) {
            this.departureDate = departureDate;
            return self();
        }


        /**
         * @param completionDate The completion date
         */
        public T completionDate(String completionDate) {
            this.completionDate = completionDate;
            return self();
        }

        /**
         * @param shipToAddressLine1 The shipped to address - line 1
         */
        public T shipToAddressLine1(String shipToAddressLine1) {
            this.shipToAddressLine1 = shipToAddressLine1;
            return self();
        }

        /**
         * @param shipToAddressLine2 The shipped to address - line 2
         */
        public T shipToAddressLine2(String shipToAddressLine2) {
            this.shipToAddressLine2 = shipToAddressLine2;
            return self();
        }

        /**
         * @param iccAppName The ICC App name
         */
        public T iccAppName(String iccAppName) {
            this.iccAppName = iccAppName;
            return self();
        }

        /**
         * @param iccIad The ICC IAD value
         */
        @SupportedSince(Version = "5.1.0")
        public T iccIad(String iccIad) {
            this.iccIad = iccIad;
            return self();
        }

        /**
         * @param iccApplicationId The icc application id
         */
        public T iccApplicationId(String iccApplicationId) {
            this.iccApplicationId = iccApplicationId;
            return self();
        }

        /**
         * @param iccTerminalVerificationResult The terminal verification result
         */
        public T iccTerminalVerificationResult(String iccTerminalVerificationResult) {
            this.iccTerminalVerificationResult = iccTerminalVerificationResult;
            return self();
        }

        /**
         * @param iccTransactionStatusInfo the status info of the transaction
         */
        public T iccTransactionStatusInfo(String iccTransactionStatusInfo) {
            this.iccTransactionStatusInfo = iccTransactionStatusInfo;
            return self();
        }

        /**
         * @param iccCardholderVerificationMethodResult The method of cardholder verification that took place
         */
        public T iccCardholderVerificationMethodResult(ECLCardholderVerificationMethod iccCardholderVerificationMethodResult) {
            this.iccCardholderVerificationMethodResult = iccCardholderVerificationMethodResult;
            return self();
        }

        /**
         * @param shipToAddressLine3 The shipped to address - line 3
         */
        public T shipToAddressLine3(String shipToAddressLine3) {
            this.shipToAddressLine3 = shipToAddressLine3;
            return self();
        }

        /**
         * @param shipToFirstName The shipped to name - first name
         */
        public T shipToFirstName(String shipToFirstName) {
            this.shipToFirstName = shipToFirstName;
            return self();
        }

        /**
         * @param shipToLastName The shipped to name - last name
         */
        public T shipToLastName(String shipToLastName) {
            this.shipToLastName = shipToLastName;
            return self();
        }

        /**
         * @param shipToCity The shipped to address - city
         */
        public T shipToCity(String shipToCity) {
            this.shipToCity = shipToCity;
            return self();
        }

        /**
         * @param shipToCountry The shipped to address - country code
         */

        public T shipToCountry(String shipToCountry) {
            this.shipToCountry = shipToCountry;
            return self();
        }

        /**
         * @param shipToState The shipped to address - state code
         */
        public T shipToState(String shipToState) {
            this.shipToState = shipToState;
            return self();
        }

        /**
         * @param shipToZip The shipped to address - zip code
         */
        public T shipToZip(String shipToZip) {
            this.shipToZip = shipToZip;
            return self();
        }

        /**
         * @param cardholderAddress The cardholder address - line 1
         */
        public T cardholderAddress(String cardholderAddress) {
            this.cardholderAddress = cardholderAddress;
            return self();
        }


        /**
         * @param cardholderAddressLine2 The cardholder address - line 2
         */
        public T cardholderAddressLine2(String cardholderAddressLine2) {
            this.cardholderAddressLine2 = cardholderAddressLine2;
            return self();
        }

        /**
         * @param cardholderAddressLine3 The cardholder address - line 3
         */
        public T cardholderAddressLine3(String cardholderAddressLine3) {
            this.cardholderAddressLine3 = cardholderAddressLine3;
            return self();
        }

        /**
         * @param cardholderCompany The cardholder's companyName
         */
        public T cardholderCompany(String cardholderCompany) {
            this.cardholderCompany = cardholderCompany;
            return self();
        }

        /**
         * @param cardholderCity The cardholder address - City
         */
        public T cardholderCity(String cardholderCity) {
            this.cardholderCity = cardholderCity;
            return self();
        }

        /**
         * @param cardholderCountry The cardholder address - country
         */
        public T cardholderCountry(String cardholderCountry) {
            this.cardholderCountry = cardholderCountry;
            return self();
        }


        /**
         * @param cardholderState The cardholder address - state
         */
        public T cardholderState(String cardholderState) {
            this.cardholderState = cardholderState;
            return self();
        }

        /**
         * @param cardholderZip The cardholder address - zip
         */
        public T cardholderZip(String cardholderZip) {
            this.cardholderZip = cardholderZip;
            return self();
        }

        /**
         * @param transactionDescription The transaction description
         */
        public T transactionDescription(String transactionDescription) {
            this.transactionDescription = transactionDescription;
            return self();
        }


        /**
         * @param gratuity The gratuity
         */
        public T gratuity(ECLMoney gratuity) {
            // Only stored; updateAttribute doesn't use gratuity, so a tip here doesn't change the
            // derived refundable amount.
            this.gratuity = gratuity;
            return self();
        }

        /**
         * Replaces the current collection rather than appending to it. Passing null leaves the
         * built result with an empty map, because the result constructor skips a null collection.
         * Several taxes of one type are accepted here; the last one of each type wins when the
         * result is built.
         */
        public T taxes(Collection<ECLTax> taxes) {
            this.taxes = taxes;
            return self();
        }

        /**
         * @param cardShortDescription The card short description
         */
        public T cardShortDescription(String cardShortDescription) {
            this.cardShortDescription = cardShortDescription;
            return self();
        }

        /**
         * @param avsResponse The avs response
         */
        public T avsResponse(String avsResponse) {
            this.avsResponse = avsResponse;
            return self();
        }

        /**
         * @param totalSurchargeAmount The total surcharge amount
         */
        public T totalSurchargeAmount(ECLMoney totalSurchargeAmount) {
            // Subtracted from amount during derivation; if that subtraction throws
            // IllegalArgumentException, amountRefundable ends up null.
            this.totalSurchargeAmount = totalSurchargeAmount;
            return self();
        }

        /**
         * @param refundedSurchargeAmount The refunded surcharge amount
         */
        public T refundedSurchargeAmount(ECLMoney refundedSurchargeAmount) {
            // Used only when amountRefunded is also set; on its own it doesn't change the derived
            // refundable amount.
            this.refundedSurchargeAmount = refundedSurchargeAmount;
            return self();
        }

        /**
         * @param surchargeAmountToRefund The surcharge amount to refund
         */
        public T surchargeAmountToRefund(ECLMoney surchargeAmountToRefund) {
            this.surchargeAmountToRefund = surchargeAmountToRefund;
            return self();
        }

        /**
         * @param totalServiceFeeAmount The total service fee amount
         */
        public T totalServiceFeeAmount(ECLMoney totalServiceFeeAmount) {
            // Added to amountAuthorized at build time, but only when serviceFeeTransactionId is
            // non-empty and the derivation runs.
            this.totalServiceFeeAmount = totalServiceFeeAmount;
            return self();
        }

        /**
         * @param refundedServiceFeeAmount The refunded service fee amount
         */
        public T refundedServiceFeeAmount(ECLMoney refundedServiceFeeAmount) {
            this.refundedServiceFeeAmount = refundedServiceFeeAmount;
            return self();
        }

        /**
         * @param signatureOption The signature option
         */
        public T signatureOption(ECLSignatureOption signatureOption) {
            this.signatureOption = signatureOption;
            return self();
        }

        /**
         * @param octRefNumber The OCT reference number
         */
        public T octRefNumber(String octRefNumber) {
            this.octRefNumber = octRefNumber;
            return self();
        }

        /**
         * @param transactionLaneNumber The Transaction Lane Number of the transaction
         */
        public T transactionLaneNumber(String transactionLaneNumber) {
            this.transactionLaneNumber = transactionLaneNumber;
            return self();
        }

        /**
         * @param serviceFeeTransactionId The Service fee transaction id
         */
        public T serviceFeeTransactionId(String serviceFeeTransactionId) {
            // A non-empty value here turns on the service fee addition to amountAuthorized at
            // build time.
            this.serviceFeeTransactionId = serviceFeeTransactionId;
            return self();
        }

        /**
         * @param serviceFeeTransactionApprovalCode The Service fee transaction approval code
         */
        public T serviceFeeTransactionApprovalCode(String serviceFeeTransactionApprovalCode) {
            this.serviceFeeTransactionApprovalCode = serviceFeeTransactionApprovalCode;
            return self();
        }

        /**
         * @param serviceFeeTransactionDate The Service fee transaction date
         */
        public T serviceFeeTransactionDate(Date serviceFeeTransactionDate) {
            this.serviceFeeTransactionDate = serviceFeeTransactionDate;
            return self();
        }

        /**
         * @param originalAuthorizationResponseData The original authorization response data
         */
        public T originalAuthorizationResponseData(String originalAuthorizationResponseData) {
            this.originalAuthorizationResponseData = originalAuthorizationResponseData;
            return self();
        }

        /**
         * @param ps2000Data The PS2000 data
         */
        public T ps2000Data(String ps2000Data) {
            this.ps2000Data = ps2000Data;
            return self();
        }

        /**
         * @param overTheCounterAmount The over the counter amount
         */
        public T overTheCounterAmount(ECLMoney overTheCounterAmount) {
            this.overTheCounterAmount = overTheCounterAmount;
            return self();
        }

        /**
         * @param prescriptionAmount The prescription amount
         */
        public T prescriptionAmount(ECLMoney prescriptionAmount) {
            this.prescriptionAmount = prescriptionAmount;
            return self();
        }

        /**
         * @param clinicAmount The clinic amount
         */
        public T clinicAmount(ECLMoney clinicAmount) {
            this.clinicAmount = clinicAmount;
            return self();
        }

        /**
         * @param dentalAmount The dental amount
         */
        public T dentalAmount(ECLMoney dentalAmount) {
            this.dentalAmount = dentalAmount;
            return self();
        }

        /**
         * @param visionAmount The vision amount
         */
        public T visionAmount(ECLMoney visionAmount) {
            this.visionAmount = visionAmount;
            return self();
        }

        /**
         * @param transitAmount The transit amount
         */
        public T transitAmount(ECLMoney transitAmount) {
            this.transitAmount = transitAmount;
            return self();
        }

        /**
         * @param dccAmount The dcc amount
         */
        public T dccAmount(ECLDccAmount dccAmount) {
            this.dccAmount = dccAmount;
            return self();
        }

        /**
         * @param dccConversionRate The dcc conversion rate
         */
        public T dccConversionRate(BigDecimal dccConversionRate) {
            this.dccConversionRate = dccConversionRate;
            return self();
        }


        /**
         * @param dccMarkupPercent The dcc markup percent
         */
        public T dccMarkupPercent(BigDecimal dccMarkupPercent) {
            this.dccMarkupPercent = dccMarkupPercent;
            return self();
        }

        /**
         * @param dccRateProvider The dcc rate provider
         */
        public T dccRateProvider(String dccRateProvider) {
            this.dccRateProvider = dccRateProvider;
            return self();
        }

        /**
         * @param deferredAuthIndicator The deferred authorization indicator
         */
        public T deferredAuthIndicator(ECLTriState deferredAuthIndicator) {
            this.deferredAuthIndicator = deferredAuthIndicator;
            return self();
        }

        /**
         * @param batchId The batch Id
         */
        public T batchId(String batchId) {
            this.batchId = batchId;
            return self();
        }

        /**
         * @param manualBatchId The manual Batch Id
         */
        public T manualBatchId(String manualBatchId) {
            this.manualBatchId = manualBatchId;
            return self();
        }

        /**
         * @param processorBatchReference The processor batch reference id
         */
        public T processorBatchReference(String processorBatchReference) {
            this.processorBatchReference = processorBatchReference;
            return self();
        }

        /**
         * @param purchaserReference A value from the purchaser
         */
        public T purchaserReference(String purchaserReference) {
            this.purchaserReference = purchaserReference;
            return self();
        }


        /**
         * @param lodgingData An instance of {@link ECLLodgingData} which includes lodging related information.
         */
        public T lodgingData(ECLLodgingData lodgingData) {
            this.lodgingData = lodgingData;
            return self();
        }

        /**
         * @param restaurantData An instance of {@link ECLRestaurantData} which includes restaurant related information.
         */
        public T restaurantData(ECLRestaurantData restaurantData) {
            this.restaurantData = restaurantData;
            return self();
        }

        /**
         * @param authorizationExpirationDateTime An authorization expiration date time
         */
        public T authorizationExpirationDateTime(final String authorizationExpirationDateTime) {
            this.authorizationExpirationDateTime = authorizationExpirationDateTime;
            return self();
        }

        /**
         * @param modificationDateTime The modification date time
         */
        public T modificationDateTime(final String modificationDateTime) {
            this.modificationDateTime = modificationDateTime;
            return self();
        }

        /**
         * @param iccAc The ICC AC for this the transaction
         */
        public T iccAc(final String iccAc) {
            this.iccAc = iccAc;
            return self();
        }

        /**
         * @param iccArc The value that indicates the reason a transaction was approved or declined.
         */
        public T iccArc(final String iccArc) {
            this.iccArc = iccArc;
            return self();
        }

        /**
         * @param iccAtc The sequential counter value for this transaction
         */
        public T iccAtc(final String iccAtc) {
            this.iccAtc = iccAtc;
            return self();
        }

        /**
         * @param iccCsn The card serial number of the ICC card
         */
        public T iccCsn(final String iccCsn) {
            this.iccCsn = iccCsn;
            return self();
        }

        /**
         * A concrete builder should call updateAttribute before constructing its result, as
         * Builder.build does; otherwise amountRefundable is not derived.
         */
        public abstract ECLTransactionSearchResult build();

        /**
         * Implementations return this; the setters rely on it to return the concrete builder type
         * without casts.
         */
        public abstract T self();

        /**
         * Derives amountRefundable from the other money fields and may add the service fee into
         * amountAuthorized. Worked example: amount 100.00, surcharge 3.00, refunded 20.00 with
         * 1.00 refunded surcharge gives 100.00 − 3.00 − (20.00 − 1.00) = 78.00 refundable.
         */
        protected void updateAttribute() {
            // Runs only when no refundable amount was supplied. An explicit value, even zero, is
            // kept as is, and the service fee step below is skipped too.
            if (amountRefundable == null) {
                // Starts from the full amount; with a null amount it stays null and nothing else
                // in this block runs.
                amountRefundable = amount;

                if (amount != null) {
                    // With a surcharge, the refundable base becomes amount minus surcharge, for
                    // example 100.00 − 3.00 = 97.00.
                    if (totalSurchargeAmount != null) {
                        try {
                            amountRefundable = ECLMoneyUtil.subtract(amount, totalSurchargeAmount);
                        } catch (IllegalArgumentException ex) {
                            // On IllegalArgumentException the base is dropped to null, which makes
                            // the refund step below skip.
                            amountRefundable = null;
                        }
                    }

                    // Skipped when the surcharge subtraction failed and left amountRefundable
                    // null.
                    if (amountRefundable != null) {
                        // Refunded money may contain refunded surcharge, which the base already
                        // excludes. Removing it avoids counting the surcharge twice: 20.00
                        // refunded with 1.00 refunded surcharge counts as 19.00. Without a
                        // refunded surcharge the refunded amount is used whole.
                        ECLMoney actualAmountRefunded = amountRefunded;
                        if (actualAmountRefunded != null && refundedSurchargeAmount != null) {
                            // This subtraction has no surrounding try, so any exception it throws
                            // propagates out of build().
                            actualAmountRefunded = ECLMoneyUtil.subtract(actualAmountRefunded, refundedSurchargeAmount);
                        }

                        try {
                            // Continuing the example, 97.00 − 19.00 = 78.00. actualAmountRefunded
                            // may be null when nothing was refunded and is passed through as is.
                            amountRefundable = ECLMoneyUtil.subtract(amountRefundable, actualAmountRefunded);
                        } catch (IllegalArgumentException ex) {
                            // Here too, an IllegalArgumentException leaves amountRefundable null
                            // instead of failing the build.
                            amountRefundable = null;
                        }
                    }

                    // Independent of whether the refundable arithmetic succeeded: this runs
                    // whenever amount was non-null, even if amountRefundable ended up null.
                    if (!ECLStringUtil.isNullOrEmpty(serviceFeeTransactionId, true)) {
                        // Folds the fee into the authorized amount, for example 100.00 + 2.50 =
                        // 102.50. It happens once per derivation, so a builder whose
                        // amountRefundable is already set, as after a first successful build(),
                        // won't add the fee again.
                        amountAuthorized = ECLMoneyUtil.add(amountAuthorized, totalServiceFeeAmount);
                    }
                }
            }
        }
    }
}
