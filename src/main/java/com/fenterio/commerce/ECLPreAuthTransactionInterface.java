package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.Collection;

/**
 * A pre-auth carries its amount, an optional gratuity (getGratuityAmount may return null) and
 * taxes keyed by ECLTaxType through setTax, which takes the money and its type separately. The
 * surcharge bypass flag is a primitive boolean, so it is never null; true means the amount is
 * adjusted so credit surcharging is skipped. This flag is separate from
 * ECLMagStripeOnlyData.canApplySurcharge, which refuses surcharges for debit cards on its own.
 */
public interface ECLPreAuthTransactionInterface extends ECLTransactionInterface {
    /**
     * Get the payment amount
     * 
     * <p>
     * Gets the monetary payment amount associated with the pre auth transaction
     * </p>
     * 
     * @return The amount
     *
     */
    ECLMoney getAmount();

    /**
     * Get the gratuity amount
     * 
     * <p>
     * Gets the monetary gratuity amount associated with the pre auth transaction
     * </p>
     * 
     * @return The amount or null
     *
     */
    ECLMoney getGratuityAmount();

    /**
     * Get all of the taxes associated with the transaction
     * 
     * <p>
     * Gets each of the taxes associated with the transaction.
     * </p>
     * 
     * @return All taxes associated with the transaction
     * @see ECLTax
     *
     */
    Collection<ECLTax> getTaxes();

    /**
     * Sets the payment amount
     * 
     * <p>
     * Sets the monetary amount associated with the pre auth transaction
     * </p>
     * 
     * @param amount
     *            The amount
     *
     */
    void setAmount(ECLMoney amount);

    /**
     * Sets the gratuity amount
     * 
     * <p>
     * Sets gratuity monetary amount associated with the pre auth transaction
     * </p>
     * 
     * @param amount
     *            The amount
     *
     */
    void setGratuityAmount(ECLMoney amount);

    /**
     * Sets a tax on the pre auth transaction
     * 
     * <p>
     * Set a tax to be included within the pre auth transaction.
     * </p>
     * 
     * @param taxAmount
     *            The tax to be set
     * @param taxType
     *            The type of tax
     *
     */
    void setTax(ECLMoney taxAmount, ECLTaxType taxType);
    
    /**
     * Get whether the transaction requires the amount to be 
     * adjusted to bypass credit surcharging.
     * 
     * @return True if the transaction should bypass credit surcharging, false if the
     *         transaction should be subject to surcharging.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    boolean getTransactionBypassCreditSurcharge();
    
    /**
     * Set whether the transaction requires the amount to be adjusted to bypass 
     * credit surcharging.
     * 
     * @param transactionBypassCreditSurcharge
     *            true if the transaction should bypass credit surcharging
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    void setTransactionBypassCreditSurcharge(boolean transactionBypassCreditSurcharge);
}
