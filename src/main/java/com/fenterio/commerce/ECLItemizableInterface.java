/*
 * Lets a transaction keep line items: add, remove and clear each answer with a boolean, and
 * getItems returns the list.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionLineItem;

import java.util.List;

/**
 * A transaction that carries line items.
 */
public interface ECLItemizableInterface {
    boolean addItem(ECLTransactionLineItem item);

    boolean removeItem(ECLTransactionLineItem item);

    boolean clearItems();

    List<ECLTransactionLineItem> getItems();
}
