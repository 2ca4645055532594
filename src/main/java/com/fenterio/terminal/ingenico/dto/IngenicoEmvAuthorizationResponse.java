/*
 * Carries the outcome of an EMV authorization back toward the reader. The authorization result is
 * fixed at construction, while EMV tags, response flags and surcharge status are added afterwards.
 * Tag keys are upper-cased on every write and lookup, so tag names match regardless of case.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IngenicoEmvAuthorizationResponse
{
    private ECLSurchargeStatus surchargeStatus;
    /**
     * Keys are always stored upper case; every accessor upper-cases its argument before touching
     * the map.
     */
    private final Map<String, String> emvTags = new HashMap<>();
    private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);

    private final ECLTransactionAuthorizationResult transactionAuthorizationResult;

    public IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult _transactionAuthorizationResult)
    {
        this.transactionAuthorizationResult = _transactionAuthorizationResult;
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult()
    {
        return transactionAuthorizationResult;
    }

    /**
     * A null or empty value removes the tag instead of storing it. Example: putEmvTagValue("9f27",
     * "") deletes any "9F27" entry. A null key with a non-empty value throws NullPointerException
     * from toUpperCase.
     */
    public void putEmvTagValue(String key, String value)
    {
        if(value == null || value.isEmpty())
        {
            // keys are stored upper case
            if(key != null)
            {
                emvTags.remove(key.toUpperCase());
            }
        }
        else
        {
            emvTags.put(key.toUpperCase(), value);
        }
    }

    /**
     * Returns the map's live key view in unspecified order; the keys are in upper case, and
     * removing one through the view removes that tag.
     */
    public Set<String> getEmvTags()
    {
        return emvTags.keySet();
    }

    public String getEmvTagValue(String key)
    {
        // Returns null for a tag that was never stored or was removed by an empty value; a null
        // key throws NullPointerException.
        return emvTags.get(key.toUpperCase());
    }

    public boolean hasEmvTag(String tag)
    {
        return emvTags.containsKey(tag.toUpperCase());
    }

    /**
     * Merges the given flags into the accumulated set, so repeated calls build a union; null is
     * ignored.
     */
    public void addAuthorizationResponseFlag(EnumSet<ECLTransactionProcessingResponseFlag> _authorizationResponseFlags)
    {
        if(_authorizationResponseFlags != null)
        {
            this.authorizationResponseFlags.addAll(_authorizationResponseFlags);
        }
        return;
    }

    public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags()
    {
        // Returns a copy, so callers cannot change the stored flags; copying from an EnumSet works
        // even when it is empty.
        return EnumSet.copyOf(authorizationResponseFlags);
    }

    public ECLSurchargeStatus getSurchargeStatus()
    {
        return surchargeStatus;
    }

    public void setSurchargeStatus(ECLSurchargeStatus surchargeStatus)
    {
        this.surchargeStatus = surchargeStatus;
    }
}
