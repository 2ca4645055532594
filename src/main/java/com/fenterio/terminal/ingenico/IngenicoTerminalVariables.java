/*
 * Reads and writes card reader variables by sending get-variable (29) and set-variable (28)
 * messages through RbaMessageSender, then reading the reply's status and data from the shared
 * RbaOperationFacade. Each single-variable getter names one IngenicoVariableId and goes through
 * getVariable, which returns null on any failure. The language helpers are built on these calls.
 * They map ECLLanguageCode to the reader ids "1" (English) and "3" (French), write the current or
 * default language and read it back to check it. When a check fails, they fall back to the
 * reader's default or to a language chosen from the country.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.operation.RbaMessageSender;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IngenicoTerminalVariables {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoTerminalVariables.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoTerminalVariables.class.getName());

    /**
     * Returns the raw variable data or null; IngenicoEmvConfirmationBuilder maps it to
     * IngenicoCardDataEncryptionType to decide whether encrypted track 2 is read.
     */
    public static String getCardEncryptionType(IngenicoRbaWrapper ingenicoRbaWrapper){
        return getVariable(ingenicoRbaWrapper, IngenicoVariableId.ENCRYPTION_TYPE_CODE_ON_DEMAND);
    }

    public static String getDefaultLanguage(IngenicoRbaWrapper ingenicoRbaWrapper) {
        return getVariable(ingenicoRbaWrapper, IngenicoVariableId.DEFAULT_LANGUAGE);
    }

    public static String getCurrentLanguage(IngenicoRbaWrapper ingenicoRbaWrapper) {
        return getVariable(ingenicoRbaWrapper, IngenicoVariableId.CURRENT_LANGUAGE);
    }

    public static String getTerminalTime(IngenicoRbaWrapper ingenicoRbaWrapper) {
        return getVariable(ingenicoRbaWrapper, IngenicoVariableId.TERMINAL_TIME);
    }

    public static String getAutomaticRebootCounter(IngenicoRbaWrapper ingenicoRbaWrapper) {
        return getVariable(ingenicoRbaWrapper, IngenicoVariableId.AUTOMATIC_REBOOT_COUNTER);
    }

    /**
     * getVariable and setVariable are both static synchronized and so lock the same class monitor.
     * A send and the later reads of its reply parameters from the shared facade therefore cannot
     * interleave with another get or set made through this class.
     */
    private static synchronized String getVariable(IngenicoRbaWrapper ingenicoRbaWrapper, IngenicoVariableId variableId) {
        ArrayList<ParamData> params = new ArrayList<ParamData>();
        // The request carries only the variable id as a string; the reply parameters are read from
        // the facade after the send returns.
        params.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, variableId.getId(), 0));

        ERROR_ID statusId = RbaMessageSender.instance.sendMessage(ingenicoRbaWrapper, MESSAGE_ID.M29_GET_VARIABLE, params, null);
        // A failed send is logged with its ERROR_ID and reported as null, like every other failure
        // in this method.
        if (statusId != ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.error("[INGENICO] getVariable command failed: name={} errorId={}", variableId.name(),
                    statusId.name());
            return null;
        }

        String varID, varData;

        final RbaOperationFacade instance = RbaOperationFacade.instance;
        String status = instance.getStringParam(PARAMETER_ID.P29_RES_STATUS);

        // An unrecognised raw status maps to null and is logged with the raw text.
        IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(status);
        if (responseStatus == null) {
            commerceLogger.error("[INGENICO] getVariable command failed unexpected status: name={} rawResponseStatus={}",
                    variableId.name(), status);
            return null;
        }

        switch (responseStatus) {
            case SUCCESS:
                // varID is read only for logging; the method returns the variable data alone.
                varID = instance.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_ID);
                varData = instance.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);

                // Only PAN_ON_DEMAND is logged masked; every other value, including track data, is
                // logged as read.
                if (variableId == IngenicoVariableId.PAN_ON_DEMAND) {
                    commerceLogger.debug("[INGENICO] getVariable: id={} name={} value={}", varID, variableId.name(),
                            CardDataUtil.maskPan(varData));
                } else {
                    commerceLogger.debug("[INGENICO] getVariable: id={} name={} value={}", varID, variableId.name(), varData);
                }

                return varData;
            // Any recognised status other than SUCCESS also returns null, so callers cannot tell
            // which failure occurred.
            default:
                commerceLogger.error("[INGENICO] getVariable command failed: name={} responseStatus={}", variableId.name(),
                        responseStatus.name());
                return null;
        }
    }

    /**
     * Package-private. Returns the send's ERROR_ID when sending fails, RESULT_ERROR when the
     * reader's status is anything but SUCCESS, and RESULT_SUCCESS otherwise. Callers in this class
     * ignore the result and check the write by reading the variable back.
     */
    static synchronized ERROR_ID setVariable(IngenicoRbaWrapper ingenicoRbaWrapper, IngenicoVariableId variableId, String variableData) {
        ArrayList<ParamData> params = new ArrayList<ParamData>();
        params.add(new ParamData(PARAMETER_ID.P28_REQ_RESPONSE_TYPE, "1", 0));
        params.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_ID, variableId.getId(), 0));
        // variableData is passed as given, so a null default-language read in resetCurrentLanguage
        // is sent unchanged.
        params.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_DATA, variableData, 0));

        ERROR_ID statusId = RbaMessageSender.instance.sendMessage(ingenicoRbaWrapper, MESSAGE_ID.M28_SET_VARIABLE, params,
                null);
        if (statusId != ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.error("[INGENICO] setVariable command failed: name={} data={} errorId={}", variableId.name(),
                    variableData, statusId.name());
            return statusId;
        }

        final RbaOperationFacade instance = RbaOperationFacade.instance;
        String status = instance.getStringParam(PARAMETER_ID.P28_RES_STATUS);

        IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(status);
        // The status is downgraded before the null check, so an unrecognised status also returns
        // RESULT_ERROR.
        if(responseStatus != IngenicoVariableResponseStatus.SUCCESS) {
            statusId = ERROR_ID.RESULT_ERROR;
        }

        if (responseStatus == null) {
            commerceLogger.error(
                    "[INGENICO] setVariable command failed unexpected status: name={} data={} rawResponseStatus={}",
                    variableId.name(), variableData, status);
            return statusId;
        }

        if (IngenicoVariableResponseStatus.SUCCESS == responseStatus) {
            commerceLogger.debug("[INGENICO] setVariable: name={} data={} responseStatus={}", variableId.name(), variableData,
                    responseStatus.name());
        } else {
            commerceLogger.debug("[INGENICO] setVariable command failed: name={} data={} responseStatus={}",
                    variableId.name(), variableData, responseStatus.name());
        }
        return statusId;
    }

    public static ECLLanguageCode setCurrentLanguage(IngenicoRbaWrapper ingenicoRbaWrapper, ECLLanguageCode languageCode) {
        // UNSET and UNKNOWN are never written; the reader's default language is applied instead
        // and its code returned.
        if(languageCode == ECLLanguageCode.UNSET || languageCode == ECLLanguageCode.UNKNOWN) {
            commerceLogger.debug("Language not specified or unknown: " + languageCode.name() + ". Reverting to card reader default");
            return resetCurrentLanguage(ingenicoRbaWrapper);
        }
        String language = languageCodeToId(languageCode);
        // If every write-and-read-back attempt fails, the current language falls back to the
        // reader's default, and that code is returned instead of the requested one.
        if(!applyCurrentLanguage(ingenicoRbaWrapper, language)) {
            commerceLogger.warn("Failed to set current card reader language to " + language + ". Reverting to card reader default");
            return resetCurrentLanguage(ingenicoRbaWrapper);
        }
        return languageCode;
    }

    private static boolean applyCurrentLanguage(IngenicoRbaWrapper ingenicoRbaWrapper, String language) {
        // Up to three attempts, each writing the language and reading it back.
        final int numversSetLanguage = 3;
        for(int i = 0; i < numversSetLanguage; i++) {
            setVariable(ingenicoRbaWrapper, IngenicoVariableId.CURRENT_LANGUAGE, language);
            String currentLanguage = getCurrentLanguage(ingenicoRbaWrapper);
            // A read-back that matches ignoring case ends with true. So does a null read-back, so
            // a failed get counts as success and causes no further write.
            if (currentLanguage == null || language.compareToIgnoreCase(currentLanguage) == 0) {
                commerceLogger.debug("Card reader current language set to " + language);
                return true;
            }
        }
        return false;
    }

    public static ECLLanguageCode resetCurrentLanguage(IngenicoRbaWrapper ingenicoRbaWrapper) {
        // Whatever this read returns, including null, is written as the current language, and the
        // returned code is derived from that same id.
        String defaultLanguageId = getDefaultLanguage(ingenicoRbaWrapper);
        setVariable(ingenicoRbaWrapper, IngenicoVariableId.CURRENT_LANGUAGE, defaultLanguageId);
        return languageCodeFromId(defaultLanguageId);
    }

    public static ECLLanguageCode setDefaultLanguage(IngenicoRbaWrapper ingenicoRbaWrapper, ECLLanguageCode languageCode, ECLCountryCode countryCode) {
        // Codes rejected by ECLLanguageCode.isKnownLanguageCode skip the write and take the
        // country-based fallback.
        if(!ECLLanguageCode.isKnownLanguageCode(languageCode)) {
            commerceLogger.debug("Language not known: {}. Reverting the default to card reader configuration", languageCode);
            return setDefaultLanguageForCountry(ingenicoRbaWrapper, countryCode);
        }
        String language = languageCodeToId(languageCode);
        setVariable(ingenicoRbaWrapper, IngenicoVariableId.DEFAULT_LANGUAGE, language);
        // The read-back is compared ignoring case, and a null read-back is accepted, so only a
        // different non-null id triggers the fallback.
        String currentLanguage = getDefaultLanguage(ingenicoRbaWrapper);
        if (currentLanguage != null && language.compareToIgnoreCase(currentLanguage) != 0) {
            commerceLogger.warn("Failed to set default card reader language to " + language + ". Reverting to card reader configuration default");
            return setDefaultLanguageForCountry(ingenicoRbaWrapper, countryCode);
        }
        commerceLogger.trace("Card reader runtime default language set to " + languageCode);
        return languageCode;
    }

    public static ECLLanguageCode setDefaultLanguageForCountry(IngenicoRbaWrapper ingenicoRbaWrapper, ECLCountryCode countryCode) {
        // Passing UNSET asks ECLLanguageUtils for the country's fallback language, which is then
        // reduced to a reader id, where any language but French becomes "1".
        String language = languageCodeToId(ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode).getLanguageCode());
        setVariable(ingenicoRbaWrapper, IngenicoVariableId.DEFAULT_LANGUAGE, language);
        // The current language is then set to whatever default the reader now reports, while the
        // returned code comes from the id written, not from the read-back.
        resetCurrentLanguage(ingenicoRbaWrapper);
        return languageCodeFromId(language);
    }

    public static ECLLanguageCode languageCodeFromId(String languageId) {
        ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
        // Ids rejected by StringUtil.isNotBlank, and any id other than "1" or "3", map to UNSET;
        // for example "1" gives ENGLISH and "2" gives UNSET.
        if(StringUtil.isNotBlank(languageId)) {
            switch (languageId) {
                case "1":
                    languageCode = ECLLanguageCode.ENGLISH;
                    break;
                case "3":
                    languageCode = ECLLanguageCode.FRENCH;
                    break;
                default:
                    break;
            }
        }
        return languageCode;
    }

    public static String languageCodeToId(ECLLanguageCode languageCode) {
        String languageId;
        // Only FRENCH maps to "3"; every other code, UNSET and UNKNOWN included, maps to "1", so a
        // round trip through languageCodeFromId turns any non-French code into ENGLISH.
        switch (languageCode) {
            case FRENCH:
                languageId = "3";
                break;
            default:
                languageId = "1";
                break;
        }
        return languageId;
    }

    public static ECLLanguageInformation getLanguageInformation(IngenicoRbaWrapper ingenicoRbaWrapper) {
        String languageId = getCurrentLanguage(ingenicoRbaWrapper);
        ECLLanguageCode languageCode = languageCodeFromId(languageId);
        // The raw id read from the reader is passed alongside the mapped code, so an id with no
        // matching ECLLanguageCode still reaches the caller. The country code comes from
        // configuration, not from the reader.
        return new ECLLanguageInformation(languageCode, IngenicoConfigurationHelper.getInstance().getTerminalCountryCode(), languageId, null);
    }

    /**
     * Gives each variable the reader id that getVariable and setVariable send as a string in the
     * variable-id request parameter.
     */
    enum IngenicoVariableId {
        USER_RUNTIME_25("25"), AMOUNT_AXIUM("104"), TERMINAL_TIME("201"), TERMINAL_DATE("202"),
        SERVICE_CODE_ON_DEMAND("394"), ENCRYPTION_TYPE_CODE_ON_DEMAND("395"),
        PAN_ON_DEMAND("398"), ACCOUNT_NAME_ON_DEMAND("399"),
        EXPIRATION_DATE_ON_DEMAND("400"), PAN("401"), ACCOUNT_NAME("402"), EXPIRATION_DATE("403"),
        PAYMENT_TYPE("404"), TRACK1_DATA("406"), TRACK2_DATA("407"),
        DEFAULT_LANGUAGE("409"), CURRENT_LANGUAGE("410"), SERVICE_CODE("413"), ENCRYPTION_TYPE_CODE("414"),
        AUTOMATIC_REBOOT_COUNTER("500"),
        SIGNATURE_BLOCK_0("700"), SIGNATURE_BLOCK_1("701"), SIGNATURE_BLOCK_2("702"), SIGNATURE_BLOCK_3("703"),
        SIGNATURE_BLOCK_4("704"), SIGNATURE_BLOCK_5("705"), SIGNATURE_BLOCK_6("706"), SIGNATURE_BLOCK_7("707"),
        SIGNATURE_BLOCK_8("708"), SIGNATURE_BLOCK_9("709"), SIGNATURE_SIZE_IN_BLOCKS("712");

        IngenicoVariableId(String id) {
            this.id = id;
        }

        private final String id;

        public String getId() {
            return id;
        }
    }

}
