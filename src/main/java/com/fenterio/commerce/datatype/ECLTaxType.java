/*
 * Kinds of tax a transaction can carry: general sales or IVU.
 */
package com.fenterio.commerce.datatype;

public enum ECLTaxType {
    SALE_GENERAL,
    IVU_STATE,
    IVU_MUNICIPALITY
}
