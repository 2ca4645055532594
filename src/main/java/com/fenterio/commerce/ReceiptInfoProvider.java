package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public interface ReceiptInfoProvider
{
	/**
	 * Returns the receipt requestor
	 *
	 * @return ECLReceiptRequestor receiptRequestor
	 */
	ECLReceiptRequestor getReceiptRequestor();

	/**
	 * Returns true if the transaction is scheduled to be settled
	 * 
	 * @return boolean scheduledForSettlement
	 */
	boolean isScheduledForSettlement();

	/**
	 * If true indicates the transaction was forced to process (store and forward)
	 * 
	 * @return boolean forced
	 */
	boolean isForced();

	/**
	 * Returns the currency code in which the transaction is being processed
	 * 
	 * @return CurrencyCode currencyCode
	 */
	ECLCurrencyCode getCurrencyCode();

	/**
	 * Whether the transaction was tendered by card. getCardEntryType is documented as meaningful
	 * only for card tender. The card scheme, card type, masked PAN and ICC getters likewise
	 * describe a card, so receipt code should check this flag, or getTenderType, before printing
	 * them for other tenders.
	 */
	boolean isCardTransaction();

	/**
	 * Returns the transaction's type
	 * 
	 * @return TransactionType transactionType
	 */
	ECLTransactionType getTransactionType();

	/**
	 * Returns the card tender "scheme" or brand
	 * 
	 * @return CardTenderScheme cardScheme
	 */
	ECLCardTenderScheme getCardScheme();

	/**
	 * Returns the card type
	 * 
	 * @return CardType cardType
	 */
	ECLCardType getCardType();

	/**
	 * Returns the authorization response code indicating the result of the
	 * authorization attempt
	 * 
	 * @return String authorizationResponseCode
	 */
	String getAuthorizationResponseCode();

	/**
	 * Returns the transaction identifier
	 * 
	 * @return String transactionIdentifier
	 */
	String getTransactionIdentifier();

	/**
	 * Returns the client transaction identifier
	 * 
	 * @return String clientTransactionIdentifier
	 */
	String getClientTransactionIdentifier();

	/**
	 * Returns the refund transaction identifier
	 * 
	 * @return String refundTransactionIdentifier
	 */
	String getRefundTransactionIdentifier();

	/**
	 * Returns the date associated with the transaction
	 * 
	 * @return Date transactionDate
	 */
	Date getTransactionDate();

	/**
	 * Returns the authorization mode
	 * 
	 * @return String authorizationMode
	 */
	String getAuthorizationMode();

	/**
	 * Returns the ECLTransactionAuthorizationResult of the receipt information
	 * 
	 * @return TransactionAuthorizationResult transactionAuthorizationResult
	 */
	ECLTransactionAuthorizationResult getTransactionAuthorizationResult();

	/**
	 * Returns the signature data associated with the transaction if available
	 * 
	 * @return ECLSignatureData digitalSignatureData
	 */
	ECLSignatureData getDigitalSignature();
	
	/**
	 * Returns the signature option for the receipt
	 * 
	 * @return ECLSignatureOption signatureOption
	 */
	ECLSignatureOption getSignatureOption();
	
	/**
	 * Returns whether signature was enabled, or disabled for this transaction.
	 *
	 * @return boolean signatureEnabled
	 */
	boolean isSignatureEnabled();

	/**
	 * Indicates if the transaction was processed offline (store and forward)
	 * 
	 * @return boolean transactionOffline
	 */
	boolean isTransactionOffline();

	/**
	 * Returns the auth code of the transaction
	 * 
	 * @return String authCode
	 */
	String getAuthCode();

	/**
	 * If the tender type is card then this indicates the card entry source
	 * 
	 * @return CardEntryType cardEntryType
	 */
	ECLCardEntryType getCardEntryType();

	/**
	 * Returns a mask version of the PAN (Primary Account Number, card number)
	 * 
	 * @return String
	 */
	String getMaskedPAN();

	/**
	 * Returns the type of tender the receipt represents
	 * 
	 * @return TenderType tenderType
	 */
	ECLTenderType getTenderType();

	/**
	 * Returns the discount amount in a transaction (if applicable)
	 * 
	 * @return Money discount
	 */
	ECLMoney getDiscount();

	/**
	 * Returns the surcharge amount for a transaction (if any)
	 * 
	 * @return Money surchargeAmount
	 */
	ECLMoney getSurchargeAmount();

	/**
	 * Returns the service fee amount for a transaction (if any)
	 * 
	 * @return Money serviceFeeAmount
	 */
	ECLMoney getServiceFeeAmount();

	/**
	 * The total amount of money tendered
	 * 
	 * @return Money totalTendered
	 */
	ECLMoney getTotalTendered();

	/**
	 * Returns the invoice line item list
	 * 
	 * @return ItemizableInterface invoiceItemList
	 */
	ECLItemizableInterface getItemizedList();

	/**
	 * Returns the address
	 * 
	 * @return String address
	 */
	String getAddress();

	/**
	 * Returns the contact phone number
	 * 
	 * @return String contactPhone
	 */
	String getContactPhone();

	/**
	 * Returns the amount tendered from the transaction
	 * 
	 * @return Money amountTendered
	 */
	ECLMoney getAmountTendered();

	/**
	 * Returns the amount authorized
	 * 
	 * @return Money amountAuthorized
	 */
	ECLMoney getAmountAuthorized();

	/**
	 * Returns the account balance
	 * 
	 * @return Money accountBalance
	 */
	ECLMoney getAccountBalance();

	/**
	 * Get the gratuity amount for a transaction if available
	 * 
	 * @return Money gratuity
	 */
	ECLMoney getGratuity();

	/**
	 * Tax amount
	 * 
	 * @return Money taxAmount
	 */
	ECLMoney getTaxAmount();

	/**
	 * Sub total amount
	 * 
	 * @return Money subtotal
	 */
	ECLMoney getSubtotal();

	/**
	 * If available these represent the balance due on the transaction
	 * 
	 * @return Money balanceDue
	 */
	ECLMoney getBalanceDue();

	/**
	 * The total amount of the transaction
	 * 
	 * @return Money total
	 */
	ECLMoney getTotal();

	/**
	 * The net amount of the transaction
	 * 
	 * @return Money net
	 */
	ECLMoney getNet();

	/**
	 * Additional clinic amount in a transaction (if applicable)
	 * 
	 * @return Money clinicAmount
	 */
	ECLMoney getClinicAmount();

	/**
	 * Vision amount in a transaction (if applicable)
	 * 
	 * @return Money visionAmount
	 */
	ECLMoney getVisionAmount();

	/**
	 * Transit amount in a transaction (if applicable)
	 * 
	 * @return Money transitAmount
	 */
	ECLMoney getTransitAmount();

	/**
	 * Over the counter amount in a transaction (if applicable)
	 * 
	 * @return Money overTheCounterAmount
	 */
	ECLMoney getOverTheCounterAmount();

	/**
	 * Prescription amount in a transaction (if applicable)
	 * 
	 * @return Money prescriptionAmount
	 */
	ECLMoney getPrescriptionAmount();

	/**
	 * Returns the tax amounts associated with the transaction (can be
	 * zero or more amounts)
	 * 
	 * @return Collection<ECLTax> taxes
	 */
	Collection<ECLTax> getTaxes();

	/**
	 * Returns the locale to be used during the transaction (if available)
	 * 
	 * @return Locale locale
	 */
	Locale getLocale();

	/**
	 * Whether the amount given is considered inclusive of all tax or not.
	 * 
	 * @return boolean taxInclusive
	 */
	boolean isTaxInclusive();

	/**
	 * The dental amount in a transaction (if applicable)
	 * 
	 * @return Money dentalAmount
	 */
	ECLMoney getDentalAmount();

	/**
	 * Any custom message to print within the receipt
	 * 
	 * @return String customMessage
	 */
	String getCustomMessage();

	/**
	 * ICC Application identifier if card supports emv
	 * 
	 * @return String iccApplicationId
	 */
	String getIccApplicationId();

	/**
	 * ICC Application Name if card supports emv types
	 * 
	 * @return String iccAppName
	 */
	String getIccAppName();

	/**
	 * ICC transaction mode if card supports emv types.
	 * 
	 * @return TransactionMode iccMode
	 */
	ECLTransactionMode getIccMode();

	/**
	 * ICC TSI if card supports emv types. This contains a string with the RAW
	 * Transaction Status Information (TSI) value
	 * 
	 * @return String iccTransactionStatusInfo
	 */
	String getIccTransactionStatusInfo();

	/**
	 * ICC Terminal Verification Result (RAW TVR) if card supports emv types.
	 * 
	 * @return String iccTerminalVerificationResult
	 */
	String getIccTerminalVerificationResult();
	
	/**
	 * ICC Cardholder Verification Method Result if card supports emv types.
	 *
	 * @return ECLCardholderVerificationMethod iccCardholderVerificationMethodResult
	 */
	ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult();

	/**
	 * ICC Card Type if card supports emv types (Credit, Debit, etc).
	 * 
	 * @return String iccCardType
	 */
	String getIccCardType();

	/**
	 * ICC PAN Sequence Number if card supports emv types
	 * 
	 * @return String iccPanSequenceNumber
	 */
	String getIccPanSequenceNumber();

	/**
	 * Returns the ApplicationCryptogram value
	 * 
	 * @return String
	 */
	String getApplicationCryptogram();

	/**
	 * Returns the ApplicationTransactionCounter value
	 *
	 * @return String
	 */
	String getApplicationTransactionCounter();

	/**
	 * Returns the IssuerApplicationData value
	 * 
	 * @return String
	 */
	String getIssuerApplicationData();

	/**
	 * Returns the DCC rate provider
	 * 
	 * @return String dccRateProvider
	 */
	String getDccRateProvider();

	/**
	 * Get the dccConversionMarkup. 
	 * 
	 * @return BigDecimal
	 */
	BigDecimal getDccConversionMarkup();

	/**
	 * Get the dccConversionRate. 
	 * 
	 * @return BigDecimal
	 */
	BigDecimal getDccConversionRate();

	/**
	 * Returns the DCC Amount
	 * 
	 * @return ECLDccAmount dccAmount
	 */
	ECLDccAmount getDccAmount();

	/**
	 * Returns the OCT reference number
	 * 
	 * @return String
	 */
	String getOctRefNumber();

	/**
	 * Returns the first name of the cardholder
	 * 
	 * @return String
	 */
	String getCardHoldersFirstName();

	/**
	 * Returns the last name of the cardholder
	 * 
	 * @return String
	 */
	String getCardHoldersLastName();

	/**
	 * Returns the transaction's account type
	 * 
	 * @return AccountType type
	 */
	ECLAccountType getDebitAccountType();

	/**
	 * Returns the account information
	 * 
	 * @return ECLAccountInformation
	 */
	ECLAccountInformation getAccountInformation();

	/**
	 * City and State information
	 * 
	 * @return String
	 */
	String getCityAndStateInfo();
	
	/**
	 * Returns the signature action requested on the card reader
	 * 
	 * @return ECLSignatureRequestReason
	 */
	ECLSignatureRequestReason getSignatureActionOnCardReader();

	/**
	 * Used to access the total amount of settled transactions
	 * 
	 * @return Money
	 */
	ECLMoney getSettleTransactionAmount();

	/**
	 * Used to access the number of settled transactions
	 * 
	 * @return String
	 */
	String getSettleTransactionCount();

	/**
	 * Used to access the total amount of settled gift card transactions
	 * 
	 * @return Money
	 */
	ECLMoney getSettleGiftCardAmount();

	/**
	 * Used to access the number of settled gift card transactions
	 * 
	 * @return String
	 */
	String getSettleGiftCardCount();

}
