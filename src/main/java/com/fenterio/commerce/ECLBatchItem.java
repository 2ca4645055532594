/*
 * Pairs a transaction count with a money total for one side of a batch, either bound from JSON or
 * built directly.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonProperty;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public class ECLBatchItem {

    @JsonProperty("count")
    private int count;

    @JsonProperty("total")
    private ECLMoneySupportingNegativeMoney total;

    /**
     * Used by Jackson; count starts at 0 and total stays null until the JSON provides it.
     */
    public ECLBatchItem() {
        this.count = 0;
    }

    public ECLBatchItem(int count, ECLMoneySupportingNegativeMoney total) {
        this.count = count;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public ECLMoneySupportingNegativeMoney getTotal() {
        return total;
    }
}
