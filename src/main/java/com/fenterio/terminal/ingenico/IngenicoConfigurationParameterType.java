/*
 * Lists known device configuration parameters, each addressed by a string group code and index
 * code and optionally linked to an ECLFenterioConfigurationType. When the class initialises, every
 * constant is indexed in a map under the key group + "_" + index. getParameterType turns a raw
 * group/index pair back into its constant through that map. getGroupIndexAsString builds the same
 * key form from a constant.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLFenterioConfigurationType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoConfigurationParameterType {
    PIN_GROUP_ENCRYPTION_METHOD("6", "7"),
    PIN_GROUP_PIN_MAX_LENGTH("6", "12"),
    MAIN_FLOW_GROUP_SUPPORTED_LANGUAGES_COUNT("7", "3"),
    MAIN_FLOW_GROUP_VOLUME("7", "14"),
    /**
     * Only constants given a third argument carry a commerce configuration type. The rest, such as
     * both PIN group entries, return null from getCommerceConfigurationType.
     */
    MAIN_FLOW_GROUP_COUNTRY("7", "44", ECLFenterioConfigurationType.COUNTRY),
    MAIN_FLOW_GROUP_LANGUAGE("7", "2", ECLFenterioConfigurationType.LANGUAGE),
    MAIN_FLOW_GROUP_DAILY_REBOOT_TIME("7", "46", ECLFenterioConfigurationType.DAILY_REBOOT_TIME),
    MAIN_FLOW_GROUP_USE_UTF8_ENCODING("7", "64"),

    CONTACTLESS_GROUP_MODE("8", "1"),

    SIGNATURE_GROUP_ENCODING_FORMAT("9", "5"),

    COMPAT_GROUP_HARDWARE_REFERENCE("13", "23"),

    // Custom Parameters
    CUSTOM_GROUP_FENTERIO_VERSION("14", "1", ECLFenterioConfigurationType.FENTERIO_CONFIGURATION_VERSION),
    CUSTOM_GROUP_EMV_KEY_DATE("14", "2", ECLFenterioConfigurationType.EMV_KEY_DATE),
    CUSTOM_GROUP_BRANDING("14", "3"),
    CUSTOM_GROUP_SUPPORTED_LANGUAGES("14", "4"),
    /**
     * Shares DAILY_REBOOT_TIME with MAIN_FLOW_GROUP_DAILY_REBOOT_TIME, so one commerce type maps
     * to two different parameters.
     */
    CUSTOM_GROUP_DAILY_REBOOT("14", "5", ECLFenterioConfigurationType.DAILY_REBOOT_TIME),
    CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE("14", "6"),
    CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT("14", "7"),
    CUSTOM_GROUP_BMS_INFORMATION("14", "8", ECLFenterioConfigurationType.BMS_INFORMATION),
    CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC("14", "9"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10("14", "10"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11("14", "11"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12("14", "12"),
    CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13("14", "13"),
    CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION("14", "14", ECLFenterioConfigurationType.FIRMWARE_VERSION),
    CUSTOM_GROUP_FIRMWARE_PATCH_VERSION("14", "15"),
    CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE("14", "16"),

    // EMV Terminal Parameters
    EMV_GROUP_POS_SUPPORT("19", "1"),

    // EMV Brand Parameters
    EMV_BRAND_GROUP_MASTERCARD("22", "1", ECLFenterioConfigurationType.EMV_BRAND_MASTERCARD),
    EMV_BRAND_GROUP_VISA("22", "2", ECLFenterioConfigurationType.EMV_BRAND_VISA),
    EMV_BRAND_GROUP_AMEX("22", "4", ECLFenterioConfigurationType.EMV_BRAND_AMEX),
    EMV_BRAND_GROUP_DISCOVER("22", "5", ECLFenterioConfigurationType.EMV_BRAND_DISCOVER),
    EMV_BRAND_GROUP_UPI("22", "7", ECLFenterioConfigurationType.EMV_BRAND_UPI),

    SECURITY_GROUP_ENCRYPTION_METHOD("91", "1");

    /**
     * Keys must stay unique. EnumSet iterates in declaration order, so a duplicated group/index
     * pair would leave only the later constant reachable by lookup.
     */
    private static final Map<String, IngenicoConfigurationParameterType> typesByGroupIndex = new HashMap<String, IngenicoConfigurationParameterType>();

    static {
        for (final IngenicoConfigurationParameterType type : EnumSet.allOf(IngenicoConfigurationParameterType.class)) {
            // Stored codes go in untrimmed. They still match the trimmed lookup key only because
            // none of the declared codes contain spaces.
            typesByGroupIndex.put(type.group + "_" + type.index, type);
        }
    }

    private final String group;
    private final String index;
    private final ECLFenterioConfigurationType commerceConfigurationType;

    IngenicoConfigurationParameterType(final String groupCode, final String indexCode, final ECLFenterioConfigurationType commerceConfigurationType) {
        this.group = groupCode;
        this.index = indexCode;
        this.commerceConfigurationType = commerceConfigurationType;
    }

    /**
     * Delegates to the three-argument constructor with a null commerce type.
     */
    IngenicoConfigurationParameterType(final String groupcode, final String indexCode) {
        this(groupcode, indexCode, null);
    }

    public String getGroup() {
        return group;
    }

    public String getIndex() {
        return index;
    }

    public ECLFenterioConfigurationType getCommerceConfigurationType() {
        return commerceConfigurationType;
    }

    /**
     * Trims both inputs before building the key. For example, (" 7 ", "2") becomes "7_2" and
     * returns MAIN_FLOW_GROUP_LANGUAGE, while a null argument or an unknown pair such as ("7",
     * "99") returns null.
     */
    public static IngenicoConfigurationParameterType getParameterType(final String group, final String index) {
        if (group == null || index == null) {
            return null;
        }
        return typesByGroupIndex.get(group.trim() + "_" + index.trim());
    }

    /**
     * For any constant t, getParameterType(t.getGroup(), t.getIndex()) returns t, because this
     * string equals the key stored at initialisation.
     */
    public String getGroupIndexAsString() {
        return group.trim() + "_" + index.trim();
    }

}
