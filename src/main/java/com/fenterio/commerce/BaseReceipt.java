/*
 * Keeps the state shared by receipt implementations: account information, an optional custom
 * message, a locale and the receipt requestor. It turns the account information into the merchant
 * phone, address line and city/state/postal line printed on a receipt. Each of those three getters
 * returns null while no account information is set. A static helper masks a PAN by passing it
 * straight to PanMasking.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.Locale;

/**
 * Base abstract class for receipt based implementors of the {@link com.fenterio.commerce.ECLReceiptInterface}
 */
abstract class BaseReceipt implements ECLReceiptInterface
{
    /**
     * Protected so subclasses can read account details directly. It stays null until
     * setAccountInformation is called, which is why every contact getter below checks it first.
     */
    protected ECLAccountInformation accountInformation;
    private   String                customMessage;
    /**
     * The en-US locale is used until setLocale replaces it; setLocale accepts any value, including
     * null.
     */
    private   Locale                locale           = new Locale("en", "US");
    private   ECLReceiptRequestor   receiptRequestor;

    public void setAccountInformation(ECLAccountInformation accountInformation)
    {
        this.accountInformation = accountInformation;
    }

    @Override
    public void setCustomMessage(String customMessage)
    {
        this.customMessage = customMessage;
    }

    public String getCustomMessage()
    {
        return customMessage;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public ECLReceiptRequestor getReceiptRequestor()
    {
        return this.receiptRequestor;
    }

    public void setReceiptRequestor(ECLReceiptRequestor receiptRequestor)
    {
        this.receiptRequestor = receiptRequestor;
    }

    public String getContactPhone()
    {
        if (accountInformation != null)
        {
            return accountInformation.getContactPhone();
        }
        return null;
    }

    public String getAddress()
    {
        if (accountInformation != null)
        {
            return accountInformation.getAddress1();
        }
        return null;
    }

    public String getCityAndStateInfo()
    {
        // Null means no account information at all. With account information whose city, state and
        // postal code are all blank, the result is an empty string instead.
        if (accountInformation != null)
        {
            return formatCityStateZip();
        }
        return null;
    }

    /**
     * Builds "City, State Postal" from trimmed parts, skipping any part that isNullOrEmpty(...,
     * true) reports as empty. A separator is added only when text already precedes it. For
     * example, city " Austin ", blank state and postal "78701" give "Austin 78701", while a blank
     * city with state "TX" and postal "78701" give "TX 78701".
     */
    private String formatCityStateZip()
    {
        StringBuilder sb = new StringBuilder();

        if (!ECLStringUtil.isNullOrEmpty(accountInformation.getCity(), true))
        {
            sb.append(accountInformation.getCity().trim());
        }

        if (!ECLStringUtil.isNullOrEmpty(accountInformation.getStateProvince(), true))
        {
            if (sb.length() != 0)
            {
                sb.append(", ");
            }
            sb.append(accountInformation.getStateProvince().trim());
        }

        if (!ECLStringUtil.isNullOrEmpty(accountInformation.getPostalCode(), true))
        {
            if (sb.length() != 0)
            {
                sb.append(" ");
            }
            sb.append(accountInformation.getPostalCode().trim());
        }

        return sb.toString();
    }

    /**
     * Generates the string that represents a masked PAN for receipt purposes
     *
     * @param pan The PAN to mask
     * @return The masked PAN
     */
    public static String generateMaskPanForReceipt(String pan)
    {
        return PanMasking.maskPan(pan);
    }
}
