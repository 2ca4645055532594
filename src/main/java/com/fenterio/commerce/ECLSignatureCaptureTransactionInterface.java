package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * The interface for signature capture transaction.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public interface ECLSignatureCaptureTransactionInterface extends ECLTransactionInterface
{
}
