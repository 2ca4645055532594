package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Interface for tender objects used in ECLTransactions.
 *
 * @see ECLTransactionInterface
 */
@SupportedSince(Version = "2.4.0")
public interface ECLTenderInterface {

    /**
     * Returns the type of a tender (credit card, debit card, etc.).
     *
     * @return ECLTenderType
     */
    ECLTenderType getType();

    /**
     * Determines whether or not a tender is a credit card.
     *
     * @return true if the tender is a credit card
     */
    boolean isCreditCard();

    /**
     * Determines whether or not a tender is a debit card.
     *
     * @return true if the tender is a debit card
     */
    boolean isDebitCard();

    /**
     * Determines whether or not EMV data has been set on a tender.
     *
     * @return true if EMV data has been set
     */
    boolean hasEmvData();

    /**
     * Determines whether or not a tender is a card.
     *
     * @return true if the tender is a card
     */
    boolean isCard();

    /**
     * Determines whether or not Magnetic stripe track data has been set on a tender.
     *
     * @return true if the magnetic stripe track data has been set
     */
    boolean hasMagStripeData();

    /**
     * Determines whether or not a tender's payment was entered manually instead of using a card reader.
     *
     * @return true if the tender is a manual card entry payment.
     */
    boolean isManualCardEntry();

    /**
     * Determines whether or not the tender is an EBT Food Stamps tender.
     *
     * @return true if the tender is an EBT Food Stamps tender
     */
    boolean isEbtFoodStamp();

    /**
     * Determines whether or not the tender is an EBT Cash Benefit tender.
     *
     * @return true if the tender is an EBT Cash Benefit tender
     */
    boolean isEbtCashBenefit();

    /**
     * Determines whether or not a tender has information for a specific AVS field contained in it.
     *
     * @param field an AVS field
     * @return true if the field has data in it
     * @see ECLAVSField
     */
    boolean hasAvsData(ECLAVSField field);

    /**
     * Determines whether or not a tender is a tokenized card tender.
     *
     * @return true if the tender is a tokenized card.
     */
    boolean isTokenizedCard();

    /**
     * Sets an AVS field to a specific string.
     *
     * @param field an AVS field
     * @param value a value to be assigned to the field
     * @see ECLAVSField
     */
    void setAVSField(ECLAVSField field, String value);

    /**
     * Verifies the options set on a tender object.
     *
     * @param transactionType the transaction type
     * @return an validation errors gained by checking the tender
     * @see ECLTransactionInterface
     */
    ECLValidationErrors validate(ECLTransactionType transactionType);
}
