/*
 * Presents a stored transaction search result as receipt data. Most getters forward directly to
 * the wrapped ECLTransactionSearchResult. The fields it does not take from there return null,
 * false, or a zero amount in ECLCurrencyCode.UNKNOWN. A few values are derived: the subtotal, by
 * subtracting charges and taxes from the authorized amount; the tax amount, by summing the taxes;
 * and the total, by preferring the requested amount for partial approvals. The masked PAN comes
 * from the masked number or the last four characters, and the signature flag from the stored
 * signature, the signature option and ReceiptUtil.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * Historical (search) receipt Data wrapper and validation.
 */
public class HistoricalReceipt extends BaseReceipt implements ReceiptInfoProvider {
    /**
     * Set once by the constructor. Most getters read it without a null check, so a null search
     * result makes them throw NullPointerException.
     */
    protected ECLTransactionSearchResult searchResult;

    HistoricalReceipt(ECLTransactionSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public ECLTransactionSearchResult getSearchResult() {
        return searchResult;
    }

    @Override
    public ECLAccountInformation getAccountInformation() {
        // Returns the accountInformation field inherited from BaseReceipt; nothing in this class
        // assigns it.
        return accountInformation;
    }

    @Override
    public ECLMoney getAccountBalance() {
        return null;
    }

    @Override
    public String getApplicationCryptogram() {
        return null;
    }

    @Override
    public String getApplicationTransactionCounter() {
        return null;
    }

    @Override
    public String getAuthCode() {
        return searchResult.getAuthCode();
    }

    @Override
    public String getAuthorizationMode() {
        return null;
    }

    @Override
    public String getAuthorizationResponseCode() {
        return null;
    }

    @Override
    public ECLMoney getBalanceDue() {
        return null;
    }

    @Override
    public ECLAccountType getDebitAccountType() { return null; }

    @Override
    public ECLCardEntryType getCardEntryType() {
        return searchResult.getCardEntryType();
    }

    @Override
    public ECLCardTenderScheme getCardScheme() { return searchResult.getCardScheme();  }

    @Override
    public ECLCardType getCardType() {
        return searchResult.getCardType();
    }

    @Override
    public String getClientTransactionIdentifier() {
        return searchResult.getClientTransactionIdentifier();
    }

    @Override
    public ECLMoney getDiscount() {
        // Gives a zero amount in ECLCurrencyCode.UNKNOWN rather than null, so callers always
        // receive a value, but one with no real currency.
        return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0);
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        // Builds a new ECLSignatureData from the stored signature on every call. When no signature
        // is stored, the result is null.
        if (searchResult.getSignature() != null) {
            return new ECLSignatureData(searchResult.getSignature());
        }
        return null;
    }

    @Override
    public String getIccAppName() {
        return searchResult.getIccAppName();
    }

    @Override
    public String getIccApplicationId() {
        return searchResult.getIccApplicationId();
    }

    @Override
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return searchResult.getIccCardholderVerificationMethodResult();
    }

    @Override
    public String getIccCardType() {
        return null;
    }

    @Override
    public ECLTransactionMode getIccMode() {
        return null;
    }

    @Override
    public String getIccPanSequenceNumber() {
        return null;
    }

    @Override
    public String getIccTerminalVerificationResult() {
        return searchResult.getIccTerminalVerificationResult();
    }
    @Override
    public String getIccTransactionStatusInfo() {
        return searchResult.getIccTransactionStatusInfo();
    }

    @Override
    public ECLMoney getAmountAuthorized() {
        return searchResult.getAmountAuthorized();
    }

    @Override
    public ECLMoney getAmountTendered() {
        // Amount tendered and total tendered both return the search result's amount, not the
        // authorized amount.
        return searchResult.getAmount();
    }

    @Override
    public ECLMoney getTotalTendered() {
        return searchResult.getAmount();
    }

    @Override
    public ECLItemizableInterface getItemizedList() {
        return null;
    }

    @Override
    public String getMaskedPAN() {
        // Prefers the masked card number, formatted by generateMaskPanForReceipt. Otherwise it
        // puts twelve asterisks before the last four characters, so "4321" becomes
        // "************4321". With neither present it returns null.
        if(searchResult.getMaskedCardNumber() != null) {
            return generateMaskPanForReceipt(searchResult.getMaskedCardNumber());

        }else if( searchResult.getCardLastFour() != null){
            return  String.format("************%s",searchResult.getCardLastFour());
        }else {
            return null;
        }
    }

    @Override
    public ECLMoney getGratuity() {
        return searchResult.getGratuity();
    }

    /**
     * Net is not derived here; it always returns zero in ECLCurrencyCode.UNKNOWN.
     */
    @Override
    public ECLMoney getNet() { return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0); }

    @Override
    public ECLMoney getSubtotal() {
        // Starts from the authorized amount and subtracts the surcharge, service fee and gratuity,
        // then each tax. Example: authorized 20.00, surcharge 1.00, service fee 0.50, gratuity
        // 3.00 and one tax of 1.25 gives 14.25.
        ECLMoney subTotal = ECLMoneyUtil.subtract(searchResult.getAmountAuthorized(), getSurchargeAmount(), getServiceFeeAmount(), getGratuity());

        Collection<ECLTax> taxes = getTaxes();
        // A null tax collection leaves the subtotal as it stands after the charges are removed.
        if(taxes != null) {
            for(ECLTax item : taxes) {
                subTotal = ECLMoneyUtil.subtract(subTotal, item.getMoney());
            }
        }
        return subTotal;
    }

    @Override
    public Collection<ECLTax> getTaxes() { return searchResult.getTaxes(); }

    @Override
    public ECLMoney getTaxAmount() {
        // Starts from null, so a null or empty tax collection returns null rather than a zero
        // amount. Otherwise each tax's money is added through ECLMoneyUtil.add.
        ECLMoney taxTotal = null;
        Collection<ECLTax> taxes = getTaxes();

        if(taxes != null) {
            for(ECLTax tax : taxes) {
                    taxTotal = ECLMoneyUtil.add(taxTotal, tax.getMoney());
            }
        }
        return taxTotal;
    }

    @Override
    public ECLMoney getSurchargeAmount() {
        // Returns null when there is no search result.
        if (searchResult != null) {
            return searchResult.getTotalSurchargeAmount();
        }
        return null;
    }

    @Override
    public ECLMoney getTotal() {
        // A partial approval shows the requested amount, not the approved one: requested 50.00
        // with 30.00 approved gives 50.00. If the requested amount is missing, or the result is
        // not a partial approval, the authorized amount is used.
        if (searchResult.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED && searchResult.getAmountRequested() != null) {
            return searchResult.getAmountRequested();
        }
        return searchResult.getAmountAuthorized();
    }

    @Override
    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return searchResult.getAuthorizationResult();
    }

    @Override
    public Date getTransactionDate() {
        return searchResult.getUtcDateTime();
    }

    @Override
    public String getTransactionIdentifier() {
        return searchResult.getIdentifier();
    }

    @Override
    public ECLReceiptType getType() { return ECLReceiptType.HISTORICAL; }

    @Override
    public ECLTransactionType getTransactionType() {
        return searchResult.getType();
    }

    @Override
    public ECLSignatureOption getSignatureOption() {
        return searchResult.getSignatureOption();
    }

    @Override
    public ECLSignatureRequestReason getSignatureActionOnCardReader() {
        return null;
    }

    @Override
    public boolean isSignatureEnabled() {
        // A null search result gives false.
        if (searchResult == null) {
            return false;
        }

        // If there is a digital signature, there was a signature
        boolean flagPresent = false;
        // A stored signature returns true at once, skipping the ReceiptUtil check below.
        if (searchResult.getSignature() != null) {
            return true;
        } else if (!ECLSignatureOption.isUnset(searchResult.getSignatureOption())) {
            switch (searchResult.getSignatureOption()) {
                case ENABLED_ALL:
                    flagPresent = true;
                    break;
                case OPTIONAL:
                    flagPresent = (searchResult.getSignature() != null);
                    break;
                case ENABLED_MSR_ONLY:
                    flagPresent = (searchResult.getIccApplicationId() == null || searchResult.getIccApplicationId().length() == 0);
                    break;
                default:
                    break;
            }
        }

        // Check that the transaction itself supports a signature
        if (flagPresent) {
            return ReceiptUtil.transactionSupportsSignature(this.getTotal(),
                    searchResult.getIccApplicationId(),
                    this.getCardEntryType());
        }

        return flagPresent;
    }

    @Override
    public boolean isCardTransaction() {
        // Counts as a card transaction only when the last four card characters are present and
        // non-empty; a masked card number alone is not enough.
        return searchResult.getCardLastFour() != null && searchResult.getCardLastFour().length() > 0;
    }

    @Override
    public String getIssuerApplicationData() {
        return searchResult.getIccIad();
    }

    @Override
    public String getOctRefNumber() {
        return searchResult.getOctRefNumber();
    }


    @Override
    public ECLMoney getServiceFeeAmount() {
        return searchResult.getTotalServiceFeeAmount();
    }

    @Override
    public String getCardHoldersFirstName() {
        return searchResult.getCardHoldersFirstName();
    }

    @Override
    public String getCardHoldersLastName() {
        return searchResult.getCardHoldersLastName();
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        return searchResult.getCurrencyCode();
    }

    @Override
    public boolean isTaxInclusive() {
        return false;
    }

    @Override
    public ECLTenderType getTenderType() {
        return searchResult.getTenderType();
    }

    @Override
    public ECLMoney getSettleTransactionAmount() {
        return null;
    }

    @Override
    public ECLMoney getSettleGiftCardAmount() {
        return null;
    }

    @Override
    public String getSettleTransactionCount() {
        return null;
    }

    @Override
    public String getSettleGiftCardCount() {
        return null;
    }

    @Override
    public ECLMoney getOverTheCounterAmount() {
        return searchResult.getOverTheCounterAmount();
    }

    @Override
    public ECLMoney getPrescriptionAmount() {
        return searchResult.getPrescriptionAmount();
    }

    @Override
    public ECLMoney getClinicAmount() {
        return searchResult.getClinicAmount();
    }

    @Override
    public ECLMoney getDentalAmount() {
        return searchResult.getDentalAmount();
    }

    @Override
    public ECLMoney getVisionAmount() {
        return searchResult.getVisionAmount();
    }

    @Override
    public ECLMoney getTransitAmount() {
        return searchResult.getTransitAmount();
    }

    @Override
    public boolean isForced() {
        return false;
    }

    @Override
    public String getRefundTransactionIdentifier() { return null; }

    @Override
    public boolean isScheduledForSettlement() {
        return false;
    }

    @Override
    public boolean isTransactionOffline() {
        return false;
    }

    @Override
    public ECLDccAmount getDccAmount() { return searchResult.getDccAmount(); }

    @Override
    public BigDecimal getDccConversionRate() { return searchResult.getDccConversionRate(); }

    @Override
    public String getDccRateProvider() { return searchResult.getDccRateProvider(); }

    @Override
    public BigDecimal getDccConversionMarkup() { return searchResult.getDccMarkupPercent(); }

    @Override
    public ECLCommerceError validate() {
        // Performs no validation and always returns null.
        return null;
    }
}
