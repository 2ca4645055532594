package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalStatus;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Account information.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.5.0")
public class ECLAccountInformation {

  // -------------------------------------------------------------------------------------------------------------------
  // Private Member Variables
  // -------------------------------------------------------------------------------------------------------------------
  @JsonProperty("storeAndForwardTransactionLimits")
  private ECLStoreAndForwardTransactionLimits storeAndForwardTransactionLimits;

  /**
   * The setter stores the caller's set and the getter returns that same set, so changes made
   * through either reference change this object. It is null until set.
   */
  @JsonProperty("supportedCardBrands")
  private EnumSet<ECLCardBrand> supportedCardBrands;

  @JsonProperty("autoSettlementTime")
  private ECLTimeWithTimeZone autoSettlementTime;

  @JsonProperty("name")
  private String name;

  @JsonProperty("currencyCode")
  private ECLCurrencyCode currencyCode;

  @JsonProperty("businessEmail")
  private String businessEmail;

  @JsonProperty("address1")
  private String address1;

  @JsonProperty("city")
  private String city;

  @JsonProperty("stateProvince")
  private String stateProvince;

  @JsonProperty("postalCode")
  private String postalCode;

  @JsonProperty("contactPhone")
  private String contactPhone;

  /**
   * The tri-state flags from here down to isBillingInvoicingEnabled have no initializer. They are
   * null until set or deserialized, unlike the later flags that start at UNKNOWN.
   */
  @JsonProperty("isGratuityEnabled")
  private ECLTriState isGratuityEnabled;

  @JsonProperty("isCvvEnabled")
  private ECLTriState isCvvEnabled;

  @JsonProperty("isAvsEnabled")
  private ECLTriState isAvsEnabled;

  @JsonProperty("isInvoiceNumberEnabled")
  private ECLTriState isInvoiceNumberEnabled;

  @JsonProperty("isCatalogEnabled")
  private ECLTriState isCatalogEnabled;

  @JsonProperty("isBillingInvoicingEnabled")
  private ECLTriState isBillingInvoicingEnabled;

  @JsonProperty("billingMerchantId")
  private String billingMerchantId;

  @JsonProperty("pinlessDebitPreference")
  private ECLPinlessDebitPreference pinlessDebitPreference;

  @JsonProperty("surchargePreference")
  private ECLSurchargePreference surchargePreference;

  @JsonProperty("serviceFeePreference")
  private ECLServiceFeePreference serviceFeePreference;

  /**
   * Starts at UNKNOWN so the getter returns a value even when the JSON lacks this property. A
   * setter call with null, or an explicit JSON null, still replaces it with null.
   */
  @JsonProperty("marketSegment")
  private ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.UNKNOWN;

  /**
   * The flags from here on default to UNKNOWN for the same reason, so callers can compare them
   * without a null check unless null is set on purpose.
   */
  @JsonProperty("isOctDisbursementEnabled")
  private ECLTriState isOctDisbursementEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isOctFundingEnabled")
  private ECLTriState isOctFundingEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isHealthcareEnabled")
  private ECLTriState isHealthcareEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isCashAdvanceEnabled")
  private ECLTriState isCashAdvanceEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isFoodStampEnabled")
  private ECLTriState isFoodStampEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isCashBenefitEnabled")
  private ECLTriState isCashBenefitEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isTapToPayEnabled")
  private ECLTriState isTapToPayEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isStoreAndForwardEnabled")
  private ECLTriState isStoreAndForwardEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("isDccEnabled")
  private ECLTriState isDccEnabled = ECLTriState.UNKNOWN;

  @JsonProperty("terminalStatus")
  private ECLTerminalStatus terminalStatus = ECLTerminalStatus.UNKNOWN;

  @JsonProperty("isCsdkEnabled")
  private ECLTriState isCsdkEnabled= ECLTriState.UNKNOWN;

  @JsonProperty("isTokenizationEnabled")
  private ECLTriState isTokenizationEnabled= ECLTriState.UNKNOWN;


  /**
   * Final and never reassigned. It is written only through addCustomizedAttribute under this
   * object's lock, and read through getCustomizedAttributes as a read-only view.
   */
  @JsonProperty("customizedAttributes")
  private final Map<ECLCommerceAttributeName, String> customizedAttributes;
  // -------------------------------------------------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------------------------------------------------

  /**
   * ECLAccountInformation Constructor.
   */
  public ECLAccountInformation() {
    // Created here so customizedAttributes is never null, even before any attribute is added.
    customizedAttributes = new HashMap<ECLCommerceAttributeName, String>();
  }

  /**
   * Fetch the account name.
   *
   * @return ECLAccountInformation's account name.
   */
  public String getName() {

    return name;
  }

  /**
   * Fetch the account currency code.
   *
   * @return the ECLAccountInformation's currency code.
   */
  public ECLCurrencyCode getCurrencyCode() {
    return currencyCode;
  }

  /**
   * Fetch the account business' email address.
   *
   * @return ECLAccountInformation's business email.
   */
  public String getBusinessEmail() {
    return businessEmail;
  }

  /**
   * Fetch the address 1 for the account.
   *
   * @return ECLAccountInformation's address 1.
   */
  public String getAddress1() {
    return address1;
  }

  /**
   * Fetch the city for the account.
   *
   * @return ECLAccountInformation's city.
   */
  public String getCity() {
    return city;
  }

  /**
   * Fetch the state/province for the account.
   *
   * @return ECLAccountInformation's state/province.
   */
  public String getStateProvince() {
    return stateProvince;
  }

  /**
   * Fetch the account's postal code.
   *
   * @return ECLAccountInformation's postal code.
   */
  public String getPostalCode() {
    return postalCode;
  }

  /**
   * Fetch the contact phone number for the account.
   *
   * @return ECLAccountInformation's contact phone.
   */
  @SupportedSince (Version = "5.1.0")
  public String getContactPhone() {
    return contactPhone;
  }

  /**
   * Fetch the market segment for the account.
   *
   * @return ECLAccountInformation's market segment.
   */
  public ECLAccountMarketSegment getMarketSegment() {
    return marketSegment;
  }

  /**
   * Returns if the account is allowed to do a gratuity on a transaction.
   *
   * @return ECLAccountInformation's gratuity enabled.
   */
  public ECLTriState isGratuityEnabled() {
    // Returns null until set, because this field has no default; the same holds for the cvv, avs,
    // invoice number, catalog and billing flags.
    return isGratuityEnabled;
  }

  /**
   * Fetch if the account has cvv enabled.
   *
   * @return ECLAccountInformation's cvv enabled.
   */
  public ECLTriState isCvvEnabled() {
    return isCvvEnabled;
  }

  /**
   * Fetch if the account has avs enabled.
   *
   * @return ECLAccountInformation's avs enabled.
   */
  public ECLTriState isAvsEnabled() {
    return isAvsEnabled;
  }

  /**
   * Fetch if the account has to enable asking for invoice number.
   *
   * @return ECLAccountInformation's invoice number enabled.
   */
  public ECLTriState isInvoiceNumberEnabled() {
    return isInvoiceNumberEnabled;
  }

  /**
   * Fetch if the account has catalog enabled.
   *
   * @return ECLAccountInformation's catalog enabled.
   */
  public ECLTriState isCatalogEnabled() {
    return isCatalogEnabled;
  }

  /**
   * Fetch if the account has billing and invoicing enabled.
   *
   * @return ECLAccountInformation's billing and invoicing enabled.
   */
  public ECLTriState isBillingInvoicingEnabled() {
    return isBillingInvoicingEnabled;
  }

  /**
   * Fetch the dynamic currency conversion flag from the account.
   *
   * @return isDccEnabled.
   */
  public ECLTriState isDccEnabled() {
    return isDccEnabled;
  }

  /**
   * Fetch the tap to pay flag from the account.
   *
   * @return isTapToPayEnabled.
   */
  public ECLTriState isTapToPayEnabled() {
    return isTapToPayEnabled;
  }

  /**
   * Fetch the isStoreAndForwardEnabled flag from the account information object.
   *
   * @return isStoreAndForwardEnabled.
   */
  public ECLTriState isStoreAndForwardEnabled() {
    return isStoreAndForwardEnabled;
  }
  
  /**
   * Fetch the transaction limits for offline store and forward settings from the account
   * information object.
   * 
   * @return ECLStoreAndForwardTransactionLimits object representing the transaction limits
   */
  @SupportedSince(Version = "6.8.0")
  public ECLStoreAndForwardTransactionLimits getStoreAndForwardTransactionLimits() {
    // Null until set. The object is returned as stored, not copied.
    return this.storeAndForwardTransactionLimits;
  }

  /**
   * Fetch the billing merchant id.
   *
   * @return Billing merchant identifier.
   */
  public String getBillingMerchantId() {
    return billingMerchantId;
  }

  /**
   * Sets the name for the account.
   *
   * @param value the name will be set.
   */
  public void setName(String value) {
    name = value;
  }

  /**
   * Sets the currency code for the account.
   *
   * @param value the currency code will be set.
   */
  public void setCurrencyCode(ECLCurrencyCode value) {
    currencyCode = value;
  }

  /**
   * Sets the email for the account.
   *
   * @param value the email will be set.
   */
  public void setBusinessEmail(String value) {
    businessEmail = value;
  }

  /**
   * Sets the address 1 for the account.
   *
   * @param value the address 1 will be set.
   */
  public void setAddress1(String value) {
    address1 = value;
  }

  /**
   * Sets the city for the account.
   *
   * @param value the city will be set.
   */
  public void setCity(String value) {
    city = value;
  }

  /**
   * Sets the state/province for the account.
   *
   * @param value the state/province will be set.
   */
  public void setStateProvince(String value) {
    stateProvince = value;
  }

  /**
   * Sets the postal code for the account.
   *
   * @param value the postal code will be set.
   */
  public void setPostalCode(String value) {
    postalCode = value;
  }

  /**
   * Set the contact telephone number.
   *
   * @param value Phone number for the merchant.
   */
  public void setContactPhone(String value) {
    contactPhone = value;
  }

  /**
   * Sets the market segment for the account.
   *
   * @param value the market segment will be set.
   */
  public void setMarketSegment(ECLAccountMarketSegment value) {
    // Accepts null without a check, which replaces the UNKNOWN default with null.
    marketSegment = value;
  }

  /**
   * Sets if the account is allowed to perform a gratuity.
   *
   * @param value the gratuity enabled will be set.
   */
  public void setIsGratuityEnabled(ECLTriState value) {
    this.isGratuityEnabled = value;
  }

  /**
   * Sets if the account can collect the Cvv for this account.
   *
   * @param value the cvv enabled will be set.
   */
  public void setIsCvvEnabled(ECLTriState value) {
    isCvvEnabled = value;
  }

  /**
   * Set if the account can collect the Avs for this account.
   *
   * @param value the Avs enabled will be set.
   */
  public void setIsAvsEnabled(ECLTriState value) {
    isAvsEnabled = value;
  }

  /**
   * Set if the account's invoice number collection has been enabled.
   *
   * @param value the invoice number enabled will be set.
   */
  public void setIsInvoiceNumberEnabled(ECLTriState value) {
    isInvoiceNumberEnabled = value;
  }

  /**
   * Sets if the account's catalog is enabled.
   *
   * @param value the catalog enabled will be set.
   */
  public void setIsCatalogEnabled(ECLTriState value) {
    isCatalogEnabled = value;
  }

  /**
   * Set if the account's billing and invoicing are enabled.
   *
   * @param value if the account's billing and invoicing are enabled.
   */
  public void setIsBillingInvoicingEnabled(ECLTriState value) {
    isBillingInvoicingEnabled = value;
  }

  /**
   * Sets the billing merchant id for the account.
   *
   * @param value the merchant id code will be set.
   */
  public void setBillingMerchantId(String value) {
    billingMerchantId = value;
  }

  /**
   * Fetch the pinless debit preferences from the account.
   *
   * @return PIN-less debit preferences.
   */
  public ECLPinlessDebitPreference getPinlessDebitPreference() {
    return pinlessDebitPreference;
  }

  /**
   * Set the pinless debit preferences.
   *
   * @param pinlessDebitPreference PIN-less debit preferences.
   */
  public void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) {
    this.pinlessDebitPreference = pinlessDebitPreference;
  }

  /**
   * Fetch the ECLAccountInformation's service fee preference.
   *
   * @return ECLServiceFeePreference service fee preference applied on the Account.
   */
  public ECLServiceFeePreference getServiceFeePreference() {
    return serviceFeePreference;
  }

  /**
   * Set the account's service fee preference.
   *
   * @param serviceFeePreference service fee preference applied on the Account.
   */
  public void setServiceFeePreference(ECLServiceFeePreference serviceFeePreference) {
    this.serviceFeePreference = serviceFeePreference;
  }

  /**
   * Fetch the ECLAccountInformation's surcharge preference.
   *
   * @return Surcharge preference applied on the Account.
   */
  public ECLSurchargePreference getSurchargePreference() {
    return surchargePreference;
  }

  /**
   * Set the ECLAccountInformation's surcharge preference.
   *
   * @param surchargePreference Surcharge preference applied on the Account.
   */
  public void setSurchargePreference(ECLSurchargePreference surchargePreference) {
    this.surchargePreference = surchargePreference;
  }

  /**
   * Fetch the OCT Disbursement enabled flag from the account.
   *
   * @return isOctDisbursementEnabled
   */
  public ECLTriState isOctDisbursementEnabled() {
    return isOctDisbursementEnabled;
  }

  /**
   * Sets if the account is allowed to make Disbursement transactions.
   *
   * @param isOctDisbursementEnabled is Disbursement enabled for this account or not.
   */
  public void setIsOctDisbursementEnabled(ECLTriState isOctDisbursementEnabled) {
    this.isOctDisbursementEnabled = isOctDisbursementEnabled;
  }

  /**
   * Fetch the OCT Funding enabled flag from the account.
   *
   * @return isOctFundingEnabled
   */
  public ECLTriState isOctFundingEnabled() {
    return isOctFundingEnabled;
  }

  /**
   * Sets if the account is allowed to make Funding transactions.
   *
   * @param isOctFundingEnabled is Funding enabled for this account or not.
   */
  public void setIsOctFundingEnabled(ECLTriState isOctFundingEnabled) {
    this.isOctFundingEnabled = isOctFundingEnabled;
  }

  /**
   * Fetch the Healthcare enabled from the account.
   *
   * @return isHealthcareEnabled
   */
  public ECLTriState isHealthcareEnabled() {
    return isHealthcareEnabled;
  }

  /**
   * Sets if the account is allowed to make Healthcare transactions.
   *
   * @param isHealthcareEnabled is Healthcare enabled for this account or not.
   */
  public void setIsHealthcareEnabled(ECLTriState isHealthcareEnabled) {
    this.isHealthcareEnabled = isHealthcareEnabled;
  }

  /**
   * Fetch the Cash Advance enabled from the account.
   *
   * @return isCashAdvanceEnabled
   */
  public ECLTriState isCashAdvanceEnabled() {
    return isCashAdvanceEnabled;
  }

  /**
   * Sets if the account is allowed to make Cash Advance transactions.
   *
   * @param isCashAdvanceEnabled is Cash Advance enabled for this account or not.
   */
  public void setIsCashAdvanceEnabled(ECLTriState isCashAdvanceEnabled) {
    this.isCashAdvanceEnabled = isCashAdvanceEnabled;
  }

  /**
   * Fetch the Food Stamp enabled from the account.
   *
   * @return isFoodStampEnabled
   */
  public ECLTriState isFoodStampEnabled() {
    return isFoodStampEnabled;
  }

  /**
   * Sets if the account is allowed to make FoodStamp transactions.
   *
   * @param isFoodStampEnabled is Food Stamp enabled for this account or not.
   */
  public void setIsFoodStampEnabled(ECLTriState isFoodStampEnabled) {
    this.isFoodStampEnabled = isFoodStampEnabled;
  }

  /**
   * Fetch the Cash Benefit enabled from the account.
   *
   * @return isCashBenefitEnabled
   */
  public ECLTriState isCashBenefitEnabled() {
    return isCashBenefitEnabled;
  }

  /**
   * Sets if the account is allowed to make Cash Benefit transactions.
   *
   * @param isCashBenefitEnabled is Cash Benefit enabled for this account or not.
   */
  public void setIsCashBenefitEnabled(ECLTriState isCashBenefitEnabled) {
    this.isCashBenefitEnabled = isCashBenefitEnabled;
  }

  /**
   * Sets if the account is allowed to make Dynamic Currency Conversion (DCC) transactions.
   *
   * @param isDccEnabled is DCC enabled for this account or not.
   */
  public void setIsDccEnabled(ECLTriState isDccEnabled) {
    this.isDccEnabled = isDccEnabled;
  }

  /**
   * Sets if the account is allowed to make Tap to Pay transactions.
   *
   * @param isTapToPayEnabled key if account is enabled for Tap to Pay Transactions.
   */
  public void setIsTapToPayEnabled(ECLTriState isTapToPayEnabled) {
    this.isTapToPayEnabled = isTapToPayEnabled;
  }

  /**
   * Sets whether or not offline store and forward transaction processing is enabled.
   *
   * @param isEnabled true if store and forward should be allowed, or false if not
   */
  public void setIsStoreAndForwardEnabled(ECLTriState isEnabled) {
    // Takes a tri-state value, so UNKNOWN is a valid argument as well as enabled and disabled.
    this.isStoreAndForwardEnabled = isEnabled;
  }
  
  /**
   * Set the offline store and forward transaction limits for this account.
   * 
   * @param storeAndForwardTransactionLimits object representing the transaction limits
   */
  public void setStoreAndForwardTransactionLimits(
      ECLStoreAndForwardTransactionLimits storeAndForwardTransactionLimits) {
    this.storeAndForwardTransactionLimits = storeAndForwardTransactionLimits;
  }

  /**
   * Setter for terminal status.
   *
   * @param terminalStatus ECL Terminal status.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public void setTerminalStatus(ECLTerminalStatus terminalStatus) {
    // Accepts null, which replaces the UNKNOWN default; getTerminalStatus then returns null.
    this.terminalStatus = terminalStatus;
  }

  /**
   * Getter for terminal status.
   *
   * @return terminalStatus.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public ECLTerminalStatus getTerminalStatus() {
    return terminalStatus;
  }

  /**
   * Setter to set the card brands set to the account information.
   *
   * @param supportedCardBrands set of supported card brands.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public void setSupportedCardBrands(EnumSet<ECLCardBrand> supportedCardBrands) {
    // Stores the given set itself, not a copy.
    this.supportedCardBrands = supportedCardBrands;
  }

  /**
   * Getter to get the supported card brands set.
   *
   * @return supportedCardBrands set of card brands
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public EnumSet<ECLCardBrand> getSupportedCardBrands() {
    return supportedCardBrands;
  }

  /**
   * Setter to set the CSDK enabled flag on the account information object.
   *
   * @param isCsdkEnabled ECL Tristate flag key specifying if csdk is enabled for the account
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public void setIsCsdkEnabled(ECLTriState isCsdkEnabled) {
    this.isCsdkEnabled = isCsdkEnabled;
  }

  /**
   * Getter for CSDK enabled tri-state flag on the account information.
   *
   * @return isCsdkEnabled.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public ECLTriState isCsdkEnabled() {
    return isCsdkEnabled;
  }

  /**
   * Setter for tokenization.
   *
   * @param isTokenizationEnabled sets up ECLTriState flag for Tokenization.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public void setIsTokenizationEnabled(ECLTriState isTokenizationEnabled) {
    this.isTokenizationEnabled = isTokenizationEnabled;
  }

  /**
   * Getter for tokenization tri-state flag.
   *
   * @return tokenization tri-state flag.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
  public ECLTriState isTokenizationEnabled() {
    return isTokenizationEnabled;
  }

  /**
   * Setter for the auto settlement time.
   *
   * @param autoSettlementTime the time for auto settlement.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
  public void setAutoSettlementTime(ECLTimeWithTimeZone autoSettlementTime) {
    this.autoSettlementTime = autoSettlementTime;
  }

  /**
   * Getter for the auto settlement time.
   *
   * @return the auto settlement time.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
  public ECLTimeWithTimeZone getAutoSettlementTime() {
    return autoSettlementTime;
  }

  /**
   * Add an attribute into the customized attributes map.
   *
   * @param attributeName name of the attribute
   * @param attributeValue value of the attribute
   * @return boolean true if attribute can be added, false otherwise
   */
  @JsonIgnore
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
  public synchronized boolean addCustomizedAttribute(ECLCommerceAttributeName attributeName,
        String attributeValue) {

    // A null name is refused and reported as false. Any non-null name is accepted, so the method
    // returns true in every other case.
    boolean rc = true;

    if (attributeName == null) {
      rc = false;
    } else {
      // A null value is stored as given. An existing entry with the same name is replaced, so the
      // last call wins.
      customizedAttributes.put(attributeName, attributeValue);
    }

    return rc;
  }

  /**
   * Getter for the customizedAttributes map.
   *
   * @return Unmodifiable map of customized attributes.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
  public synchronized Map<ECLCommerceAttributeName, String> getCustomizedAttributes() {
    // This is a live read-only view, not a snapshot, so later additions appear in it. Callers
    // iterating while another thread adds should synchronize on this object.
    return Collections.unmodifiableMap(this.customizedAttributes);
  }


  /**
  * Get the extra charge type including credit surcharge and service fee, returns NONE if neither applied.
  *
  * @return the applied extra charge type.
  */
  @JsonIgnore
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
  public ECLExtraChargeType getSupportedExtraChargeType() {
    // Credit surcharge takes precedence. If both surcharge and service fee are allowed, only
    // CREDIT_SURCHARGE is reported. The result is derived from the two preferences, so it is
    // excluded from JSON.
    if (this.surchargePreference != null && this.surchargePreference.isCreditSurchargeAllowed()) {
      return ECLExtraChargeType.CREDIT_SURCHARGE;
    }

    if (this.serviceFeePreference != null && this.serviceFeePreference.isServiceFeeAllowed()) {
      // A null service fee type would make this switch throw NullPointerException. Any type other
      // than fixed amount or percentage falls through to NONE.
      switch(this.serviceFeePreference.getServiceFeeType()) {
        case FIXED_AMOUNT:
          return ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT;
        case PERCENTAGE:
          return ECLExtraChargeType.SERVICE_FEE_PERCENTAGE;
        default:
          break;
      }
    }
    // Reached when both preferences are null, neither allows a charge, or the fee type is neither
    // fixed amount nor percentage.
    return ECLExtraChargeType.NONE;
  }

}
