package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * ECLGetTokenTransactionInterface allows users of GetToken wrap the transaction in proper way. Doing this in default implementation for
 * that moment, user can use for this purpose own implementation which can do some additional work
 *
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public interface ECLGetTokenTransactionInterface extends ECLTransactionInterface {

}
