/*
 * Maps two flags, whether authorisation is online and whether a smartcard is used, to one of four
 * authorisation progress values, using one stateless static method.
 */
package com.fenterio.commerce;

public class ECLTransactionProgressUtil
{
    public static ECLTransactionProgress getAuthorizationProgress(boolean online, boolean smartCard)
    {
        ECLTransactionProgress applicableTransactionProgress;
        // The online flag picks the branch and smartCard picks within it, so every input gets a
        // value; for example online=false with smartCard=true returns
        // SMARTCARD_PROCESSING_OFFLINE.
        if (online)
        {
            if (smartCard)
            {
                applicableTransactionProgress = ECLTransactionProgress.SMARTCARD_PROCESSING_ONLINE;
            }
            else
            {
                applicableTransactionProgress = ECLTransactionProgress.ONLINE_AUTHORISATION;
            }
        }
        else
        {
            if (smartCard)
            {
                applicableTransactionProgress = ECLTransactionProgress.SMARTCARD_PROCESSING_OFFLINE;
            }
            else
            {
                applicableTransactionProgress = ECLTransactionProgress.OFFLINE_AUTHORISATION;
            }
        }

        return applicableTransactionProgress;
    }
}
