/*
 * Holds a pre-authorization completion request for a given transaction type. It stores an amount,
 * an optional gratuity and taxes keyed by tax type, and takes the currency from the amount.
 * Jackson can build it from JSON through the annotated constructor, using the amount and type
 * properties. The discount, gratuity, tax and partial approval requirement flags are all false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PreAuthCompletionTransaction extends Transaction implements ECLPreAuthTransactionInterface
{
    private ECLMoney amount;
    @JsonProperty("gratuityAmount")
    private ECLMoney gratuityAmount;
    @JsonProperty("taxes")
    private final HashMap<ECLTaxType, ECLTax> taxes = new LinkedHashMap<ECLTaxType, ECLTax>();

    @JsonCreator
    public PreAuthCompletionTransaction(@JsonProperty("amount") ECLMoney amount, @JsonProperty("type") ECLTransactionType transactionType)
    {
        super(transactionType);
        this.amount = amount;
    }

    @Override
    public void setAmount(ECLMoney amount)
    {
        this.amount = amount;
    }

    @JsonIgnore
    @Override
    public ECLMoney getGratuityAmount()
    {
        return gratuityAmount;
    }

    @Override
    public void setGratuityAmount(ECLMoney gratuityAmount)
    {
        this.gratuityAmount = gratuityAmount;
    }

    @JsonIgnore
    @Override
    public Collection<ECLTax> getTaxes()
    {
        // A read-only view over the live map, so taxes set later also appear in a collection that
        // was already returned.
        return Collections.unmodifiableMap(taxes).values();
    }

    @Override
    public void setTax(ECLMoney amount, ECLTaxType taxType)
    {
        // A null tax type is ignored without error. Only the two IVU types are checked: each needs
        // a non-null amount and factory support, or IllegalArgumentException is thrown before
        // anything is stored. Any other type is stored as given, even with a null amount.
        if(taxType != null) {
            switch(taxType) {
                case IVU_STATE:
                    // fall through
                case IVU_MUNICIPALITY:
                    if (amount == null) {
                        throw new IllegalArgumentException(taxType + " tax must be not null");
                    }
                    if (!ECLCommerceExtension.Instance.getCommerceFactory().isTaxTypeSupported(taxType))
                    {
                        throw new IllegalArgumentException(taxType + " is not supported");
                    }
                    break;
            }
            taxes.put(taxType, new ECLTax(taxType, amount));
        }
    }

    @Override
    public ECLMoney getAmount()
    {
        return amount;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode()
    {
        if(amount != null) {
            return amount.getCurrencyCode();
        }
        return null;
    }

    @Override
    public boolean getTransactionBypassCreditSurcharge() {
        return super.getBypassCreditSurcharge();
    }

    @Override
    public void setTransactionBypassCreditSurcharge(boolean bypassCreditSurcharge) {
        super.setBypassCreditSurcharge(bypassCreditSurcharge);
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }

}
