/*
 * Callback pair reporting whether an account validated, passing the account and, on failure, the
 * error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "3.0.0")
public interface ECLAccountValidationListener {
    void accountDidValidate(ECLAccountInterface account);

    void accountDidFailToValidate(ECLAccountInterface account, ECCError error);
}
