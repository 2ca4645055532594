package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents a tax object to be applied to a transaction
 *
 */
public class ECLTax {

    private ECLMoney money;

    private ECLTaxType type;

    /*
     * Creates an ECLTax object of Type SALE_GENERAL which represents Sales General tax
     */
    public ECLTax(ECLMoney money) {
        this(ECLTaxType.SALE_GENERAL, money);
    }

    /**
     * A null type, from JSON or a caller, falls back to SALE_GENERAL, so getType() never returns
     * null. Money is kept as given.
     */
    @JsonCreator
    public ECLTax(@JsonProperty("type") ECLTaxType type,
                  @JsonProperty("money") ECLMoney money) {
        this.money = money;

        if(type == null) {
            this.type = ECLTaxType.SALE_GENERAL;
        } else {
            this.type = type;
        }
    }

    public ECLMoney getMoney() {
        return money;
    }

    public void setMoney(ECLMoney money) {
        this.money = money;
    }

    public ECLTaxType getType() {
        return type;
    }

}
