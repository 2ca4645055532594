/*
 * An operation listener that yields ECLCardReaderKeysResult, plus a percent-complete callback
 * tagged with the current update step.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

public interface ECLCardReaderUpdateKeysListener extends ECLCardReaderOperationListener<ECLCardReaderKeysResult>
{
    @SupportedSince(Version = "6.3.0")
    void updateKeysPercentComplete(int percentComplete, ECLCardReaderUpdateOperation operation);
}
