/*
 * Mutable holder that pairs two date strings for a card reader, one for its certificate and one
 * for its BIN whitelist. The constructor sets both values, and each has its own getter and setter,
 * with no parsing or checks on the text.
 */
package com.fenterio.commerce.datatype;

public class BmsCardReaderDates {
	
	private String cardReaderCertificateDate;
	private String cardReaderBinWhitelistDate;
	
	
	public BmsCardReaderDates(String cardReaderCertificateDate, String cardReaderBinWhitelistDate) {

		this.cardReaderCertificateDate = cardReaderCertificateDate;
		this.cardReaderBinWhitelistDate = cardReaderBinWhitelistDate;
	}
	
	public void setCardReaderCertificateDate(String cardReaderCertificateDate) {
		this.cardReaderCertificateDate = cardReaderCertificateDate;
	}
	
	public String getCardReaderCertificateDate() {
		return cardReaderCertificateDate;
	}
	
	public void setCardReaderBinWhitelistDate(String cardReaderBinWhitelistDate) {
		this.cardReaderBinWhitelistDate = cardReaderBinWhitelistDate;
	}
	
	public String getCardReaderBinWhitelistDate() {
		return cardReaderBinWhitelistDate;
	}

}
