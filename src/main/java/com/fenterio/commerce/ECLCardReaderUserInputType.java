package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * The type of user input data for a card reader user input request.
 */
@SupportedSince(Version = "5.5.0")
public enum ECLCardReaderUserInputType
{
    /**
     * This is the sole member. The trailing semicolon lets fields or methods follow.
     */
    PHONE_NUMBER(),
    ;
}
