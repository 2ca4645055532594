package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLStringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Logic to assist with converting from the normalized data model to the format the gateway expects (or the format the
 * gateway returns).
 */
class GatewayConverters
{
    private GatewayConverters()
    {
    }

    /**
     * Reads tag "40" as MMddyyyy and returns it as ISO UTC midnight. Example: "MMddyyyy" input
     * becomes "yyyy-MM-ddT00:00:00.000Z". Null map, missing tag or any parse failure gives null.
     */
    static String convertMmddyyyyToIso(Map<String, String> responseTags)
    {
        if (responseTags == null)
        {
            return null;
        }

        String dateTimeString = responseTags.get("40");

        if (ECLStringUtil.isNullOrEmpty(dateTimeString, true))
        {
            return null;
        }

        try
        {
            DateFormat source = new SimpleDateFormat("MMddyyyy", Locale.US);
            // Both formats use UTC, so the calendar day does not shift by the local offset.
            source.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency
            Date parse = source.parse(dateTimeString.trim());

            DateFormat dest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dest.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency
            return dest.format(parse);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The inverse of convertMmddyyyyToIso. The time of day is dropped, and a blank or unparseable
     * input gives null.
     */
    static String convertIsoToMmddyyyy(String isoTimestamp)
    {
        if (ECLStringUtil.isNullOrEmpty(isoTimestamp, true))
        {
            return null;
        }

        try
        {
            DateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            source.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency.
            Date parse = source.parse(isoTimestamp.trim());

            DateFormat dest = new SimpleDateFormat("MMddyyyy", Locale.US);
            dest.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency.
            return dest.format(parse);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Always returns a value, never null. Any missing input or unmapped CVM result falls back to
     * NO_CVM_PERFORMED.
     */
    static UnifiedGatewayEnumCardholderVerificationMethod getCardholderVerificationMethod(ECLEmvCardData emvCardData)
    {
        // The only possible values are NO_CVM_PERFORMED or the Cardholder Verification Method retrieved from the
        // chip card. Default to NO_CVM_PERFORMED
        if (emvCardData == null)
        {
            return UnifiedGatewayEnumCardholderVerificationMethod.NO_CVM_PERFORMED;
        }

        Map<String, String> parsedTlvMap = emvCardData.getTlvDataAsMap();
        if (parsedTlvMap == null || parsedTlvMap.isEmpty())
        {
            return UnifiedGatewayEnumCardholderVerificationMethod.NO_CVM_PERFORMED;
        }

        // get the Cardholder Verification Method Results tag
        String cardholderVerificationMethodString = parsedTlvMap.get("9F34");
        if (ECLStringUtil.isNullOrEmpty(cardholderVerificationMethodString, true))
        {
            return UnifiedGatewayEnumCardholderVerificationMethod.NO_CVM_PERFORMED;
        }

        UnifiedGatewayEnumCardholderVerificationMethod cvm = UnifiedGatewayEnumCardholderVerificationMethod.getCvmFromCommerceCvm(EmvUtil.convertCvmr(cardholderVerificationMethodString));
        if (cvm == null)
        {
            return UnifiedGatewayEnumCardholderVerificationMethod.NO_CVM_PERFORMED;
        }

        // success!
        return cvm;
    }

    /**
     * A null list gives null and an empty list gives an empty list. Unlike
     * getTerminalOutputCapabilities, a null list is not turned into an empty one.
     */
    static List<UnifiedGatewayEnumCardholderVerificationCapability> getCardholderVerificationCapabilities(ECLCardData cardData)
    {
        if (cardData == null)
        {
            return null;
        }

        List<ECLCardholderVerificationCapability> commerceCapabilities = cardData.getCardholderVerificationCapabilities();
        if (commerceCapabilities == null)
        {
            return null;
        }

        if (commerceCapabilities.isEmpty())
        {
            return new ArrayList<>();
        }

        // capabilities available
        List<UnifiedGatewayEnumCardholderVerificationCapability> capabilities = new ArrayList<>();

        for (ECLCardholderVerificationCapability commerceItem : commerceCapabilities)
        {
            capabilities.add(UnifiedGatewayEnumCardholderVerificationCapability.getCvcFromCommerceCvc(commerceItem));
        }

        return capabilities;
    }

    static List<UnifiedGatewayEnumTerminalOutputCapability> getTerminalOutputCapabilities(ECLCardData cardData)
    {
        if (cardData == null)
        {
            return null;
        }

        List<ECLTerminalOutputCapability> commerceCapabilities = cardData.getTerminalOutputCapabilities();
        // A null list and an empty list both give an empty list. Only a null cardData gives null.
        if (commerceCapabilities == null || commerceCapabilities.isEmpty())
        {
            return new ArrayList<>();
        }

        // capabilities available
        List<UnifiedGatewayEnumTerminalOutputCapability> capabilities = new ArrayList<>();

        for (ECLTerminalOutputCapability commerceTerminalOutputCapability : commerceCapabilities)
        {
            capabilities.add(UnifiedGatewayEnumTerminalOutputCapability.getTerminalOutputCapabilityFromCommerceTerminalOutputCapability(commerceTerminalOutputCapability));
        }

        return capabilities;
    }

    /**
     * Month is zero-padded and year is used as-is. Month 3 with year 2025 gives "03/2025"; month 3
     * with year 25 gives "03/25". A month or year below 1 gives null.
     */
    static String getExpirationDate(CardDetails cardDetails)
    {
        if (cardDetails == null)
        {
            return null;
        }

        int expirationMonth = cardDetails.getExpirationMonth();
        int expirationYear = cardDetails.getExpirationYear();

        if (expirationMonth < 1 || expirationYear < 1)
        {
            return null;
        }

        String month = String.format("%02d", expirationMonth);
        return month + "/" + expirationYear;
    }

    /**
     * Formats a Date-Time into ISO 8601 format.
     *
     * @param date The date to convert to string.
     * @return The date, in string format; null if the date is null.
     */
    static String formatIsoDate(Date date)
    {
        if (date == null)
        {
            return null;
        }

        // Always formatted in UTC with a literal "Z".
        DateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        source.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency.

        return source.format(date);
    }

    /**
     * Parses a Date-Time that is emitted from the gateway. This will convert from UTC component to local component.
     *
     * @param isoDate An ISO date string in the format <tt>yyyy-MM-dd'T'HH:mm:ss.SSS'Z'</tt>
     * @return The ISO date, in a date object. Null, if null or empty, or if there was data but the date didn't parse.
     */
    static Date parseIsoDateLocal(String isoDate)
    {
        // A blank or unparseable input gives null. Unlike the converters above, the input is
        // parsed untrimmed.
        if (ECLStringUtil.isNullOrEmpty(isoDate, true))
        {
            return null;
        }

        DateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        source.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency.
        try
        {
            Date date1 = source.parse(isoDate);

            DateFormat dest = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dest.setTimeZone(TimeZone.getDefault());
            String data2 = dest.format(date1);
            return dest.parse(data2);
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    /**
     * Parses a Date-Time that is emitted from the gateway.
     *
     * @param isoDate An ISO date string in the format <tt>yyyy-MM-dd'T'HH:mm:ss.SSS'Z'</tt>
     * @return The ISO date, in a date object. Null, if null or empty, or if there was data but the date didn't parse.
     */
    static Date parseIsoDate(String isoDate)
    {
        if (ECLStringUtil.isNullOrEmpty(isoDate, true))
        {
            return null;
        }

        DateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        source.setTimeZone(TimeZone.getTimeZone("UTC")); // set to UTC for consistency.
        try
        {
            return source.parse(isoDate);
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    /**
     * Only VOIDED, HELD_FOR_REVIEW, SETTLED and AUTHORIZED map to a known state. Every other
     * state, or a null transaction or state, gives UNKNOWN.
     */
    static ECLTransactionState getTransactionState(PaymentTransaction gatewayTransaction)
    {
        ECLTransactionState eclTransactionState;
        if (gatewayTransaction != null &&
            gatewayTransaction.getTransactionAuthorizationState() != null)
        {
            switch (gatewayTransaction.getTransactionAuthorizationState())
            {
            case VOIDED:
                eclTransactionState = ECLTransactionState.VOID;
                break;

            case HELD_FOR_REVIEW:
                eclTransactionState = ECLTransactionState.UNDER_REVIEW;
                break;

            case SETTLED:
                eclTransactionState = ECLTransactionState.COMMITTED;
                break;

            case AUTHORIZED:
                eclTransactionState = ECLTransactionState.UNCOMMITTED;
                break;

            default:
                eclTransactionState = ECLTransactionState.UNKNOWN;
                break;
            }
        }
        else
        {
            eclTransactionState = ECLTransactionState.UNKNOWN;
        }
        return eclTransactionState;
    }

    /**
     * Returns the text before the first space, so "A B C" gives "A". A single-word name gives
     * null, because getHolderLastName returns it whole.
     */
    static String getHolderFirstName(CardDetails cardDetails)
    {
        if (cardDetails == null ||
            ECLStringUtil.isNullOrEmpty(cardDetails.getHolderName(), true))
        {
            return null;
        }

        String name = cardDetails.getHolderName().trim();

        int firstSpace = name.indexOf(" ");
        if (firstSpace == -1)
        {
            return null;
        }

        return name.substring(0, firstSpace);
    }

    /**
     * Returns the text after the first space, so "A B C" gives "B C". A single-word name is
     * returned whole.
     */
    static String getHolderLastName(CardDetails cardDetails)
    {
        if (cardDetails == null ||
            ECLStringUtil.isNullOrEmpty(cardDetails.getHolderName(), true))
        {
            return null;
        }

        String name = cardDetails.getHolderName().trim();

        int firstSpace = name.indexOf(" ");
        if (firstSpace == -1)
        {
            return name;
        }

        return name.substring(firstSpace + 1);
    }

    /**
     * Null and any type other than mail or telephone order map to IN_PERSON.
     */
    static UnifiedGatewayEnumShopperInteraction toShopperInteraction(ECLShopperInteractionType shopperInteractionType)
    {
        if (shopperInteractionType == null)
        {
            // IN_PERSON is the default value.
            return UnifiedGatewayEnumShopperInteraction.IN_PERSON;
        }

        switch (shopperInteractionType)
        {
        case MAIL_ORDER:
            return UnifiedGatewayEnumShopperInteraction.MAIL_ORDER;

        case TELEPHONE_ORDER:
            return UnifiedGatewayEnumShopperInteraction.TELEPHONE_ORDER;

        default:
            return UnifiedGatewayEnumShopperInteraction.IN_PERSON;
        }
    }

}
