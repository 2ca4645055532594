/*
 * Turns hex-encoded EMV cardholder verification data into typed objects. parseCvmList reads a list
 * of two-byte method/rule entries, and parseCvmResult reads a single three-byte
 * method/condition/result record. Both look up enums by byte value. Both also take the failure
 * action from bit 0x40 of the method byte, using the same hex-to-binary-string steps. Nothing is
 * shared between calls; each call builds new objects.
 */
package com.fenterio.terminal.roam.util;

import com.fenterio.commerce.datatype.HexDataUtil;
import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.terminal.roam.CvmEvaluation;
import com.fenterio.terminal.roam.CvmRuleEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class CardholderValidationParser {
    /**
     * Parses hex-formatted CVM list data as pairs of method and rule bytes.
     * @param cvmListHex CVM list in hex
     * @return CVM rules
     */
    public static List<CvmRuleEntry> parseCvmList(String cvmListHex) {
        // A null input, or one that decodes to fewer than two bytes, returns this empty list
        // rather than null.
        ArrayList<CvmRuleEntry> rules = new ArrayList<>();
        byte[] data = null;

        if (cvmListHex != null) {
            data = HexDataUtil.hexStringToByteArray(cvmListHex);
        }

        if (data != null) {
            if (data.length > 1) {
                // Entries are read in pairs, and an odd trailing byte is skipped; for example, 5
                // bytes yield entries at offsets 0 and 2, and byte 4 is ignored.
                for (int i = 0; i < data.length - 1; i += 2) {
                    byte methodByte = data[i];
                    byte ruleByte = data[i + 1];
                    CardholderValidationMethod cvm = CardholderValidationMethod.getCardholderValidationMethodByByte(methodByte);
                    CardholderValidationRule rule = CardholderValidationRule.getCardholderValidationRuleByByte(ruleByte);

                    // Masking with 0xFF stops sign extension; without it, a byte 0x9F would become
                    // "ffffff9f" instead of "9f".
                    String hexMethod = Integer.toHexString(methodByte & 0xFF);
                    String bitString = HexDataUtil.hexStringToBinaryString(hexMethod, 8);
                    // Index 1 of the 8-character binary string is bit 0x40; for example, 0x42
                    // gives "01000010", so bitParam is 1.
                    String substring = bitString.substring(1, 2);
                    int bitParam = Integer.parseInt(substring);
                    CardholderValidationFailureAction failureAction =
                            CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(bitParam);
                    rules.add(new CvmRuleEntry(cvm, rule, failureAction));
                }
            }
        }

        return rules;
    }

    /**
     * Interprets 3 bytes of evaluated CVM data (method, condition, result).
     * @param evaluatedCvmHex evaluated CVM result in hex
     * @return parsed CVM evaluation, or null if the data is not exactly 3 bytes.
     */
    public static CvmEvaluation parseCvmResult(String evaluatedCvmHex) {
        byte[] data = null;
        if (evaluatedCvmHex != null) {
            data = HexDataUtil.hexStringToByteArray(evaluatedCvmHex);
        }
        CvmEvaluation cvmEvaluation = null;

        if (data != null) {
            // Any length other than exactly 3 bytes, including null input, leaves the result null.
            if (data.length == 3) {
                byte cvmByte = data[0];
                byte conditionByte = data[1];
                byte resultByte = data[2];
                CardholderValidationMethod method = CardholderValidationMethod.getCardholderValidationMethodByByte(cvmByte);
                CardholderValidationRule condition = CardholderValidationRule.getCardholderValidationRuleByByte(conditionByte);
                CardholderValidationResult result = CardholderValidationResult.getCardholderValidationResultByByte(resultByte);

                String hexMethod = Integer.toHexString(cvmByte & 0xFF);
                String bitString = HexDataUtil.hexStringToBinaryString(hexMethod, 8);
                String substring = bitString.substring(1,2);
                int bitParam = Integer.parseInt(substring);
                CardholderValidationFailureAction failureAction = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(bitParam);
                cvmEvaluation = new CvmEvaluation(method, condition, failureAction, result);
                // The caller's original hex string is kept unchanged, not re-encoded from the
                // parsed bytes.
                cvmEvaluation.responseCode = evaluatedCvmHex;
            }
        }

        return cvmEvaluation;
    }
}
