package com.fenterio.terminal.roam.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CardDataUtil {
    private static final Pattern track1Pattern = Pattern.compile("^%([A-Z])([0-9\u0000]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)([^\\?]+)\\?$");
    private static final Pattern track2Pattern = Pattern.compile("^;([0-9\u0000]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?");

    /** Try to get the service code from track data.
     * @param track1 track 1 data
     * @param track2 track 2 data
     * @return Service code (or null)
     */
    public static String getServiceCodeFromTrackData(final String track1, final String track2) {
        String serviceCode = null;
        if (StringUtil.isNotBlank(track2)) {
            String clearTextTrack2 = track2.trim();
            Matcher matchTrack2 = track2Pattern.matcher(clearTextTrack2);

            if (matchTrack2.matches()){
                serviceCode = matchTrack2.group(3);
            }
        }

        if (StringUtil.isNotBlank(serviceCode)) {
            return serviceCode;
        }

        if (StringUtil.isNotBlank(track1)) {
            String clearTextTrack1 = track1.trim();
            Matcher matchTrack1 = track1Pattern.matcher(clearTextTrack1);

            if (matchTrack1.matches()){
                serviceCode = matchTrack1.group(5);
            }
        }

        if (StringUtil.isNotBlank(serviceCode)) {
            return serviceCode;
        }

        return null;
    }


    /** Returns ordered table of the cardholder name parts.
     * @param cardholderName the cardholder name, optionally in "LAST/FIRST" form
     * @return two-element array: first name at index 0, last name at index 1 (either may be null)
     */
    public static String[] splitCardholderNameParts(final String cardholderName) {
        String[] company = {null, null};

        if(cardholderName != null && !cardholderName.trim().isEmpty()) {
            if(cardholderName.contains("/")){
                String[] nameSplit = cardholderName.trim().split("/");
                if(nameSplit.length > 0){
                    if (!nameSplit[0].trim().isEmpty()) {
                        company[1] = nameSplit[0].trim();
                    }

                    if (nameSplit.length == 2) {
                        if (!nameSplit[1].trim().isEmpty()) {
                            company[0] = nameSplit[1].trim();
                        }
                    }
                }
            } else {
                company[0] = cardholderName.trim();
            }
        }
        return company;
    }
}
