/*
 * Builds the tag-to-value map sent back for an EMV card transaction outcome. Issuer authorization
 * goes under 91, the response code under 8A, and the script templates under 71 and 72, followed by
 * app-wide custom tags from ECLCommerce and finally the response code under D1. A null outcome
 * gives an empty map.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.util.Hex;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EmvCardTransactionOutcomeTLVConversion {

    private static final Logger log = LoggerFactory.getLogger(EmvCardTransactionOutcomeTLVConversion.class);
    public static final CommerceLogger logger = CommerceLogger.getLogger(log, EmvCardTransactionOutcomeTLVConversion.class.getName());

    public static Map<String, String> toMap(ECLEmvCardTransactionOutcome emvCardAuthenticationData, boolean ccOverride) {
        Map<String, String> map = new HashMap<>();

        if (emvCardAuthenticationData == null) {
            return map;
        }

        String scriptCommand = emvCardAuthenticationData.getIccIssuerAuthorization();
        if (scriptCommand != null) {
            map.put("91", scriptCommand);
        }
        String respCode = emvCardAuthenticationData.getIssuerResponse();
        // Since && binds tighter, this reads as ccOverride, or an AID that is present and contains
        // the ECLEmvApplicationProviderRid.AMEX RID. Only then, and only with non-empty issuer
        // authorization data, the last four characters are run through Hex.decode; for example, a
        // 20-character value uses characters 16 to 19.
        if (ccOverride || emvCardAuthenticationData.getIccAid() != null && emvCardAuthenticationData.getIccAid().contains(ECLEmvApplicationProviderRid.AMEX.getRid())) {
            if (scriptCommand != null && !scriptCommand.isEmpty()) {
                // use end of issuer authorization data as the response code
                respCode = Hex.decode(scriptCommand.substring(scriptCommand.length()-4));
            }
        }

        // With no response code from either source, 8A falls back to the default approval or
        // decline value, chosen by whether the authorization result counts as approved.
        if (respCode == null || respCode.isEmpty()) {
            ECLTransactionAuthorizationResult authResult = emvCardAuthenticationData.getAuthorizationResult();
            logger.debug("no ARC provided, use default for authorization result{}",  authResult);
            if (ECLTransactionAuthorizationResult.isApproved(authResult)) {
                respCode = IssuerResponseCode.DEFAULT_APPROVAL.toString();
            } else {
                respCode = IssuerResponseCode.DEFAULT_DECLINE.toString();
            }
        }
        map.put("8A", respCode);

        String scriptTemplateOne = emvCardAuthenticationData.getIssuerScriptTemplateOne();
        if (!ECLStringUtil.isNullOrEmpty(scriptTemplateOne, true))
            map.put("71", scriptTemplateOne);
        String scriptTemplateTwo = emvCardAuthenticationData.getIssuerScriptTemplateTwo();
        if (!ECLStringUtil.isNullOrEmpty(scriptTemplateTwo, true))
            map.put("72", scriptTemplateTwo);

        // Custom tags are inserted after the standard ones, so a custom tag with the same key
        // replaces 91, 8A, 71 or 72.
        for (String customTag : ECLCommerce.getCustomTlvList().keySet()) {
            String customTagValue = ECLCommerce.getCustomTlvList().get(customTag);
            map.put(customTag, customTagValue);
            logger.debug("inserting custom tag: {} with value: {}", customTag, customTagValue);
        }

        // D1 is written after the custom tags, so a custom D1 entry never survives; a missing
        // response code is written as ND.
        ECLResponseCode responseCode = emvCardAuthenticationData.getResponseCode();
        if (responseCode == null) {
            logger.debug("no response code - assume decline");
            responseCode = new ECLResponseCode("ND");
        }
        map.put("D1", responseCode.getCode());

        return map;
    }
}
