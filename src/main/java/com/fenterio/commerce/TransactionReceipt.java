/*
 * Builds receipt data by reading three references fixed at construction: the transaction request,
 * the tender that paid it, and the outcome returned from authorization. Most getters test the
 * runtime subtype of one of these (card, EMV or settle outcome; currency, refund, void, pre-auth
 * completion, money-transfer or balance-inquiry transaction; cash or card tender). They return
 * that subtype's value, or a fallback: null, an UNKNOWN enum, DISABLED, or the shared zero amount.
 * Amounts are layered: getAmountTendered and getTotal fall back to getTotalTendered, getNet falls
 * back to getTotal, and isSignatureEnabled passes getTotal to a final EMV check. No method here
 * reassigns the three references.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/*
 * Receipt information derived from a transaction, its tender and its outcome.
 */
public class TransactionReceipt extends BaseReceipt implements ReceiptInfoProvider {
	/**
	 * Zero amount with UNKNOWN currency, one instance shared by every receipt, returned by
	 * getSubtotal, getTotalTendered and getDiscount when no type-specific amount applies.
	 */
	private static ECLMoney zeroAmount = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
	/**
	 * Read for the cash amount handed over, card signature data, voice-referral flags and the
	 * tender type.
	 */
	private ECLTenderInterface tender;
	/**
	 * Protected, like outcome, so subclasses can read the same request and result.
	 */
	protected ECLTransactionInterface transaction;
	protected ECLTransactionOutcome outcome;

	/**
	 * Stores the references as given without null checks; getters such as
	 * getTransactionIdentifier, getTransactionType and getTenderType dereference them directly, so
	 * callers of those need non-null arguments.
	 */
	TransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
		this.tender = tender;
		this.transaction = transaction;
		this.outcome = outcome;
	}
	
	// Basic information
	@Override
	public ECLReceiptType getType() {
		return ECLReceiptType.TRANSACTION;
	}

	public ECLTransactionInterface getTransaction() {
		return transaction;
	}
	
	@Override
	public ECLMoney getAmountAuthorized(){
		// Only card outcomes report an authorized amount here, although getTotal reads the
		// authorized amount from any outcome type.
		if(!(outcome instanceof ECLCardTransactionOutcome)) {
			return null;
		} else {
			return outcome.getAmountAuthorized();
		}
	}
	
	@Override
	public ECLMoney getAmountTendered() {
		// Only a cash tender records a separate amount handed over; every other tender reports the
		// computed total tendered.
		if(!(tender instanceof ECLCashTenderInterface)) {
			return getTotalTendered();
		} else {		
			return ((ECLCashTenderInterface) tender).getAmountTendered();
		}
	}

	@Override
	public ECLCommerceError validate() {
		// Receipt support is decided by the transaction itself, and its error result is passed
		// back unchanged.
		return transaction.checkReceiptSupport();
	}

	@Override
	public String getRefundTransactionIdentifier() {
		// Only a linked refund knows the identifier of the transaction it refunds; unlinked
		// refunds and every other type give null.
		if(! (transaction instanceof LinkedRefundTransaction) ) {
			return null;
		} else {
			return ((LinkedRefundTransaction) transaction).getOriginalTransactionIdentifier();
		}
		
	}

	@Override
	public String getTransactionIdentifier() {
		return outcome.getIdentifier();
	}

	@Override
	public String getClientTransactionIdentifier() {
		return outcome.getClientTransactionIdentifier();
	}

	@Override
	public ECLItemizableInterface getItemizedList() {
		// When the transaction is itemizable, the transaction object itself serves as the item
		// list.
		if(!(transaction instanceof ECLItemizableInterface)) {
			return null;
		} else {
			return (ECLItemizableInterface)transaction;
		}
	}

	@Override
	public Date getTransactionDate() {
		return outcome.getDateTime();
	}

	@Override
	public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
		return outcome.getAuthorizationResult();
	}

	@Override
	public ECLTransactionType getTransactionType() {
		return transaction.getType();
	}

	@Override
	public String getMaskedPAN() {
		if(!(outcome instanceof ECLCardTransactionOutcome)) {
			return null;
		} else {		
			// The masked PAN from the card outcome is reformatted by the inherited
			// generateMaskPanForReceipt before it is returned.
			return generateMaskPanForReceipt(((ECLCardTransactionOutcome) outcome).getMaskPan());
		}
	}

	@Override
	public ECLCardTenderScheme getCardScheme() {
		if(!(outcome instanceof ECLCardTransactionOutcome)) {
			return null;
		} else {		
			return ((ECLCardTransactionOutcome)outcome).getCardScheme();
		}
	}

	@Override
	public String getAuthCode() {
		if(!(outcome instanceof ECLCardTransactionOutcome)) {
			return null;
		} else {		
			return ((ECLCardTransactionOutcome)outcome).getAuthCode();
		}
	}

	@Override
	public ECLMoney getSubtotal() {
		// if it's tax inclusive, the subtotal excludes the tax
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			// For tax-inclusive transactions the stored subtotal still contains the tax, so a
			// subtotal of 10.00 with tax 0.80 prints as 9.20.
			if(eclcti.getIsTaxInclusive())
				return ECLMoneyUtil.subtract(eclcti.getSubtotal(), eclcti.getTax());
			return eclcti.getSubtotal();
		} else if(transaction instanceof PreAuthCompletionTransaction) {
			// A pre-auth completion uses its completion amount as the subtotal, with no deduction.
			return ((PreAuthCompletionTransaction)transaction).getAmount();
		}
		// otherwise derive it from the authorized amount minus surcharge, service fee and gratuity
		if(outcome != null) {
			// Worked case: authorized 12.00, surcharge 0.50, service fee 0.25 and gratuity 1.25
			// give a subtotal of 10.00.
			return ECLMoneyUtil.subtract(outcome.getAmountAuthorized(), outcome.getSurchargeAmount(), outcome.getServiceFeeAmount(), outcome.getGratuity());
		}
		// Reached only for non-currency, non-completion transactions with no outcome.
		return zeroAmount;
	}

	@Override
	public ECLMoney getTotal() {	
		// the requested amount (partial approvals) or the authorized amount take precedence; otherwise fall back to the tendered total
		if(outcome != null) {
			
			// For a partial approval the receipt shows the amount asked for: requested 50.00 and
			// authorized 30.00 give a total of 50.00; a null requested amount falls through to the
			// authorized amount.
			if(outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED && outcome instanceof ECLCardTransactionOutcome) {
				if(((ECLCardTransactionOutcome)outcome).getAmountRequested() != null) {
					return ((ECLCardTransactionOutcome)outcome).getAmountRequested();
				}	
			}
			if(outcome.getAmountAuthorized() != null) {
				return outcome.getAmountAuthorized();
			} 
		}
		// Reached when there is no outcome or the outcome carries no authorized amount.
		return getTotalTendered();
	}

	@Override
	public ECLMoney getTotalTendered() {
		// a currency transaction is its total plus any extra charge;
		// refunds, voids, pre-auth completions and money transfers report their own amount
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			
			ECLMoney money = eclcti.getTotal();
			// An extra charge is added on top of the transaction total, so a total of 20.00 with
			// an extra charge of 1.00 gives 21.00.
			if(eclcti.getExtraChargeInfo() != null){
				return ECLMoneyUtil.add(money, eclcti.getExtraChargeInfo().getAmount()); 
			}
			return money;
		} else if(transaction instanceof RefundTransaction) {
			return ((RefundTransaction) transaction).getAmount();
		}else if(transaction instanceof VoidTransaction) {
			return ((VoidTransaction) transaction).getAmount();		
		} else if(transaction instanceof PreAuthCompletionTransaction){
			return ((PreAuthCompletionTransaction) transaction).getAmount();
		}else if(transaction instanceof OctMoneyTransferTransaction){
			return ((OctMoneyTransferTransaction) transaction).getAmount();
		} else if(transaction instanceof ECLBalanceInquiryTransactionInterface) {
			// A balance inquiry has no payment amount, so the account balance stands in; this is
			// null unless the outcome is a card outcome.
			return getAccountBalance();
		} else {
			// Any other transaction type reports the shared zero amount, not null.
			return zeroAmount;
		}	
	}
	
	@Override
	public ECLMoney getDiscount() {
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			return eclcti.getDiscount();
		}
		return zeroAmount;
	}

	@Override
	public ECLMoney getGratuity() {
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			// Gives null rather than zero when no gratuity amount was specified on the
			// transaction.
			if(eclcti.isGratuityAmountSpecified()) {
				return eclcti.getTotalGratuity();
			} else {
				return null;
			}
		} else if( transaction instanceof ECLTipAdjustTransactionInterface) {
			// A tip adjustment carries its gratuity on the outcome, not on the transaction.
			return outcome.getGratuity();
		}
		return null;
	}

	@Override
	public Collection<ECLTax> getTaxes() {
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			return eclcti.getTaxes();
		}
		
		// An empty collection instead of null, so getTaxAmount still totals a collection for
		// non-currency transactions.
		return Collections.emptySet();
	}

	@Override
	public ECLMoney getTaxAmount() {	
		// Totals whatever getTaxes returns, so the tax amount follows the same
		// currency-transaction rule.
		return ECLMoneyUtil.getTaxesTotal(getTaxes());
	}

	@Override
	public ECLMoney getSurchargeAmount() {
		if(outcome!= null){
			return outcome.getSurchargeAmount();
		}
		return null;		
	}

	@Override
	public ECLMoney getBalanceDue() {
		if(!(outcome instanceof ECLCardTransactionOutcome)) {
			return null;
		} else {
			// Balance due exists only on card outcomes; null otherwise.
			return ((ECLCardTransactionOutcome)outcome).getBalanceDue();
		}
	}
	
	@Override
	public ECLMoney getAccountBalance() {
		if(outcome instanceof ECLCardTransactionOutcome) {
			return ((ECLCardTransactionOutcome) outcome).getAccountBalance();
		}
		return null;
	}

	@Override
	public boolean isScheduledForSettlement() {
		// Settlement fields come only from settle outcomes; any other outcome reports not
		// scheduled, and the getters below give null.
		if(outcome instanceof ECLSettleTransactionOutcome) {
			return ((ECLSettleTransactionOutcome)outcome).isScheduledForSettlement();			
		}
		return false;
	}
	
	@Override
	public String getSettleTransactionCount() {
		if(outcome instanceof ECLSettleTransactionOutcome) {
			// Counts are passed through as strings, not parsed.
			return ((ECLSettleTransactionOutcome)outcome).getSettleTransactionCount();			
		}
		return null;
	}
	
	@Override
	public ECLMoney getSettleTransactionAmount() {
		if(outcome instanceof ECLSettleTransactionOutcome) {
			return ((ECLSettleTransactionOutcome)outcome).getSettleTransactionAmount();			
		}
		return null;
	}
	
	@Override
	public String getSettleGiftCardCount() {
		if(outcome instanceof ECLSettleTransactionOutcome) {
			return ((ECLSettleTransactionOutcome)outcome).getSettleGiftCardCount();			
		}
		return null;
	}
	
	@Override
	public ECLMoney getSettleGiftCardAmount() {
		if(outcome instanceof ECLSettleTransactionOutcome) {
			return ((ECLSettleTransactionOutcome)outcome).getSettleGiftCardAmount();			
		}
		return null;
	}

	@Override
	public boolean isForced() {
		// Forced only for a card tender whose voice referral was both answered and approved;
		// either flag false gives false.
		return tender instanceof CardTender && ((CardTender)tender).isVoiceReferralAnswerProvided() && ((CardTender)tender).isVoiceReferralApproval();
	}

	@Override
	public boolean isTaxInclusive() {
		if(transaction instanceof ECLCurrencyTransactionInterface) {
			return ((ECLCurrencyTransactionInterface)transaction).getIsTaxInclusive();				
		} else {		
			return false;
		}
	}

	@Override
	public ECLMoney getNet() {
		// The casts hold because isTaxInclusive returns true only for currency transactions; e.g.
		// 25.00 without gratuity and 2.00 tax give a net of 23.00.
		if(isTaxInclusive()) {
			return ECLMoneyUtil.subtract(((ECLCurrencyTransactionInterface) transaction).getTotalWithoutGratuity(), ((ECLCurrencyTransactionInterface) transaction).getTax());
		} else {
			// When not tax inclusive, net equals the total, including any partial-approval or
			// authorized amount chosen there.
			return getTotal();
		}
	}
	
	@Override
	public boolean isCardTransaction() {
		return (this.outcome instanceof ECLCardTransactionOutcome);
	}
	
	@Override
	public boolean isTransactionOffline() {
		ECLTransactionAuthorizationResult autResult = outcome.getAuthorizationResult();
		// Only the APPROVED_OFFLINE result counts; a null result gives false.
		return (autResult!=null && autResult == ECLTransactionAuthorizationResult.APPROVED_OFFLINE);
	}

	@Override
	public ECLTenderType getTenderType() {
		return tender.getType();
	}

	@Override
	public ECLCardType getCardType() {
		if(outcome instanceof ECLCardTransactionOutcome){
			return ((ECLCardTransactionOutcome)outcome).getCardType();
		}
		// Non-card outcomes give UNKNOWN instead of null, as does getCardEntryType.
		return ECLCardType.UNKNOWN;
	}

	@Override
	public ECLCardEntryType getCardEntryType() {
		if(outcome instanceof ECLCardTransactionOutcome){
			return ((ECLCardTransactionOutcome)outcome).getCardEntryType();
		}
		return ECLCardEntryType.UNKNOWN;
	}

	@Override
	public String getIccCardType() {
		// The ICC fields below come only from the EMV outcome subtype; a plain card outcome gives
		// null.
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccCardType();
		}
		return null;
	}

	@Override
	public String getIccAppName() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccAppName();
		}
		return null;
	}

	@Override
	public ECLTransactionMode getIccMode() {
		// Unlike the other ICC getters, the mode is read from any card outcome, EMV or not.
		if (outcome instanceof ECLCardTransactionOutcome) {
			return ((ECLCardTransactionOutcome) outcome).getIccMode();
		}
		return null;
	}
	
	@Override
	public String getIccApplicationId() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccAid();
		}
		return null;
	}

	@Override
	public String getIccTerminalVerificationResult() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccTvr();
		}
		return null;
	}

	@Override
	public String getIccTransactionStatusInfo() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccTsi();
		}
		return null;
	}

	@Override
	public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccCvmr();
		}
		return null;
	}

	@Override
	public String getIccPanSequenceNumber() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccCsn();
		}
		return null;
	}

	@Override
	public ECLSignatureData getDigitalSignature() {
		if(tender instanceof ECLCardTenderInterface){
			// The signature is read from any card tender interface, independent of the outcome
			// type.
			return ((ECLCardTenderInterface)tender).getDigitalSignature();
		}
		return null;
	}

	@Override
	public ECLAccountInformation getAccountInformation() {
		// Returns the inherited accountInformation field; nothing in this class sets it.
		return accountInformation;
	}
	
	@Override
	public ECLSignatureOption getSignatureOption() {
		// A missing or non-card outcome reports DISABLED rather than null.
		return (outcome != null && outcome instanceof ECLCardTransactionOutcome)? ((ECLCardTransactionOutcome)outcome).getSignatureOption() : ECLSignatureOption.DISABLED;
	}
	
	@Override
	public ECLSignatureRequestReason getSignatureActionOnCardReader() {
		// The card reader's signature action is read from any outcome type.
		return (outcome != null)? outcome.getSignatureActionOnCardReader() : null;
	}
	
	/*
	Is Signature Enabled
		Only card transaction outcomes can require a signature.
		If the card tender holds a signature that was not cancelled, return true.
		If the signature option is unset, return false.
		OPTIONAL: true unless the card reader reports a cancelled device capture or the tender's signature was cancelled
		ENABLED_ALL: true
		ENABLED_MSR_ONLY: true if it wasn't an EMV transaction
		DISABLED: false
		For EMV outcomes a positive result is finally checked by ReceiptUtil.transactionSupportsSignature.
    */
	@Override
	public boolean isSignatureEnabled() {
		// if this outcome doesn't support signature, return false
		if(outcome == null)
			return false;
		// Holds the signature-option decision so the EMV check at the end can still turn a true
		// result off.
		boolean retval = false;
		if(outcome instanceof ECLCardTransactionOutcome) {
			// a signature that was captured and not cancelled means signatures are enabled
			if(tender instanceof CardTender) {
				ECLSignatureData signatureData = ((CardTender)tender).getDigitalSignature();
				if( signatureData != null && !signatureData.isCancelled()){
					// This early return skips the option switch and the final EMV check, so a kept
					// signature always enables signatures.
					return true;
				}
			}
			ECLSignatureOption option = ((ECLCardTransactionOutcome)outcome).getSignatureOption();
			if(ECLSignatureOption.isUnset(option)) {
				// An unset option disables signatures even for card outcomes.
				return false;
			}
			
			switch(option) {
				case ENABLED_ALL: 
					retval = true;
					break;

				case OPTIONAL:
					if(getSignatureActionOnCardReader() != ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
						if(tender instanceof CardTender) {
							// With a tender that is not a CardTender, OPTIONAL leaves the result
							// false.
							retval = !((CardTender)tender).isCanceledSignature();
						}
					} 	
					break;
				
				case ENABLED_MSR_ONLY: 
					// only non-EMV transactions require a signature
					retval = !(outcome instanceof ECLEmvCardTransactionOutcome);
					break;

				case DISABLED: // return false
					break;
			}
		}
		// Applies only when the option gave true on an EMV outcome: e.g. ENABLED_ALL on EMV
		// returns whatever transactionSupportsSignature decides from the total, AID and entry
		// type.
		if(retval == true && outcome instanceof ECLEmvCardTransactionOutcome)
			// EMV transactions may still not support a signature for this amount, AID and entry type
			retval = ReceiptUtil.transactionSupportsSignature(getTotal(),
					((ECLEmvCardTransactionOutcome)outcome).getIccAid(), getCardEntryType());
		return retval;
	}

	@Override
	public String getIssuerApplicationData() {
		// EMV cryptogram data below is read only from EMV outcomes; every other outcome gives
		// null.
		if(outcome!= null && outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIssuerApplicationData();
		}
		return null;
	}

	@Override
	public String getApplicationCryptogram() {
		if(outcome!= null && outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccAc();
		}
		return null;

	}

	@Override
	public String getApplicationTransactionCounter() {
		if(outcome!= null && outcome instanceof ECLEmvCardTransactionOutcome){
			return ((ECLEmvCardTransactionOutcome)outcome).getIccAtc();
		}
		return null;
	}

	@Override
	public String getOctRefNumber() {
		if(transaction instanceof OctMoneyTransferTransaction){
			// Only money-transfer transactions carry this reference number.
			return ((OctMoneyTransferTransaction)transaction).getOctRefNumber();
		}
		return null;
	}

	@Override
	public ECLMoney getServiceFeeAmount() {
		// The service fee is read from any outcome type without a type or null check.
		return outcome.getServiceFeeAmount();
	}

	@Override
	public String getCardHoldersFirstName() {
		if(outcome instanceof ECLCardTransactionOutcome){
			return ((ECLCardTransactionOutcome)outcome).getCardHoldersFirstName();
		}
		return null;
	}

	@Override
	public String getCardHoldersLastName() {
		if(outcome instanceof ECLCardTransactionOutcome){
			return ((ECLCardTransactionOutcome)outcome).getCardHoldersLastName();
		}
		return null;
	}

	@Override
	public String getAuthorizationMode() {
		// The mode enum is turned into its string form; a null mode gives null.
		return outcome.getAuthorizationMode() != null ? outcome.getAuthorizationMode().toString() : null;
	}
	
	@Override
	public String getAuthorizationResponseCode() {
		if(outcome instanceof ECLEmvCardTransactionOutcome){
			// The response code comes from the EMV outcome's ICC data, so non-EMV outcomes give
			// null.
			return ((ECLEmvCardTransactionOutcome)outcome).getIccArc();
		}
		return null;
	}
	
	@Override
	public ECLCurrencyCode getCurrencyCode() {
		// The currency comes from the outcome, not from the transaction or tender.
		return this.outcome.getCurrencyCode();
	}
	
	@Override
	public ECLMoney getOverTheCounterAmount() {
		// Each healthcare getter re-fetches the amount object and gives null when the transaction
		// is not a currency transaction or carries no healthcare amount.
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getOverTheCounterAmount() : null;
	}

	@Override
	public ECLMoney getPrescriptionAmount() {
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getPrescriptionAmount() : null;
	}

	@Override
	public ECLMoney getClinicAmount() {
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getClinicAmount() : null;
	}

	@Override
	public ECLMoney getDentalAmount() {
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getDentalAmount() : null;
	}

	@Override
	public ECLMoney getVisionAmount() {
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getVisionAmount() : null;
	}

	@Override
	public ECLMoney getTransitAmount() {
		ECLHealthcareAmount healthcareAmount = formatCityStateZip();
		return healthcareAmount != null ? healthcareAmount.getTransitAmount() : null;
	}
	
	@Override
	public ECLAccountType getDebitAccountType() {
		// Debit account and DCC details exist only on card outcomes; null otherwise.
		return (outcome instanceof ECLCardTransactionOutcome) ? ((ECLCardTransactionOutcome)outcome).getDebitAccountType() : null;
	}
	
	@Override
	public ECLDccAmount getDccAmount() {
		return (outcome instanceof ECLCardTransactionOutcome) ? ((ECLCardTransactionOutcome)outcome).getDccAmount() : null;
	}
	
	@Override
	public BigDecimal getDccConversionRate() {
		return  (outcome instanceof ECLCardTransactionOutcome) ? ((ECLCardTransactionOutcome)outcome).getDccConversionRate() : null;
	}
	
	@Override
	public String getDccRateProvider() {
		return  (outcome instanceof ECLCardTransactionOutcome) ? ((ECLCardTransactionOutcome)outcome).getDccRateProvider() : null;
	}
	
	@Override
	public BigDecimal getDccConversionMarkup() {
		// The markup is read from the outcome's markup percent value.
		return  (outcome instanceof ECLCardTransactionOutcome) ? ((ECLCardTransactionOutcome)outcome).getDccMarkupPercent() : null;
	}

	// healthcare amounts of a currency transaction, or null for other transactions
	private ECLHealthcareAmount formatCityStateZip() {
		if (transaction instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface eclcti = (ECLCurrencyTransactionInterface) transaction;
			// The healthcare amount can itself be null, which each healthcare getter checks before
			// reading from it.
			return eclcti.getHealthcareAmount();
		} else
			return null;
	}
}
