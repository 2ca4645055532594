/*
 * Models a reset-lodging-data request as a transaction that keeps only two values: the lodging
 * data and the identifier of an earlier transaction. Both are read and written through plain
 * accessors and mapped to JSON by Jackson under the same names. Every other member the transaction
 * interface requires either ignores its argument or returns a fixed value, mostly null. The type
 * always reports itself as RESET_LODGING_DATA, never requires a card reader by default and cannot
 * be cancelled.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLResetLodgingDataTransaction implements ECLResetLodgingDataTransactionInterface {
    /**
     * Serialized under this exact key. The getter and setter further down read and write it
     * directly with no check, so a null or blank value is kept as given.
     */
    @JsonProperty("originalTransactionIdentifier")
    private String originalTransactionIdentifier;
    
    /**
     * Held by reference, because setLodgingData stores the caller's object itself; later changes
     * to that object show up in this transaction.
     */
    @JsonProperty("lodgingData")
    private ECLLodgingData lodgingData;

    @Override
    public ECLLodgingData getLodgingData() {
        return this.lodgingData;
    }

    @Override
    public void setLodgingData(ECLLodgingData lodgingData) {
        this.lodgingData = lodgingData;
    }

    /**
     * The invoice number, merchant reference, lane number and both setAttribute overloads keep
     * nothing: their setters drop the value and their getters return null.
     */
    @Override
    public String getInvoiceNumber() {
        return null;
    }

    @Override
    public void setInvoiceNumber(String invoiceNumber) {
        
    }

    @Override
    public ECLLanguageInformation getLanguageInformation() {
        return null;
    }

    @Override
    public String getMerchantTransactionReference() {
        return null;
    }

    @Override
    public void setMerchantTransactionReference(String value) {
    }

    @Override
    public ECLExtraChargeDecision getExtraChargeDecision() {
        return null;
    }

    @Override
    public ECLExtraChargeInfo getExtraChargeInfo() {
        return null;
    }

    @Override
    public String getTransactionLaneNumber() {
        return null;
    }

    @Override
    public void setTransactionLaneNumber(String value) {
    }

    @Override
    public void setAttribute(String attributeName, ECCSensitiveDataInterface value) {
        
    }

    @Override
    public void setAttribute(String attributeName, String value) {
        
    }

    /**
     * Fixed constant that callers can use to tell this transaction apart, since the class has no
     * field for its type.
     */
    @Override
    public ECLTransactionType getType() {
        return ECLTransactionType.RESET_LODGING_DATA;
    }

    @Override
    public boolean requireCardReaderByDefault() {
        return false;
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public boolean isCreatedByExtension() {
        return false;
    }

    /**
     * Returns null rather than an ECLValidationErrors instance, so a caller must null-check before
     * reading any errors.
     */
    @Override
    public ECLValidationErrors validate() {
        return null;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setPurchaserReference(String value) {

    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getPurchaserReference() {
        return null;
    }

    @Override
    @SupportedSince(Version = "6.7.0")
    public String getClientTransactionIdentifier(){
        return null;
    }

    @Override
    @SupportedSince(Version = "5.1.0")
    public ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    @SupportedSince(Version = "5.3.0")
    public void setTimezone(ECLTimeZone timezone) {
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public void setMarketSegment(ECLAccountMarketSegment marketSegment){
    }

    /**
     * Unlike most getters here, this returns the UNKNOWN constant instead of null, and
     * setMarketSegment never changes it.
     */
    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public ECLAccountMarketSegment getMarketSegment(){
        return ECLAccountMarketSegment.UNKNOWN;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public String getOriginalTransactionIdentifier(){
        return this.originalTransactionIdentifier;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setOriginalTransactionIdentifier(String value){
        this.originalTransactionIdentifier = value;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public void setRestaurantData(ECLRestaurantData restaurantData) {
    }
    
    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public ECLRestaurantData getRestaurantData() {
        return null;
    }

    @Override
    public ECLCommerceError checkReceiptSupport() {
        return null;
    }
}
