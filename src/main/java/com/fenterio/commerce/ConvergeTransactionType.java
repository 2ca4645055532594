/*
 * Maps each transaction type constant to the text code sent for it, and back again. The
 * constructor stores one code per constant, toString returns that code instead of the constant
 * name, and fromText scans the constants in declaration order for a code equal to the given text,
 * ignoring case. Some codes are written in upper case or mixed case, but matching works either
 * way, so fromText("binlookup") returns BIN_LOOKUP.
 */
package com.fenterio.commerce;

/**
 * Enumerates Converge transaction types
 */
enum ConvergeTransactionType {
	
	/**
	 * UNKNOWN and COMPLETE_DCC share this code, and because UNKNOWN is declared first, fromText
	 * resolves that code to UNKNOWN and never to COMPLETE_DCC.
	 */
	UNKNOWN(""), // undefined value for Unknown transactions
	
	SALE_CASH("cashsale"),
	SALE_CREDITCARD("ccsale"),
	SALE_EMVCARD("emvchipsale"),
	SALE_EMV_SWIPE("emvswipesale"),
	SALE_DEBITCARD("dbpurchase"),
	SALE_GIFTCARD("egcsale"),
	LINKED_REFUND_CREDITCARD("ccreturn"),
	LINKED_REFUND_DEBITCARD("dbreturn"),
	REFUND_EMV_CHIP("emvchipreturn"),
	REFUND_DEBIT_EMV_CHIP("emvchipdebitreturn"),
	
	VOID_CREDITCARD("ccvoid"),
	SALE_CREDITCARD_FORCE("ccforce"),
	PREAUTH_CREDITCARD("ccauthonly"),
	PREAUTH_INCREMENT("authonlyincrement"),
	PREAUTH_COMPLETE("cccomplete"),
	PREAUTH_DELETE("ccdelete"),
	PREAUTH_EMVCARD("emvchipauthonly"),
	PREAUTH_EMV_SWIPE("emvswipeauthonly"),
	
	ACTIVATION_GIFTCARD("egcactivation"),
	RELOAD_GIFTCARD("egcreload"),
	BALANCEINQUIRY_GIFTCARD("egcbalinquiry"),
	BALANCEINQUIRY_CREDITCARD("ccbalinquiry"),
	BALANCEINQUIRY_DEBITCARD("dbbainquiry"),
	
	QUERY("txnquery"),
	EMAILRECEIPT("txnemail"),
	
	LOYALTY_REDEEM("ltredeem"),
	LOYALTY_REFUND("ltreturn"),
	LOYALTY_ISSUE("ltaddpoints"),
	LOYALTY_VOID("ltvoid"),
	LOYALTY_MEMBER_INQUIRY("ltmemberinquiry"),
	LOYALTY_PROMOTION_INQUIRY("ltinquiry"),
	LOYALTY_LEAD_INQUIRY("ltleadinquiry"),
	LOYALTY_ENROLLMENT("ltenrollment"),
	
	TERMINAL_SETUP("terminalsetup"),
	
	SIGNATURE("ccsignature"),
	EMV_UPDATE("emvchipupdatetxn"),
	EMV_REVERSE("emvreverse"),
	EMV_UPDATE_KEYS("emvkeyexchange"),
	SESSION_KEYS_RETRIEVAL("caddbkeyexchange"),
	
	STANDALONE_REFUND_CASH("cashcredit"),
	STANDALONE_REFUND_CREDITCARD("cccredit"),
	BIN_LOOKUP("BINLOOKUP"),
	SERVICEFEE_LOOKUP("SERVICEFEELOOKUP"),
	CARD_ELIGIBILITY_LOOKUP("EMVELIGIBILITY"),
	
	STANDALONE_REFUND_GIFTCARD("egccredit"),
	CREDENTIALS_INQUIRY("credentialsinquiry"),
	
	CATALOG_QUERY("catalogquery"),
	CATALOG_PRODUCT_QUERY("catalogproductquery"),
	CATALOG_PRODUCT_CREATE("catalogproductcreate"),
	CATALOG_PRODUCT_UPDATE("catalogproductUPDATE"),
	CATALOG_PRODUCT_DELETE("catalogproductdelete"),
	
	MONEY_TRANSFER_OCT_EMVCARD("EMVOCTDISBURSEMENT"),
	MONEY_TRANSFER_OCT_CREDITCARD("EMVSWIPEOCTDISBURSEMENT"),
	
	TIP_ADJUST("ccupdatetip"),
	OCT_FUNDING("settle"),
	
	CASH_ADVANCE_EMVCARD("emvchipcashadvance"),
	CASH_ADVANCE_EMV_SWIPE("emvswipecashadvance"),
	CASH_BENEFIT_PURCHASE("cbpurchase"),
	FOOD_STAMP_PURCHASE("fspurchase"),
	
	CASH_BENEFIT_BALANCE_INQUIRY("cbbainquiry"),
	FOOD_STAMP_BALANCE_INQUIRY("fsbainquiry"),
	LINKED_REFUND_FOOD_STAMP("fsreturn"),
	
	COMPLETE_DCC("");
	

	/**
	 * Fixed at construction; toString exposes it, and fromText compares against it.
	 */
	private final String textCode;
	
	private ConvergeTransactionType(String textCode) {
		this.textCode = textCode;
	}
	
	/**
	 * Find corresponding ConvergeTransactionType constant for the given textCode
	 * @param text to search for
	 * @return ConvergeTransactionType constant matching the given text
	 * @throws IllegalArgumentException if textCode not found
	 */
	public static ConvergeTransactionType fromText(String text) throws IllegalArgumentException {
		
		// A null text skips the scan and ends in the exception below, just like text that matches
		// nothing.
		if (text != null) {
			// values() returns the constants in declaration order, so when two constants share a
			// code, the earlier one wins.
			for (ConvergeTransactionType transactionType : ConvergeTransactionType.values()) {
				// The comparison ignores case, so "CCSALE" and "ccsale" both return
				// SALE_CREDITCARD.
				if (text.equalsIgnoreCase(transactionType.textCode)) {
					return transactionType;
				}
			}
		}
		
		// The message embeds the searched text as given, which is "null" for null input.
		throw new IllegalArgumentException("No ConvergeAPITransactionType constant with text " + text + " found");
		
	}

	@Override
	public String toString() {
		// Returns the text code, not name(), so SALE_CREDITCARD prints as "ccsale"; passing the
		// result to fromText round-trips for every constant except COMPLETE_DCC.
		return textCode;
	}
	
}
