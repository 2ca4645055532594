/*
 * Adds no behaviour; the constructor only passes the details delegate up to CardReaderTransaction.
 */
package com.fenterio.commerce;

class DetailedCardReaderTransaction extends CardReaderTransaction {

	DetailedCardReaderTransaction(ECLCardReaderTransactionDetails cardReaderDelegate) {
		super(cardReaderDelegate);
	}

}
