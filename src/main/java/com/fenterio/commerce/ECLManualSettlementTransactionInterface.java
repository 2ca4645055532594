/*
 * Declares the manual settlement contract on top of the general transaction interface: a
 * sub-account id and a list of transaction identifiers.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.List;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public interface ECLManualSettlementTransactionInterface extends ECLTransactionInterface {
    String getSubAccountId();

    void setSubAccountId(String subAccountId);

    /**
     * ECLManualSettlementTransaction returns an unmodifiable view here, or null if no list was
     * set; its setter stores a copy.
     */
    List<String> getTransactions();

    void setTransactions(List<String> transactions);
}
