/*
 * An enum type for a store-and-forward disposition, with no constants declared.
 */
package com.fenterio.commerce;

public enum ECLStoreAndForwardDisposition {

}
