/*
 * Converts hex strings from the terminal into EMV capability and cardholder-verification objects,
 * and back. Terminal capabilities travel as exactly three bytes: card input, then CVM, then
 * security. toHexString writes them in the same order that parseEmvTerminalCapabilities reads. CVM
 * rule lists are read as consecutive method/condition byte pairs, while a single outcome is read
 * as method, condition and result bytes. Both take the failure action from the method byte in the
 * same way. Null, blank or wrongly sized input gives null or an empty list.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.CvmRule;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;

import java.util.ArrayList;
import java.util.List;

public abstract class EmvCapabilityCodec {

    /**
     * Trims before decoding, so surrounding whitespace is tolerated; anything that does not decode
     * to exactly three bytes gives null.
     */
    public static IngenicoEmvTerminalCapabilities parseEmvTerminalCapabilities(String str) {
        if (StringUtil.isNotBlank(str)) {
            String hexString = str.trim();
            byte[] bytes = HexDataUtil.hexStringToByteArray(hexString);
            if (bytes != null && bytes.length == 3) {
                IngenicoEmvTerminalCapabilities capabilities = new IngenicoEmvTerminalCapabilities();
                capabilities.setCardInputCapabilities(EmvTerminalCardInputCapabilityType.getTypesForHexValue(bytes[0]));
                capabilities.setCvmCapabilities(EmvTerminalCvmCapabilityType.getTypesForHexValue(bytes[1]));
                capabilities.setSecurityCapabilities(EmvTerminalSecurityCapabilityType.getTypesForHexValue(bytes[2]));
                return capabilities;
            }
        }
        return null;
    }

    public static String toHexString(IngenicoEmvTerminalCapabilities capabilities) {
        if (capabilities != null) {
            // Writes bytes in the same positions the parser reads, so the hex output splits back
            // into the same three groups.
            byte[] bytes = new byte[3];
            bytes[0] = capabilities.getCardInputCapabilitiesAsByte();
            bytes[1] = capabilities.getCvmCapabilitiesAsByte();
            bytes[2] = capabilities.getSecurityCapabilitiesAsByte();
            return HexDataUtil.byteArrayToHexString(bytes);
        }
        return null;
    }

    /**
     * Returns an empty list, never null, for null input or fewer than two decoded bytes.
     */
    public static List<CvmRule> parseCardholderValidationRules(String str) {
        byte[] bytes;
        List<CvmRule> rules = new ArrayList<>();
        if (str != null) {
            bytes = HexDataUtil.hexStringToByteArray(str);
        } else {
            bytes = null;
        }

        if (bytes != null && bytes.length > 1) {
            // Steps over byte pairs and stops before an unpaired trailing byte: five bytes give
            // two rules, from bytes 0-1 and 2-3, and byte 4 is ignored.
            for (int i = 0; i < bytes.length - 1; i += 2) {
                byte methodByte = bytes[i];
                byte conditionByte = bytes[i + 1];

                CardholderValidationMethod method = CardholderValidationMethod.getCardholderValidationMethodByByte(methodByte);
                CardholderValidationRule validationRule = CardholderValidationRule.getCardholderValidationRuleByByte(conditionByte);
                // The & 0xFF stops a negative byte such as 0xC2 (-62) from turning into "ffffffc2"
                // in Integer.toHexString. The second character of the 8-wide binary string is then
                // parsed as the 0 or 1 that selects the failure action.
                CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(
                        Integer.parseInt(
                                HexDataUtil.hexStringToBinaryString(Integer.toHexString(methodByte & 0xFF), 8).substring(1, 2)));

                rules.add(new CvmRule(method, validationRule, failureAction));
            }
        }
        return rules;
    }

    public static CardholderValidationOutcome parseCardholderValidationOutcome(String str) {
        byte[] bytes;
        if (str != null) {
            bytes = HexDataUtil.hexStringToByteArray(str);
        } else {
            bytes = null;
        }
        // Exactly three bytes are needed, read in order as method, condition and result; any other
        // length gives null.
        if (bytes != null && bytes.length == 3) {
            byte methodByte = bytes[0];
            byte conditionByte = bytes[1];
            byte resultByte = bytes[2];

            CardholderValidationMethod method = CardholderValidationMethod.getCardholderValidationMethodByByte(methodByte);
            CardholderValidationRule validationRule = CardholderValidationRule.getCardholderValidationRuleByByte(conditionByte);
            CardholderValidationResult validationResult = CardholderValidationResult.getCardholderValidationResultByByte(resultByte);

            // Uses the same bit extraction as parseCardholderValidationRules, so a rule and an
            // outcome with the same method byte get the same failure action.
            CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(
                    Integer.parseInt(
                            HexDataUtil.hexStringToBinaryString(Integer.toHexString(methodByte & 0xFF), 8).substring(1, 2)));

            return new CardholderValidationOutcome(method, validationRule, failureAction, validationResult);
        }
        return null;
    }

}
