package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Collection;
import java.util.List;

/**
 * This interface describes a transaction which carries a currency amount.
 */
@SupportedSince(Version = "2.4.0")
public interface ECLCurrencyTransactionInterface extends ECLTransactionInterface {

    /**
     * Entity is bound to the transaction and is used to inform the transaction what gratuity amount has been
     * selected or entered.
     * @since 6.8.0
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    ECLMoney getAppGratuity();


    /**
     * Indicates that this transaction has a gratuity value that will be added as part of the total amount.
     * @return true if this transaction has a gratuity.  false if there is no gratuity.
     */
    boolean isGratuityRequested();

    /**
     * Indicates that the user should be provided a mechanism to directly enter the gratuity.
     * @return true if a transaction should provide the user with a way to directly enter the amount of the gratuity;
     * false otherwise.
     */
    boolean isGratuityCustomAmountEntryAllowed();

    /**
     * Indicates that a gratuity amount has been specified. This may be true/valid even if the gratuity amount
     * specified is zero.
     * @return {@code true} if a gratuity amount has been specified and is valid; {@code false} otherwise.
     */
    boolean isGratuityAmountSpecified();

    /**
     * A list of suggested gratuity values as specified via calls to the {@code setGratuityQuickValues} method.
     */
    List<ECLGratuityQuickValue> getGratuityQuickValues();

    /**
     * If true, indicates the prices charged for items in this transaction on their cash register receipt include tax.
     * @return If the prices charged for items in this transaction on their cash register receipt include tax it will
     * return {@code true}, otherwise {@code false}.
     */
    boolean getIsTaxInclusive();

    /**
     * A note field to be associated with this transaction for the purposes of identifying this transaction at a later
     * time.
     * @return Description of this transaction.
     */
    String getNote();


    /**
     * A plain boolean flag with no unset state, unlike isPartialApprovalAllowed, which uses
     * ECLTriState to allow a third value. Read and written once per transaction through this
     * getter and the setter below.
     */
    boolean getTransactionBypassCreditSurcharge();

    void setTransactionBypassCreditSurcharge(boolean bypassCreditSurcharge);

    /**
     * Sets the tax amount. Kept for legacy support; use the setter with a tax type parameter.
     * @param tax tax amount.
     */
    @Deprecated
    void setTax(ECLMoney tax);

    /**
     * Set tax for transaction with type
     * @param tax
     * @param taxType
     */
    void setTax(ECLMoney tax, ECLTaxType taxType);

    /**
     * Tax amount is overridden for the transaction.
     * @return The amount for the tax of the sale.
     */
    ECLMoney getTax();

    /**
     * Specifies the amount to discount from this transaction total.
     * @param discount The amount to reduce this transaction by.
     */
    void setDiscount(ECLMoney discount);

    /**
     * The amount to reduce this transaction total by, i.e. a
     * percent-off-total or dollar-off-total.
     * @return The amount to discount this transaction total by.
     */
    ECLMoney getDiscount();

    /**
     * The total for this transaction.
     */
    ECLMoney getTotal();

    /**
     * The total without the tips applied to this sale.
     */
    ECLMoney getTotalWithoutGratuity();

    /**
     * The sale subtotal.
     */
    ECLMoney getSubtotal();

    /**
     * Gets the amount for the gratuity portion of the sale.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    ECLMoney getTotalGratuity();

    /**
     * Gets the taxes applied to this transaction.
     * @return The taxes of the current transaction.
     */
    Collection<ECLTax> getTaxes();

    /**
     * Sets the HealthcareAmount for the transaction.
     * @param healthcareAmount HealthcareAmount ECLTransactionInterface.
     */
    void setHealthcareAmount(ECLHealthcareAmount healthcareAmount);

    /**
     * Returns the HealthcareAmount for the transaction.
     * @return HealthcareAmount ECLTransactionInterface.
     */
    ECLHealthcareAmount getHealthcareAmount();

    /**
     * Sets a note for this transaction that can be used by the app for information. Example: Saved note by the app
     * for this transaction for future use in searching.
     */
    void setNote(String note);

    /**
     * Sets whether this transaction has a gratuity value that will be added as part of the total amount.
     */
    void setGratuityRequested(boolean gratuityRequested);

    /**
     * Whether the amount prompt is skipped on card entry.
     */
    @SupportedSince(Version = "5.1.0")
    boolean getSkipAmountOnCardEntryPrompt();

    /**
     * This setter method allows an application to skip the amount prompt raised on card entry.
     * @param skipAmount
     */
    @SupportedSince(Version = "5.1.0")
    void setSkipAmountOnCardEntryPrompt(boolean skipAmount);

    /**
     * Sets whether to allow user to directly enter gratuity.
     * @param gratuityCustomAmountEntryAllowed The value true, indicates a transaction should provide the user with a
     * way to directly enter the amount of the gratuity; otherwise, the value false must be specified.
     */
    void setGratuityCustomAmountEntryAllowed(boolean gratuityCustomAmountEntryAllowed);

    /**
     * This setter method allows an application to override the value for {@code isTaxInclusive}.
     */
    void setIsTaxInclusive(boolean mode);

    /**
     * This setter method allows an application to specify a certain quick gratuity values collection to be rendered.
     * @param quickValues A list of ECLGratuityQuickValues
     */
    void setGratuityQuickValues(List<ECLGratuityQuickValue> quickValues);

    /**
     * An ECLTriState value indicating if Partial Approval should be allowed for this transaction.
     */
    @SupportedSince(Version = "6.6.0")
    ECLTriState isPartialApprovalAllowed();

    /**
     * Sets whether this transaction will allow Partial Approvals.
     */
    @SupportedSince(Version = "6.6.0")
    void setIsPartialApprovalAllowed(ECLTriState allow);

    /**
     * Returns the LodgingData for the transaction.
     * @return LodgingData ECLTransactionInterface.
     */
    @SupportedSince(Version = "7.0.0")
    ECLLodgingData getLodgingData();

    /**
     * Sets the LodgingData for the transaction.
     * @param lodgingData ECLTransactionInterface.
     */
    @SupportedSince(Version = "7.0.0")
    void setLodgingData(ECLLodgingData lodgingData);

    /**
     * Returns the LodgingAdjustmentData for the transaction.
     * @return LodgingAdjustmentData ECLTransactionInterface.
     */
    @SupportedSince(Version = "7.0.0")
    ECLLodgingAdjustmentData getLodgingAdjustmentData();

    /**
     * Sets the LodgingAdjustmentData for the transaction.
     * @param lodgingAdjustmentData ECLTransactionInterface.
     */
    @SupportedSince(Version = "7.0.0")
    void setLodgingAdjustmentData(ECLLodgingAdjustmentData lodgingAdjustmentData);

    /**
     * Gratuity reported from the card reader. It is kept apart from the app-supplied gratuity
     * returned by getAppGratuity, and each has its own accessor.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    ECLMoney getCardReaderGratuity();

    /**
     * Supplies the gratuity the app chose or entered. It is read back through getAppGratuity and
     * is separate from the card reader's gratuity.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setAppGratuity(ECLMoney appGratuity);
}
