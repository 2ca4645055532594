package com.fenterio.commerce.datatype;

/**
 * This class lists all possible valid POS Entry modes.
 */
public enum ECLPosEntryMode {
	
	/**
	 * Each constant carries the code that fromCode matches. UNSET and NO_MATCH use words, the
	 * numbered modes use two-digit strings, and the last two use their own names. Codes must stay
	 * unique, because fromCode returns the first match in declaration order.
	 */
	UNSET("UNSET"),	
	/**
	 * The value has no matching PosEntryMode value.
	 */
	NO_MATCH("NOMATCH"),
	
	/**
	 * A POS Entry mode that has not been configured or provided by the merchant application.
	 */
	UNKNOWN("00"),
	/**
	 * The card information has been manually input and a physical card exist.
	 */
	MANUAL_ENTRY_CARD_PRESENT("01"),
	/**
	 * The card information has been obtained by a swiped transaction.
	 */
	SWIPED("02"),
	/**
	 * POS Entry mode for a barcode event.
	 */
	BAR_CODE("03"),
	/**
	 * POS Entry mode for a OCR event.
	 */
	OCR("04"),
	/**
	 * An EMV transaction, chip read with contacts.
	 */
	EMV_CHIP_WITH_CVV_OR_ICVV("05"),
	/**
	 * Proximity or contactless transaction
	 */
	EMV_CHIP_PROXIMITY("07"),
	/**
	 * The card information has been manually input and a physical card does not exist.
	 */
	MANUAL_ENTRY_CARD_NOT_PRESENT("08"),
	/**
	 * A POS Entry mode for MSR fallback.
	 */
	EMV_CHIP_MSR_FALLBACK("80"),
	/**
	 * A POS Entry mode for ecommerce transactions.
	 */
	ECOMMERCE("81"),
	/**
	 * The card information has been obtained by a swipe with all tracks.
	 */
	SWIPED_ALL_TRACKS("90"),

	/**
	 * Proximity or contactless transaction - Chip to MSD Mode
	 */
	MSD_PROXIMITY("91"),

	/**
	 * An EMV transaction, chip read with contacts.
	 */
	EMV_CHIP_WITH_NO_CVV_OR_ICVV("95"),

	/**
     * Indicating that Contactless transaction EMV chip fallback to Contact EMV chip POS entry mode
     */
    EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP("EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP"),

    /**
     * Indicating that we are not sure of full PAN data entry was manual or not.
     * For such cases, the card presence must be determined separately.
     */
    MANUAL_ENTRY_PRESENCE_UNKNOWN("MANUAL_ENTRY_PRESENCE_UNKNOWN");
	
	/**
	 * The POS Entry mode code.
	 */
	private final String code;
	
	/**
	 * Construct a POSEntryMode value with its code.
	 * 
	 * @param aCode The POS Entry mode code.
	 */
	private ECLPosEntryMode(String aCode) {
		code = aCode;
	}
	
	/**
	 * Get the PosEntryMod object from the supplied value.
	 * @param aCode The code to look up, compared case insensitively.
	 * @return The matching mode, or NO_MATCH if none is found.
	 */
	public static ECLPosEntryMode fromCode(String aCode) {
		
		// Null, or a code no constant has, gives NO_MATCH. Matching ignores case, so "nomatch" and
		// "unset" also resolve to their constants.
		if ( aCode != null) {
			for (ECLPosEntryMode posEntryMode : ECLPosEntryMode.values()) {
				if (aCode.equalsIgnoreCase(posEntryMode.code)) {
					return posEntryMode;
				}
			}
		}

		return NO_MATCH;		
	}
	
	public String getCode() {
		return code;
	}
	
	public boolean isKnownValue() {
		
		return ECLPosEntryMode.isKnownValue(this);
	}
	
	/**
	 * UNSET, NO_MATCH, UNKNOWN and null are not known values, even though UNKNOWN has the code
	 * "00".
	 */
	public static boolean isKnownValue(ECLPosEntryMode mode) {
		
		return 
				mode != null &&
				mode != UNSET &&
				mode != NO_MATCH &&
				mode != UNKNOWN; 
	}
}
