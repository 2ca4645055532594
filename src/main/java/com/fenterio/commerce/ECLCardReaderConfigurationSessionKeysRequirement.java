package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;

/**
 * Contains the session key types that the card reader configuration needs.
 */
public class ECLCardReaderConfigurationSessionKeysRequirement
{
    private final EnumSet<ECLSessionKeyType> sessionKeyTypes;

    public ECLCardReaderConfigurationSessionKeysRequirement(EnumSet<ECLSessionKeyType> sessionKeyTypes)
    {
        // A null set gives an empty requirement. The caller's set is copied, so later changes to
        // it are not seen here.
        this.sessionKeyTypes = sessionKeyTypes == null ? EnumSet.noneOf(ECLSessionKeyType.class) : EnumSet.copyOf(sessionKeyTypes);
    }

    public EnumSet<ECLSessionKeyType> getSessionKeyTypes()
    {
        return sessionKeyTypes;
    }
}
