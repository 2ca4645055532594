/*
 * Names the steps of a card reader firmware, patch or configuration update, ending with COMPLETE;
 * updateKeysPercentComplete reports one with each percentage.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.3.0")
public enum ECLCardReaderUpdateOperation
{
    STARTING_FIRMWARE_UPDATE,
    WRITING_FIRMWARE_FILE,
    ACTIVATING_FIRMWARE_FILE,
    APPLYING_FIRMWARE_UPDATE,
    WRITING_FIRMWARE_PATCH,
    APPLYING_FIRMWARE_PATCH,
    UPDATING_CONFIGURATION,
    APPLYING_CONFIGURATION_UPDATE,
    COMPLETE,
}
