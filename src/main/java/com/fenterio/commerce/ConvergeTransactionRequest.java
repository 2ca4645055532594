/*
 * Fills in the outgoing fields of a card transaction request, held in the public ssl_ fields, and
 * turns a transaction search result back into outcome objects. The fullest constructor delegates
 * to the amount constructor. That constructor computes the total, places any service fee or
 * surcharge and the taxes in their own fields, then sets the terminal type from the terminal
 * configuration and builds device audit data from the reader attributes. During response parsing,
 * the tag hooks switch readingDccOption on and off, so that values inside a dccoption element
 * collect in the response's dccoption list, which getIntermediateResponseType reads. The card
 * outcome is built on top of the base outcome, so createTransactionOutcomeBasedOnSearchResult must
 * run first.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLCatLevelIndicatorUtil;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTerminalDeviceType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ConvergeTransactionRequest extends AbstractTransactionRequest
{
  /**
   * Device types for which setTerminalType also sends a CAT level indicator. Arrays.asList gives a
   * fixed-size list, and this list is only read, through contains.
   */
  private static final List<ECLTerminalDeviceType> catIndicatorDeviceTypes
      = Arrays.asList(ECLTerminalDeviceType.LIMITED_AMOUNT_TERMINAL,
                      ECLTerminalDeviceType.MPOS,
                      ECLTerminalDeviceType.UNATTENDED_TERMINAL_ATM,
                      ECLTerminalDeviceType.UNATTENDED_TERMINAL_CAT,
                      ECLTerminalDeviceType.UNRECOGNIZED);

  /**
   * Set once when the class loads, and read only by setTerminalType to decide whether an unknown
   * device type falls back to the MPOS code.
   */
  private static boolean runningOnWindows;

  static
  {
    // The empty catch leaves the flag false if reading the property fails. For example, if os.name
    // is absent, getProperty returns null and toLowerCase throws.
    try
    {
      String sOsName = System.getProperty("os.name");
      if (sOsName.toLowerCase().contains("windows") == true)
      {
        runningOnWindows = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Starts as UNSET rather than null, and setCardEntryType never replaces it with null, so the
   * card outcome builder always receives a value.
   */
  private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;

  protected ECLTransactionOutcome transactionOutcome;

  public ConvergeTransactionRequest()
  {
  }

  /**
   * Copies field by field. The audit data list is copied by reference, so both requests share the
   * same list object. transactionOutcome is not carried over and starts null in the copy.
   * readingDccOption is copied, so a copy made during parsing keeps collecting dccoption values.
   */
  public ConvergeTransactionRequest(ConvergeTransactionRequest source)
  {
    super(source);

    ssl_salestax = source.ssl_salestax;
    ssl_ivu_state_tax = source.ssl_ivu_state_tax;
    ssl_ivu_municipality_tax = source.ssl_ivu_municipality_tax;
    ssl_amount = source.ssl_amount;
    ssl_tip_amount = source.ssl_tip_amount;
    ssl_first_name = source.ssl_first_name;
    ssl_last_name = source.ssl_last_name;
    ssl_avs_address = source.ssl_avs_address;
    ssl_city = source.ssl_city;
    ssl_state = source.ssl_state;
    ssl_avs_zip = source.ssl_avs_zip;
    ssl_country = source.ssl_country;
    ssl_email = source.ssl_email;
    ssl_description = source.ssl_description;
    ssl_invoice_number = source.ssl_invoice_number;
    ssl_partial_auth_indicator = source.ssl_partial_auth_indicator;
    ssl_bin_override = source.ssl_bin_override;
    ssl_pos_mode = source.ssl_pos_mode;
    ssl_entry_mode = source.ssl_entry_mode;
    ssl_emv_entry_type = source.ssl_emv_entry_type;
    ssl_pin_entry_capability = source.ssl_pin_entry_capability;
    ssl_transaction_language = source.ssl_transaction_language;
    ssl_terminal_type = source.ssl_terminal_type;
    ssl_cat_indicator = source.ssl_cat_indicator;
    ssl_mpos_acceptance_device = source.ssl_mpos_acceptance_device;
    ssl_lane_number = source.ssl_lane_number;
    ssl_device_audit_data = source.ssl_device_audit_data;
    ssl_oar_data = source.ssl_oar_data;
    ssl_ps2000_data= source.ssl_ps2000_data;
    ssl_credit_surcharge_amount = source.ssl_credit_surcharge_amount;
    ssl_bypass_credit_surcharge = source.ssl_bypass_credit_surcharge;
    ssl_cvm_signature_override_result = source.ssl_cvm_signature_override_result;
    ssl_deferred_auth_indicator = source.ssl_deferred_auth_indicator;
    ssl_service_fee_calculated_amount = source.ssl_service_fee_calculated_amount;
    ssl_service_fee_agree = source.ssl_service_fee_agree;
    ssl_dcc_token = source.ssl_dcc_token;
    ssl_otc_amount = source.ssl_otc_amount;
    ssl_prescription_amount = source.ssl_prescription_amount;
    ssl_clinic_other_amount = source.ssl_clinic_other_amount;
    ssl_dental_amount = source.ssl_dental_amount;
    ssl_vision_amount = source.ssl_vision_amount;
    ssl_transit_amount = source.ssl_transit_amount;

    cardEntryType = source.cardEntryType;
    readingDccOption = source.readingDccOption;
  }

  /**
   * The shortest constructor: it passes an UNSET currency and sets the deferred auth indicator to
   * "0". No amount, language or terminal type is filled in.
   */
  public ConvergeTransactionRequest(ECLTerminalConfiguration eclTerminalConfiguration,
                                    MerchantCredentials credentials,
                                    ConvergeTransactionType transactionType)
  {
    super(eclTerminalConfiguration, credentials, transactionType, ECLCurrencyCode.UNSET);
    resetDeferredAuthIndicator();
  }

  public ConvergeTransactionRequest(ECLTerminalConfiguration eclTerminalConfiguration,
                                    MerchantCredentials credentials,
                                    ConvergeTransactionType transactionType,
                                    ECLCurrencyCode currencyCode,
                                    ECLLanguageInformation languageInformation)
  {
    super(eclTerminalConfiguration, credentials, transactionType, currencyCode);
    resetDeferredAuthIndicator();
    // Cleared after the superclass constructor runs, so this variant carries no amount and
    // getTransactionAmount returns null until a caller sets ssl_amount.
    this.ssl_amount = null;
    this.ssl_show_form = null;

    if (languageInformation != null)
    {
      this.ssl_transaction_language = languageInformation.getLanguageCode().getValue();
    }
    // The terminal configuration must already be stored by the superclass constructor, because
    // setTerminalType reads it.
    setTerminalType();
  }

  public ConvergeTransactionRequest(ECLTerminalConfiguration eclTerminalConfiguration,
                                    MerchantCredentials credentials,
                                    ConvergeTransactionType transactionType,
                                    ECLMoney baseAmount,
                                    ECLMoney splitTenderSelection,
                                    Collection<ECLTax> taxes,
                                    ECLMoney tipAmount,
                                    ECLExtraChargeInfo serviceFeeOrSurchargeInfo,
                                    boolean showRefundReason,
                                    ECLTriState cancelSetup,
                                    ECLLanguageInformation languageInformation,
                                    ECLCardReaderAttributes attributes)
  {
    // baseAmount must not be null, because its currency is read before anything else happens.
    super(eclTerminalConfiguration, credentials, transactionType, baseAmount.getCurrencyCode());
    resetDeferredAuthIndicator();
    // The total comes from CommerceUtils and covers the base amount, split tender, taxes and tip.
    // Surcharge and service fee are kept apart in their own fields and are added back only in
    // calculateTotalTransactionAmount.
    this.ssl_amount = CommerceUtils.calculateTotalAmount(transactionType, baseAmount, splitTenderSelection, taxes, tipAmount, showRefundReason).getAmount();
    // A missing info object or a missing amount leaves both the surcharge and the service fee
    // fields null.
    if (serviceFeeOrSurchargeInfo == null || serviceFeeOrSurchargeInfo.getAmount() == null)
    {
      // Do nothing.
    }
    else
    {
      // Only the three types named below set a field; any other extra charge type falls through
      // and sets nothing.
      switch (serviceFeeOrSurchargeInfo.getType())
      {
        case CREDIT_SURCHARGE:
          this.ssl_credit_surcharge_amount = serviceFeeOrSurchargeInfo.getAmount().getAmount();
          break;

        case SERVICE_FEE_FIXED_AMOUNT:
        case SERVICE_FEE_PERCENTAGE:
          this.ssl_service_fee_calculated_amount = serviceFeeOrSurchargeInfo.getAmount().getAmount();
          // The service fee types also mark ssl_service_fee_agree as "1", while a surcharge never
          // touches it.
          this.ssl_service_fee_agree = "1";
          break;
      }
    }

    // Taxes go into separate fields as well as being part of the total computed above.
    setTaxAmounts(taxes);


    if (tipAmount != null)
    {
      this.ssl_tip_amount = tipAmount.getAmount();
    }

    // Unlike the other constructors, this one sets the show form flag explicitly to FALSE.
    this.ssl_show_form = Boolean.FALSE;

    if (languageInformation != null)
    {
      this.ssl_transaction_language = languageInformation.getLanguageCode().getValue();
    }
    setTerminalType();
    // Runs last. With null attributes, ssl_device_audit_data stays null.
    setDeviceAuditData(attributes);
  }

  public ConvergeTransactionRequest(ECLTerminalConfiguration eclTerminalConfiguration,
                                    MerchantCredentials credentials,
                                    ConvergeTransactionType transactionType,
                                    ECLMoney baseAmount,
                                    ECLMoney splitTenderSelection,
                                    Collection<ECLTax> taxes,
                                    ECLMoney tipAmount,
                                    ECLExtraChargeInfo serviceFeeOrSurchargeInfo,
                                    boolean showRefundReason,
                                    ECLTriState cancelSetup,
                                    Tender tender,
                                    ECLLanguageInformation languageInformation,
                                    ECLCardReaderAttributes attributes)
  {
    // Every amount, tax, language, terminal and audit field is set by the delegated constructor.
    // This body only adds what depends on the tender, and with a null tender every AVS field and
    // the partial auth indicator stay null.
    this(eclTerminalConfiguration,
         credentials,
         transactionType,
         baseAmount,
         splitTenderSelection,
         taxes,
         tipAmount,
         serviceFeeOrSurchargeInfo,
         showRefundReason,
         cancelSetup,
         languageInformation,
         attributes);
    if (tender != null)
    {
      setFirstName(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_FIRST_NAME));
      setLastName(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_LAST_NAME));
      this.ssl_avs_address = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS);
      this.ssl_city = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_CITY);
      this.ssl_state = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_STATE);
      // Keeps a ZIP that is already present and only takes the tender's value when the field is
      // null or empty.
      if (this.ssl_avs_zip == null || this.ssl_avs_zip.isEmpty())
      {
        this.ssl_avs_zip = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP);
      }
      this.ssl_country = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_COUNTRY);
      this.ssl_email = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_EMAIL);

      // Partial authorization is "1" only when cancelSetup is YES and the extra charge is not a
      // service fee. For example, YES with a credit surcharge gives "1", while YES with
      // SERVICE_FEE_PERCENTAGE gives "0".
      if (cancelSetup == ECLTriState.YES && isNotServiceFee(serviceFeeOrSurchargeInfo))
      {
        this.ssl_partial_auth_indicator = "1";
      }
      else
      {
        this.ssl_partial_auth_indicator = "0";
      }

      // The signature override result is sent only for card tenders; other tenders leave it null.
      if (tender instanceof CardTender)
      {
        CardTender cardTender = (CardTender) tender;
        this.ssl_cvm_signature_override_result = CommerceUtils.getSignatureOptionName(cardTender.getSignatureOption());
      }
    }
  }

  /**
   * True for a null info object and for every type except the two service fee types, so a credit
   * surcharge counts as "not a service fee".
   */
  private boolean isNotServiceFee(ECLExtraChargeInfo serviceFeeOrSurchargeInfo)
  {
    if (serviceFeeOrSurchargeInfo != null && (serviceFeeOrSurchargeInfo.getType() == ECLExtraChargeType.SERVICE_FEE_PERCENTAGE || serviceFeeOrSurchargeInfo.getType() == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  @Override
  public Long getTransactionAmount()
  {
    return ssl_amount;
  }

  protected void setFirstName(String firstName)
  {
    // Passes through ensureMaxLength with a limit of 20 characters for the first name; the last
    // name uses 30.
    this.ssl_first_name = ensureMaxLength(firstName, 20);
  }

  protected void setLastName(String lastName)
  {
    this.ssl_last_name = ensureMaxLength(lastName, 30);
  }

  protected ECLCardEntryType getCardEntryType()
  {
    return cardEntryType;
  }

  protected void setCardEntryType(ECLCardEntryType cardEntryType)
  {
    // A null argument is ignored, so the previous entry type, at first UNSET, stays in place.
    if (cardEntryType != null)
    {
      this.cardEntryType = cardEntryType;
    }
  }

  /**
   * A tax with null money is skipped. If two taxes share a type, the later one in iteration order
   * overwrites the earlier, and types other than the three below are ignored.
   */
  private void setTaxAmounts(Collection<ECLTax> taxes)
  {
    if (taxes != null && taxes.isEmpty() == false)
    {
      for (ECLTax tax : taxes)
      {
        if (tax.getMoney() == null)
        {
          continue;
        }
        long taxAmount = tax.getMoney().getAmount();

        ECLTaxType taxType = tax.getType();
        if (taxType == ECLTaxType.SALE_GENERAL)
        {
          ssl_salestax = taxAmount;
        }
        else if (taxType == ECLTaxType.IVU_STATE)
        {
          ssl_ivu_state_tax = taxAmount;
        }
        else if (taxType == ECLTaxType.IVU_MUNICIPALITY)
        {
          ssl_ivu_municipality_tax = taxAmount;
        }
      }
      // Set to "1" whenever the collection is non-empty, even when every entry was skipped for
      // having null money. A null or empty collection leaves it untouched.
      ssl_bin_override = "1";
    }
  }

  private void setTerminalType()
  {
    ECLTerminalDeviceConfiguration deviceConfig = terminalConfiguration.getTerminalDeviceConfiguration();
    ECLTerminalDeviceType deviceType = deviceConfig.getDeviceType();

    // For an unknown device type, a non-Windows host sends the MPOS code, while on Windows the
    // terminal type is left as it was, null in these constructors. The early return also skips the
    // CAT indicator.
    if (!ECLTerminalDeviceType.isKnownValue(deviceType))
    {
      if (!runningOnWindows)
      {
        this.ssl_terminal_type = ECLTerminalDeviceType.MPOS.getCode();
      }
      return;
    }

    // The device type is known here, so it is sent as the terminal type
    this.ssl_terminal_type = deviceType.getCode();

    // The CAT indicator is sent only for the listed device types, and only when the configured
    // level is a known value. That value is converted to its E4 form before its code is taken.
    if (catIndicatorDeviceTypes.contains(deviceType))
    {
      ECLCatLevelIndicator catIndicator = deviceConfig.getCatLevelIndicator();
      if (ECLCatLevelIndicator.isKnownValue(catIndicator))
      {
        this.ssl_cat_indicator = ECLCatLevelIndicatorUtil.convertCatLevelIndicatorToE4(catIndicator).getCode();
      }
    }
  }

  private void resetDeferredAuthIndicator()
  {
    this.ssl_deferred_auth_indicator = "0";
  }

  @Override
  public void setWasOfflineTransaction(boolean wasOfflineTransaction)
  {
    // Reports the offline flag to the request as "1" or "0", replacing the "0" every constructor
    // starts with.
    this.ssl_deferred_auth_indicator = wasOfflineTransaction ? "1":"0";
  }

  /**
   * cardData must not be null. An unknown PIN capability or an unset acceptance device mode clears
   * the matching field to null instead of sending a placeholder code.
   */
  protected void updateFromCardData(ECLCardData cardData)
  {
    ECLCardReaderPinEntryCapability pinCapability = cardData.getPinEntryCapability();
    ssl_pin_entry_capability = ECLCardReaderPinEntryCapability.isKnownValue(pinCapability) ? pinCapability.getCode():null;

    ECLMposAcceptanceDeviceMode acceptanceDevice = cardData.getMposAcceptanceDevice();
    ssl_mpos_acceptance_device = ECLMposAcceptanceDeviceMode.isUnset(acceptanceDevice)?null:acceptanceDevice.getCode();
  }

  /**
   * Returns DCC only when a response exists and the parser has collected at least one dccoption
   * value; otherwise it returns NONE.
   */
  ConvergeIntermediateResponseType getIntermediateResponseType()
  {
    ConvergeIntermediateResponseType dccOptionResponseType = ConvergeIntermediateResponseType.NONE;
    if (response != null && response.dccoption.isEmpty() == false)
    {
      dccOptionResponseType = ConvergeIntermediateResponseType.DCC;
    }
    return dccOptionResponseType;
  }

  private void setDeviceAuditData(ECLCardReaderAttributes attributes)
  {
    //Just return; do not generate any data and send the request off to Converge
    if (attributes == null)
    {
      return;
    }

    // Each attribute becomes one item named after its ConvergeDeviceAuditFieldName. Null or empty
    // values are dropped by addAttributedField, so the list holds only attributes the reader
    // actually reported.
    ArrayList<ConvergeAttributedRequestField> auditData = new ArrayList<>();
    addAuditField(auditData, ConvergeDeviceAuditFieldName.FENTERIO_CONFIG_VERSON, attributes.getFenterioConfigVersion());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_SERIAL_NUMBER, attributes.getSerialNumber());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_NAME, attributes.getName());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_MODEL, attributes.getModel());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_MANUFACTURER, attributes.getManufacturer());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_MANUFACTURE_DATE, attributes.getManufactureDate());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_PAYMENT_APP_NAME, attributes.getPaymentAppName());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_PAYMENT_APP_VERSION, attributes.getPaymentAppVersion());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_OS_VERSION, attributes.getOsVersion());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_SDK_VERSION, attributes.getSdkVersion());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_SECURITY_MODULE_VERSION, attributes.getSecurityModuleVersion());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_MSR, attributes.getCountMsrSwipes());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_1, attributes.getCountBadTrack1Reads());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_2, attributes.getCountBadTrack2Reads());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_READS_BAD_TRACK_3, attributes.getCountBadTrack3Reads());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_SIGNATURES, attributes.getCountSignatures());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_COUNT_REBOOT, attributes.getCountReboots());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_EMV_SUPPORTED, attributes.isEmvCardReader());
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_EMV_ENABLED, attributes.isEmvCardReader());

    // Each entry mode becomes a nested DEVICE_ENTRY_MODE item under one
    // DEVICE_ENTRY_MODES_SUPPORTED item. With no entry modes, the nested list is empty and the
    // whole group is left out.
    ArrayList<ConvergeAttributedRequestField> supportedEntryModes = new ArrayList<>();

    for (ECLCardEntryType type : attributes.getEntryModes())
    {
      addAuditField(supportedEntryModes, ConvergeDeviceAuditFieldName.DEVICE_ENTRY_MODE, type.name());
    }
    addAuditField(auditData, ConvergeDeviceAuditFieldName.DEVICE_ENTRY_MODES_SUPPORTED, supportedEntryModes);

    ssl_device_audit_data = auditData;
  }

  private void addAuditField(ArrayList<ConvergeAttributedRequestField> auditData, ConvergeDeviceAuditFieldName fieldName, Object object)
  {
    // Every audit item uses the group ssl_device_audit_data_item and stores the enum constant's
    // name in its name attribute.
    addAttributedField(auditData, "ssl_device_audit_data_item", "name", fieldName.name(), object);
  }

  /**
   * Values kept: any Boolean or Number, including zero and false, and any non-empty String,
   * Collection or Map. For example, a serial number of "" is dropped, while a reboot count of 0 is
   * added.
   */
  private void addAttributedField(ArrayList<ConvergeAttributedRequestField> auditData, String groupName, String attributeName, String attributeValue, Object object)
  {
    //If the object is null, then don't send it to Converge
    if (object == null)
    {
      return;
    }

    //If the object is a String, then see if it is an empty string and if it is, don't send it to Converge
    boolean fieldIsEmptyValue = object instanceof String && ((String) object).isEmpty();
    //If the object is a Collection, then see if it is empty and if it is, don't send it to Converge
    fieldIsEmptyValue = fieldIsEmptyValue || (object instanceof Collection) && ((Collection) object).isEmpty();

    //If the object is a Map, then see if it is empty and if it is, don't send it to Converge
    fieldIsEmptyValue = fieldIsEmptyValue || (object instanceof Map) && ((Map) object).isEmpty();

    //If the field is empty, don't send it to Converge
    if (fieldIsEmptyValue == true)
    {
      return;
    }

    //At this point, the object is either a Boolean, Number, non-empty String, non-empty Collection or a non-empty Map so go ahead and process it based on the object type
    ConvergeAttributedRequestField field = new ConvergeAttributedRequestField(groupName, attributeName, attributeValue, object);
    auditData.add(field);
  }

  /**
   * True only between the start and finish hooks for a dccoption tag. While it is true,
   * setFieldInResponseIfExists diverts every value into the response's dccoption list.
   */
  private boolean readingDccOption;

  @Override
  protected void readyToProcessTag(String tagName)
  {
    // The tag name is compared without regard to case, so "DCCOPTION" and "dccOption" both switch
    // the flag.
    if (tagName.equalsIgnoreCase("dccoption"))
    {
      readingDccOption = true;
    }
  }

  @Override
  protected void finishedProcessingTag(String tagName)
  {
    if (tagName.equalsIgnoreCase("dccoption"))
    {
      readingDccOption = false;
    }
  }

  @Override
  protected void setFieldInResponseIfExists(ConvergeResponse obj, String fieldName, String fieldValue)
  {
    // While inside dccoption, the field name is ignored: each value is appended in arrival order,
    // and the superclass mapping is skipped for it.
    if (readingDccOption)
    {
      obj.dccoption.add(fieldValue);
      return;
    }

    super.setFieldInResponseIfExists(obj, fieldName, fieldValue);
  }

  public ECLTransactionOutcome getTransactionOutcome()
  {
    return transactionOutcome;
  }

  public String getApplicationCryptogram()
  {
    // Returns null at this level, as does getIssuerApplicationData below.
    return null;
  }

  public String getIssuerApplicationData()
  {
    return null;
  }

  /**
   * ssl_amount must be set, because it is unboxed directly. A surcharge takes precedence over a
   * service fee, so at most one of the two is added. For example, an amount of 1000, a surcharge
   * of 30 and a tip of 200 on SALE_CREDITCARD gives 1230; any other type gives 1030.
   */
  protected ECLMoney calculateTotalTransactionAmount()
  {
    ECLMoney totalAmount = new ECLMoney(currencyCode, ssl_amount.longValue());

    if (ssl_credit_surcharge_amount != null)
    {
      totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_credit_surcharge_amount.longValue()));
    }
    else if (ssl_service_fee_calculated_amount != null)
    {
      totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_service_fee_calculated_amount.longValue()));
    }

    // Tip is only added for sale transactions
    if ((transactionType == ConvergeTransactionType.SALE_CREDITCARD) || (transactionType == ConvergeTransactionType.SALE_CREDITCARD_FORCE))
    {
      if (ssl_tip_amount != null)
      {
        totalAmount = ECLMoneyUtil.add(totalAmount, new ECLMoney(currencyCode, ssl_tip_amount.longValue()));
      }
    }

    return totalAmount;
  }

  /**
   * Builds the base outcome that the card outcome builder extends later. The authorization mode is
   * fixed to ISSUER, and the transaction type comes from this request's ssl_transaction_type
   * rather than from the search result.
   */
  protected ECLTransactionOutcome createTransactionOutcomeBasedOnSearchResult(ECLTransactionSearchResult searchResult)
  {
    ECLTransactionOutcome.Builder builder = new ECLTransactionOutcome.Builder();

    builder.identifier(searchResult.getIdentifier())
        .authorizationResult(searchResult.getAuthorizationResult())
        .authorizationMode(ECLTransactionAuthorizationMode.ISSUER)
        .merchantTransactionReference(searchResult.getMerchantTransactionReference())
        .clientTransactionIdentifier(searchResult.getClientTransactionIdentifier())
        .note(searchResult.getTransactionDescription())
        .date(searchResult.getUtcDateTime())
        .tenderType(searchResult.getTenderType())
        .invoiceNumber(searchResult.getInvoiceNumber())
        .amountAuthorized(ECLMoneyUtil.subtract(searchResult.getAmountAuthorized(), searchResult.getTotalServiceFeeAmount()));

    builder.serviceFeeAmount(searchResult.getTotalServiceFeeAmount())
        .serviceFeeTransactionId(searchResult.getServiceFeeTransactionId())
        .serviceFeeTransactionApprovalCode(searchResult.getServiceFeeTransactionApprovalCode())
        .serviceFeeTransactionDate(searchResult.getServiceFeeTransactionDate())
        .clientTransactionIdentifier(searchResult.getClientTransactionIdentifier());

    builder.transactionType(ConvergeResponseMapper.toTransactionType(ssl_transaction_type));

    ECLMoney surchargeAmount = searchResult.getTotalSurchargeAmount();
    // The surcharge is set only when the search result reports one; otherwise the builder's
    // default stays.
    if (surchargeAmount != null)
    {
      builder.surchargeAmount(surchargeAmount.getAmount(), surchargeAmount);
    }

    return builder.build();
  }

  /**
   * baseOutcome should be the result of createTransactionOutcomeBasedOnSearchResult. Its
   * authorization result drives the response code, and buildBasedOn layers the card fields onto
   * it.
   */
  protected ECLCardTransactionOutcome createCardTransactionOutcomeBasedOnSearchResult(ECLTransactionSearchResult searchResult, ECLTransactionOutcome baseOutcome)
  {
    ECLCardTransactionOutcome.Builder cardBuilder =
        new ECLCardTransactionOutcome.Builder().state(searchResult.getState())
            .authCode(searchResult.getAuthCode())
            .responseCode(ConvergeResponseMapper.toResponseCode(null, baseOutcome.getAuthorizationResult()))
            .maskPan(searchResult.getMaskedCardNumber())
            .cardScheme(searchResult.getCardScheme())
            .cardHoldersFirstName(searchResult.getCardHoldersFirstName())
            .cardHoldersLastName(searchResult.getCardHoldersLastName());

    cardBuilder.keyUpdateNeeded(false);

    // The requested amount is recomputed from this request's own fields, not taken from the search
    // result, so it reflects the surcharge or fee and any sale tip.
    cardBuilder.amountRequested(calculateTotalTransactionAmount());

    // Fallback is true only when the entry mode sent equals the EMV chip MSR fallback code; a null
    // entry mode gives false.
    boolean fallback = ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK.getCode().equals(ssl_entry_mode);
    cardBuilder.isFallback(fallback);

    cardBuilder.cardEntryType(cardEntryType);
    cardBuilder.cardType(searchResult.getCardType());
    cardBuilder.balanceDue(searchResult.getBalanceDue());
    cardBuilder.transactionLanguage(searchResult.getTransactionLanguage());
    cardBuilder.avsResponse(searchResult.getAVSResponse());
    cardBuilder.avsResponseCode(ConvergeResponseMapper.toAvsResponseCode(searchResult.getAVSResponse()));
    cardBuilder.octRefNumber(searchResult.getOctRefNumber());
    cardBuilder.transactionLaneNumber(searchResult.getTransactionLaneNumber());
    cardBuilder.originalAuthorizationResponseData(searchResult.getOriginalAuthorizationResponseData());
    cardBuilder.ps2000Data(searchResult.getPs2000Data());
    cardBuilder.dccAmount(searchResult.getDccAmount());
    cardBuilder.dccConversionRate(searchResult.getDccConversionRate());
    cardBuilder.dccMarkupPercent(searchResult.getDccMarkupPercent());
    cardBuilder.dccRateProvider(searchResult.getDccRateProvider());

    return cardBuilder.buildBasedOn(baseOutcome);
  }


  /**
   * These three tax fields are filled only by setTaxAmounts, from the SALE_GENERAL, IVU_STATE and
   * IVU_MUNICIPALITY entries respectively.
   */
  public Long ssl_salestax;
  public Long ssl_ivu_state_tax;
  public Long ssl_ivu_municipality_tax;
  /**
   * Total from CommerceUtils, or null in the constructor that clears it. getTransactionAmount
   * returns it unchanged.
   */
  public Long ssl_amount;
  protected Long ssl_tip_amount;
  public String ssl_first_name;
  public String ssl_last_name;
  public String ssl_avs_address;
  public String ssl_city;
  public String ssl_state;
  public String ssl_avs_zip;
  public String ssl_country;
  public String ssl_email;
  public String ssl_description;
  public String ssl_invoice_number;
  /**
   * "1" or "0", chosen in the tender constructor from cancelSetup and the extra charge type; null
   * when no tender was given.
   */
  public String ssl_partial_auth_indicator;
  public String ssl_bin_override;
  public String ssl_pos_mode;
  public String ssl_entry_mode;
  public String ssl_emv_entry_type;
  public String ssl_pin_entry_capability;
  public String ssl_transaction_language;
  public String ssl_terminal_type;
  public String ssl_cat_indicator;
  public String ssl_mpos_acceptance_device;
  public String ssl_lane_number;
  /**
   * Null when no reader attributes were given. Otherwise it holds one attributed item per
   * non-empty attribute, plus the nested entry mode group.
   */
  public List<ConvergeAttributedRequestField> ssl_device_audit_data;
  public String ssl_oar_data;
  public String ssl_ps2000_data;
  public Long ssl_credit_surcharge_amount;
  /**
   * Carries a RequestFieldName annotation with the name bypass_credit_surcharge, which differs
   * from the field's own name.
   */
  @RequestFieldName(name = "bypass_credit_surcharge")
  public String ssl_bypass_credit_surcharge;
  public String ssl_cvm_signature_override_result;
  /**
   * "0" from every constructor, later "1" or "0" from setWasOfflineTransaction.
   */
  public String ssl_deferred_auth_indicator;
  public Long ssl_service_fee_calculated_amount;
  /**
   * "1" only when a service fee amount was set; a credit surcharge leaves it null.
   */
  public String ssl_service_fee_agree;
  public String ssl_dcc_token;
  public Long ssl_otc_amount;
  public Long ssl_prescription_amount;
  public Long ssl_clinic_other_amount;
  public Long ssl_dental_amount;
  public Long ssl_vision_amount;
  public Long ssl_transit_amount;

  /**
   * Holds only the first six and last four digits of a card number; toString shows just the last
   * four.
   */
  protected static class CardNumberInfo
  {
    public final String first6Digits;
    public final String last4Digits;

    /**
     * Represent the card number with only the first 6 and last 4 digits.
     * @param first6Digits The first 6 digits of the card.
     * @param last4Digits The last 4 digits of the card.
     */
    public CardNumberInfo(String first6Digits, String last4Digits)
    {
      this.first6Digits = first6Digits;
      this.last4Digits = last4Digits;
    }

    @Override
    public String toString()
    {
      // The first six digits are left out of the text. For example, a last4Digits of "1234" prints
      // as "******1234".
      return "******" + last4Digits;
    }
  }
}
