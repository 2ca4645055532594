/*
 * Decides whether a transaction's receipt allows a signature: true by default, and false only for
 * a contactless Amex payment in Canadian dollars.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLMoney;

public class ReceiptUtil {

    /**
     * A null money always gives true without looking at the AID. Example: CAD, an AID that
     * resolves to AMEX and EMV_PROXIMITY give false, while the same payment with any other entry
     * type gives true.
     */
    public static boolean transactionSupportsSignature(ECLMoney money, String aid, ECLCardEntryType cardEntryType)
    {
        boolean toReturn = true;

        if (money != null)
        {
            ECLEmvApplicationProviderRid appProviderRid = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(aid);

            // No signature for contactless Amex transactions in Canadian dollars.
            if ( (money.getCurrencyCode() == ECLCurrencyCode.CAD) &&
                        (appProviderRid == ECLEmvApplicationProviderRid.AMEX) &&
                        (cardEntryType == ECLCardEntryType.EMV_PROXIMITY) )
            {
                toReturn = false;
            }

        }

        return toReturn;
    }


}
