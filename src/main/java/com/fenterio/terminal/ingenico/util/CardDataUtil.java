package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.StringTokenizer;

/**
 * Class with helper methods related to payment card processing
 */
public abstract class CardDataUtil {

    /**
     * Mask the necessary portion of the PAN
     *
     * @param pan Payment account number
     *
     * @return The masked payment account number. If an
     * invalid string is provided, return the same string
     * received as input.
     */
    public static String maskPan(String pan) {
        // Keeps the first six and last four digits of a digit run and replaces each digit between
        // them with 0, e.g. 4111111111111111 becomes 4111110000001111. The lookarounds are checked
        // against the input as given, so a run shorter than eleven digits is left unchanged.
        if (pan == null) {
            return null;
        }
        return pan.replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "0");
    }

    /**
     * Parses card data into payment account number (PAN) and track (payment card track data)
     *
     * @param data              the raw card data read from the terminal
     * @param cardDataEntryType the type of entry used to read the card
     *
     * @return Object with PAN and track
     */
    public static CardData parseCardData(String data, CardEntryTypeForCardDataRead cardDataEntryType) {
        if (ECLStringUtil.isNullOrEmpty(data, true)) {
            return null;
        }

        // separator is | for both parse and parseHex
        StringTokenizer token = new StringTokenizer(data, "|");
        // StringTokenizer skips empty tokens, so "a||b" yields two tokens and later fields move up
        // a position instead of leaving a gap. A null cardDataEntryType throws
        // NullPointerException here.
        switch (cardDataEntryType) {
            // With exactly two tokens, they are read as PAN and track. With three or more, the
            // first is ignored and the second and third are PAN and track. Tokens after the third
            // are ignored.
            case SWIPE: {
                if (token.hasMoreTokens()) {
                    String firstToken = token.nextToken();
                    if (!ECLStringUtil.isNullOrEmpty(firstToken, true) && token.hasMoreTokens()) {
                        String pan = token.nextToken();
                        if (!ECLStringUtil.isNullOrEmpty(pan, true)) {
                            if (token.hasMoreTokens()) {
                                String track = token.nextToken();
                                if (!ECLStringUtil.isNullOrEmpty(track, true)) {
                                    // if there are more tokens, the second token is the PAN and the third token is the track
                                    return new CardData()
                                            .setPan(pan)
                                            .setTrack(track);
                                } else {
                                    // third token is null, exit from here
                                    break;
                                }
                            } else {
                                // no more tokens, the first token is the PAN and the second token is the track
                                return new CardData()
                                        .setPan(firstToken)
                                        .setTrack(pan);
                            }
                        } else {
                            // second token is null, exit from here
                            break;
                        }
                    } else {
                        // exit from here
                        break;
                    }
                } else {
                    // exit from here
                    break;
                }
            }
            // EMV data is read as PAN then track; tokens after the second are ignored.
            case EMV: {
                if (token.hasMoreTokens()) {
                    String pan = token.nextToken();
                    if (!ECLStringUtil.isNullOrEmpty(pan, true) && token.hasMoreTokens()) {
                        String track = token.nextToken();
                        if (!ECLStringUtil.isNullOrEmpty(track, true)) {
                            return new CardData()
                                    .setPan(pan)
                                    .setTrack(track);
                        }
                    }
                }
                break;
            }
            // Manual entry needs four tokens: account number, expiry date, security code and
            // track. All four must be present even for card-present entry, where the security code
            // is then dropped.
            case MANUAL_CARD_NOT_PRESENT:
            case MANUAL_CARD_PRESENT: {
                if (token.hasMoreTokens()) {
                    String accountNumber = token.nextToken();
                    if (!ECLStringUtil.isNullOrEmpty(accountNumber, true) && token.hasMoreTokens()) {
                        String expDate = token.nextToken();
                        if (!ECLStringUtil.isNullOrEmpty(expDate, true) && token.hasMoreTokens()) {
                            String sec = token.nextToken();
                            if (!ECLStringUtil.isNullOrEmpty(sec, true) && token.hasMoreTokens()) {
                                String track = token.nextToken();
                                if (!ECLStringUtil.isNullOrEmpty(track, true)) {
                                    CardData cardData = new CardData()
                                            .setPan(accountNumber)
                                            .setExpiryDate(expDate)
                                            .setTrack(track);
                                    if (cardDataEntryType == CardEntryTypeForCardDataRead.MANUAL_CARD_NOT_PRESENT) {
                                        cardData.setSecurityCode(sec);
                                    }
                                    return cardData;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when a required token is missing or empty for the given entry type.
        return null;
    }

    /**
     * Parses hex card data into payment account number (PAN) and track (payment card track data)
     *
     * @param dataHex the EMV tracks in hex
     *
     * @return Object with PAN and track
     */
    public static CardData parseHexCardData(String dataHex) {
        // Returns null for empty input or when the hex cannot be converted, e.g. an odd digit
        // count.
        if (ECLStringUtil.isNullOrEmpty(dataHex, true)) {
            return null;
        }

        byte[] rawTrack2Data = HexDataUtil.hexStringToByteArray(dataHex);
        if (rawTrack2Data == null) {
            return null;
        }

        // The decoded bytes are read as UTF-8 and must then follow the EMV layout, PAN then track,
        // separated by "|".
        String data = new String(rawTrack2Data, StringUtil.utf8);
        return parseCardData(data, CardEntryTypeForCardDataRead.EMV);
    }

    /**
     * Methods of card entry expected to be used with {@link CardDataUtil#parseCardData(java.lang.String, com.fenterio.terminal.ingenico.util.CardDataUtil.CardEntryTypeForCardDataRead)}
     */
    public enum CardEntryTypeForCardDataRead {
        EMV,
        SWIPE,
        MANUAL_CARD_NOT_PRESENT,
        MANUAL_CARD_PRESENT
    }

    /**
     * Components of the card data as parsed by {@link CardDataUtil#parseCardData(java.lang.String, com.fenterio.terminal.ingenico.util.CardDataUtil.CardEntryTypeForCardDataRead)}
     */
    public static class CardData {
        /**
         * Fields and setters are package-private; outside this package only PAN and track are
         * readable.
         */
        String pan;
        String expiryDate;
        String track;
        String securityCode;

        public String getTrack() {
            return track;
        }

        CardData setTrack(String track) {
            this.track = track;
            return this;
        }

        CardData setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public String getPan() {
            return pan;
        }

        /** The key serial number an encrypted track carries as its fourth segment; empty when it has none. */
        public String getEncryptionKsn() {
            return getFourthSegment(track);
        }

        CardData setPan(String pan) {
            this.pan = pan;
            return this;
        }

        CardData setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }
    }

    /**
     * Separates the first segment in a piece of payment card track data, identified by colon delimiters.
     *
     * @param track the input track information to separate
     *
     * @return the first segment of the track
     */
    public static String firstSegment(String track) {
        // Returns the whole string when it has no colon, and "abc:def" gives "abc". A null track
        // throws NullPointerException.
        return track.split(":")[0];
    }

    /**
     * @param eedTrackHex TLV track data with colon (:) delimitation
     *
     * @return the fourth segment, or an empty string if there is none
     */
    public static String getFourthSegment(String eedTrackHex) {
        if(eedTrackHex == null) {
            return "";
        }
        if(eedTrackHex.isEmpty()) {
            return "";
        }
        // split drops trailing empty strings, so "a:b:c:" yields three parts and returns "", while
        // "a:b:c:d:e" returns "d".
        String[] parts = eedTrackHex.split(":");
        if (parts.length < 4) {
            return "";
        }
        return parts[3];
    }
}
