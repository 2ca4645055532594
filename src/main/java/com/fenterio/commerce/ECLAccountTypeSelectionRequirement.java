package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;

import java.util.EnumSet;

/**
 * Contains the account types the cardholder may choose from.
 */
public class ECLAccountTypeSelectionRequirement
{
    private final EnumSet<ECLAccountType> accountTypes;

    public ECLAccountTypeSelectionRequirement(EnumSet<ECLAccountType> accountTypes)
    {
        // A null set gives an empty requirement. The caller's set is copied, so later changes to
        // it are not seen here.
        this.accountTypes = accountTypes == null ? EnumSet.noneOf(ECLAccountType.class) : EnumSet.copyOf(accountTypes);
    }

    public EnumSet<ECLAccountType> getAccountTypes()
    {
        return accountTypes;
    }
}
