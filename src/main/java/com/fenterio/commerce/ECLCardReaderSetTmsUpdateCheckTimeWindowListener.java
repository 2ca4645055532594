/*
 * Adds no methods; it fixes the operation listener's type argument to ECLTransactionProgress.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "5.5.0")
public interface ECLCardReaderSetTmsUpdateCheckTimeWindowListener extends ECLCardReaderOperationListener<ECLTransactionProgress>
{

}
