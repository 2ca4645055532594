package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unified gateway request for an EMV sale transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnifiedGatewayEmvSaleTransactionRequest
    extends SaleTransactionRequestBase<EmvRequestData, UnifiedGatewayEmvSaleTransactionResponse, ECLEmvCardTransactionOutcome> {
  private static final Logger slf4jlogger = LoggerFactory.getLogger(UnifiedGatewayEmvSaleTransactionRequest.class);
  private static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, UnifiedGatewayEmvSaleTransactionRequest.class.getName());

  /**
   * Kept out of the JSON body and used only by generateOutcome. It is set only by the
   * package-private constructor for an EMV card tender; otherwise it stays null.
   */
  @JsonIgnore
  private ECLEmvCardData emvCardData;

  public UnifiedGatewayEmvSaleTransactionRequest(
      MoneyAmount totalAmount,
      MoneyAmount baseAmount,
      PaymentCardInfo card,
      EmvRequestData deviceInteraction) {
    // The caller supplies card and device interaction directly here, so no device or sensitive
    // data source is passed to the base class.
    super(null, null, UnifiedGatewayEmvSaleTransactionResponse.class, totalAmount, baseAmount, logger);
    this.card = card;
    this.deviceInteraction = deviceInteraction;
  }

  UnifiedGatewayEmvSaleTransactionRequest(
      ECCSensitiveDataInterface device,
      ECCSensitiveDataInterface sensitiveData,
      CurrencyTransaction transaction,
      Tender tender,
      ECLCardReaderAttributes attributes) {

    super(device, sensitiveData, UnifiedGatewayEmvSaleTransactionResponse.class, transaction, tender,
        logger, attributes);

    // Only a card tender that has EMV data sets card, device interaction and signature. Any other
    // tender leaves them as the base constructor set them. The instanceof check also guards the
    // cast below.
    if (tender != null && tender.hasEmvData() && tender instanceof CardTender) {
      CardTender cardTender = (CardTender) tender;
      this.emvCardData = cardTender.getEmvCardData();
      // Resolved once so that the device interaction and the signature decision use the same CVM.
      UnifiedGatewayEnumCardholderVerificationMethod cvm = GatewayConverters.getCardholderVerificationMethod(emvCardData);
      createCardObjectFromEmvData(transaction, cardTender);
      this.deviceInteraction = createUnifiedGatewayEmvTransactionDeviceInteractionObject(emvCardData,
          attributes,
          cvm);

      // The signature expectation is set only when one is needed; otherwise it is not touched
      // here.
      if (isSignatureNeeded(cardTender.getSignatureOption(), cvm)) {
        this.signature = new ProcessingFlags().setExpected(true);
      }
    }
  }

  /**
   * Determine whether a signature is required based on the signature option and the cvm used.
   *
   * @param signatureOption the signature requirement as defined by the platform
   * @param cvm             the cvm used in the transaction
   * @return true if the cvm is a signature and the signature option is ENABLED_ALL or OPTIONAL
   */
  @NotNull
  protected static boolean isSignatureNeeded(ECLSignatureOption signatureOption,
                                             UnifiedGatewayEnumCardholderVerificationMethod cvm) {
    // Does the transaction want a signature? And does the card want a signature?
    return cvm == UnifiedGatewayEnumCardholderVerificationMethod.SIGNATURE
        && (signatureOption == ECLSignatureOption.ENABLED_ALL
        || signatureOption == ECLSignatureOption.OPTIONAL);
  }

  @Override
  @JsonIgnore
  public ECLCurrencyCode getCurrencyCode() {
    // A null total gives a null currency instead of throwing.
    return total != null ? total.getCurrencyCode() : null;
  }

  @Override
  @JsonIgnore
  Long getTransactionAmount() {
    return total != null ? total.getAmountInMinorUnit() : null;
  }

  /**
   * Generate the ECLEmvCardTransactionOutcome for this transaction from the server response.
   */
  @Override
  protected void generateOutcome() {
    // emvCardData is passed as is, so it may be null when this request came from the public
    // constructor.
    EmvRequestData emvTransactionDeviceInteraction = transactionResponse.getDeviceInteraction();
    ECLCardTransactionOutcome baseOutcome = generateEClCardTransactionOutcome(this.total);
    transactionOutcome = generateEClEmvCardTransactionOutcome(
        baseOutcome,
        emvTransactionDeviceInteraction,
        this.emvCardData);
  }

}
