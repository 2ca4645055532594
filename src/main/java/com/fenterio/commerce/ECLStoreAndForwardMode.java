/*
 * The store-and-forward mode, where NONE is the only constant.
 */
package com.fenterio.commerce;

public enum ECLStoreAndForwardMode {
    NONE
}
