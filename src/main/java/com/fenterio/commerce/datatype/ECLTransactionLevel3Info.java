package com.fenterio.commerce.datatype;

/**
 * Marks a sale or pre-auth as a level 3 transaction; its line items are those of the transaction
 * it is given to.
 */
public class ECLTransactionLevel3Info {
}
