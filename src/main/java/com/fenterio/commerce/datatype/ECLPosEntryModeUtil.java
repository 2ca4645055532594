package com.fenterio.commerce.datatype;

public class ECLPosEntryModeUtil {

	/**
	 * Converts the ECLPosEntryMode card entry mode to the ECLPosEntryModeE4 equivalent. 
	 * 	
	 * <p>If there is no E4 equivalent then the value will be set to ECLPosEntryModeE4.NO_MATCH or null.
	 * <p>If the specific card data is not available then the POS Entry will be determined based on the value specified by ECLTriState.
	 * 
	 * @param posEntryMode			The card data POS entry mode  
	 * @param cardPresence			The state of card presence
	 * @return 						Returns the E4 equivalent of the ECLPosEntryMode Card POS Entry Mode. 
	 */
	public static ECLPosEntryModeE4 convertCardPosEntryModeToE4(ECLPosEntryMode posEntryMode, ECLTriState cardPresence) {

		// The result stays null for a null mode, for UNKNOWN, and for any mode not listed, such as
		// UNSET. Modes without an E4 equivalent map to NO_MATCH instead.
		ECLPosEntryModeE4 e4PosEntryCode = null;
		if ( posEntryMode != null) {
			switch (posEntryMode) {

				case NO_MATCH:
					e4PosEntryCode = ECLPosEntryModeE4.NO_MATCH;
					break;
				// ECOMMERCE, BAR_CODE and OCR all map to E4 NO_MATCH, the same as NO_MATCH itself.
				case ECOMMERCE: 
					e4PosEntryCode = ECLPosEntryModeE4.NO_MATCH;
					break;
				case UNKNOWN:
					e4PosEntryCode = null;
					break;
				case MANUAL_ENTRY_CARD_PRESENT:
					e4PosEntryCode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT;					
					break;
				case SWIPED:
				case SWIPED_ALL_TRACKS:
					e4PosEntryCode = ECLPosEntryModeE4.SWIPED;
					break;
				case BAR_CODE:
					e4PosEntryCode = ECLPosEntryModeE4.NO_MATCH;
					break;
				case OCR:
					e4PosEntryCode = ECLPosEntryModeE4.NO_MATCH;
					break;
				case EMV_CHIP_WITH_CVV_OR_ICVV:
				// A contactless read that fell back to the contact chip is reported as a chip read
				// with CVV or iCVV.
				case EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP:
					e4PosEntryCode = ECLPosEntryModeE4.EMV_CHIP_WITH_CVV_OR_ICVV;					
					break;
				case EMV_CHIP_WITH_NO_CVV_OR_ICVV:
					e4PosEntryCode = ECLPosEntryModeE4.EMV_CHIP_WITH_NO_CVV_OR_ICVV;					
					break;
				case EMV_CHIP_PROXIMITY:
					e4PosEntryCode = ECLPosEntryModeE4.EMV_CHIP_PROXIMITY;		
					break;

                case MSD_PROXIMITY:
                    e4PosEntryCode = ECLPosEntryModeE4.MSD_PROXIMITY;
                    break;

				case MANUAL_ENTRY_CARD_NOT_PRESENT:
					e4PosEntryCode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;					
					break;
				case EMV_CHIP_MSR_FALLBACK:
					e4PosEntryCode = ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK;				
					break;
				case MANUAL_ENTRY_PRESENCE_UNKNOWN:
                    // Only an explicit YES counts as card present. NO, UNKNOWN and null all give
                    // card not present.
                    if(cardPresence == ECLTriState.YES) {
                        e4PosEntryCode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT;
                    } else {
                        e4PosEntryCode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
                    }
                    break;

				default:
					e4PosEntryCode = null;
			}		
		}	
		
		return e4PosEntryCode;
	}
	
	/**
	 * Returns the card presence of the transaction
	 * 
	 * @return						The type of card presence for the transaction
	 */
	public static ECLTriState determineCardPresenceFromEntryMode(ECLPosEntryMode posEntryMode) {

		// posEntryMode must not be null, because a switch on a null enum throws
		// NullPointerException.
		ECLTriState cardPresence = ECLTriState.UNKNOWN;		
		
		switch (posEntryMode) {
			
			case MANUAL_ENTRY_CARD_PRESENT:
				cardPresence = ECLTriState.YES;
				break;
			case SWIPED:
				cardPresence = ECLTriState.YES;
				break;
			case SWIPED_ALL_TRACKS:
				cardPresence = ECLTriState.YES;
				break;
			case EMV_CHIP_WITH_CVV_OR_ICVV:
			case EMV_CHIP_MSR_FALLBACK:
				cardPresence = ECLTriState.YES;
				break;
			case MANUAL_ENTRY_CARD_NOT_PRESENT:
				cardPresence = ECLTriState.NO;
				break;
            case EMV_CHIP_PROXIMITY:
            case MSD_PROXIMITY:
                cardPresence = ECLTriState.YES;
                break;
            case EMV_CHIP_WITH_NO_CVV_OR_ICVV:
                cardPresence = ECLTriState.YES;
                break;

			// Modes not listed here, including ECOMMERCE, BAR_CODE, OCR,
			// EMV_CONTACTLESS_FALLBACK_TO_EMV_CHIP, UNSET and NO_MATCH, leave presence UNKNOWN.
			case MANUAL_ENTRY_PRESENCE_UNKNOWN:
			default:
				break;
		}		
		
		return cardPresence;
	} 
}
