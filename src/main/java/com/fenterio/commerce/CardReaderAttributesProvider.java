/*
 * Supplies card reader attributes through one getter to code that needs them.
 */
package com.fenterio.commerce;

interface CardReaderAttributesProvider {
	ECLCardReaderAttributes getCardReaderAttributes();
}
