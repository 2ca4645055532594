package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Implementations tell whether a transaction request must carry discount, gratuity and tax values,
 * and whether it needs the partial approval flag. Each answer is a plain yes or no.
 */
@SupportedSince(Version = "2.4.0")
public interface ECLTransactionRequirementsInterface
{
    /**
     * DISCOUNT is required (yes / no)
     */
    boolean isDiscountRequired();

    /**
     * GRATUITY is required (yes / no)
     */
    boolean isGratuityRequired();

    /**
     * TAX is required (yes / no)
     */
    boolean isTaxRequired();

    /**
     * Indicates whether the payment gateway requires partial approval allowed
     * field in the transaction request
     * @return true if partial authorization flag has to be specified as transaction property
     */
    @SupportedSince(Version = "6.6.0")
    boolean requiresSpecifyingIsPartialApprovalAllowed();
}
