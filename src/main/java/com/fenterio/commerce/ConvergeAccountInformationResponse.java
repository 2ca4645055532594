/*
 * Holds the response fields of the account information call on top of the fields inherited from
 * ConvergeResponse. Every field is a public String with no logic attached, so anything that reads
 * it parses the values itself.
 */
package com.fenterio.commerce;

//response fields of the account information call
class ConvergeAccountInformationResponse extends ConvergeResponse {

    /**
     * Field names keep their mixed capitalized and lowercase forms. Renaming one changes the
     * public name other code reads.
     */
    public String InvoiceNumber;
    public String MasterCard;
    public String Visa;
    public String Discover;
    public String AmEx;
    public String JCB;
    public String FoodStamp;
    public String CashBenefit;
    public String CUP;
    public String CashAdvance;
    public String OCTFunding;
    public String OCTDisbursement;
    public String DCC;
    public String POSLanguage;
    public String CreditSurcharge;
    public String CreditSurchargeMax;
    public String CreditSurchargePercent;
    public String PinlessDebitEnabled;
    public String ServiceFeeEnabled;
    public String ServiceFeeType;
    public String ServiceFeeValue;
    public String ServiceFeeRefundable;
    public String AVS;
    public String CVN;
    public String cvm_signature;
    public String pinless_debit_threshold;
    public String Address1;
    public String PostalCode;
    public String StateProvince;
    public String City;
    public String ContactPhone1;
    public String ContactEmail;
    public String EnableVMM;
    public String vm_status;
    public String vm_level3;
    public String vm_tokenization;
    public String vm_catalog;
    public String vm_currency;
    public String vm_region;
    /**
     * These saf_ fields, including the amount, count and day limits, arrive as text. A caller must
     * parse them and handle null or unparsable values itself.
     */
    public String saf_enabled;
    public String saf_offline_max_txn_amount;
    public String saf_offline_max_aggregate_amount;
    public String saf_offline_max_txn_count;
    public String saf_offline_proc_rec_purge_day;
    public String saf_offline_purge_day_limit;
    public String vm_healthcare;
    public String vm_ivu_indicator;
    public String vm_emv_debit_preference;
    public String vm_friendly_name;
    public String vm_market_segment;

    /**
     * Like the other fields, these default to null when a value is never assigned.
     */
    public String billingInvoicingEnabled;
    public String billingMerchantId;
}
