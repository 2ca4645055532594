/*
 * Maps Interac debit transactions to six-character processing code strings and back. Each constant
 * holds its code, and a static map built when the class is initialized gives reverse lookup from
 * string to constant. Four factory methods pick the sale, return, void-sale or void-return
 * constant from the account type and card entry type. The sale method can also choose a cashback
 * variant.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ECLInteracProcessingCode {
    /**
     * The null code is stored as a map key too, so getProcessingCode(null) returns UNSET rather
     * than UNKNOWN.
     */
    UNSET(null),
    UNKNOWN("------"),
    SALE_DEBIT_DEFAULT_ACCOUNT_FLASH_ONLY("000000"),
    SALE_DEBIT_SAVINGS_ACCOUNT("001000"),
    SALE_DEBIT_CHECKING_ACCOUNT("002000"),
    SALE_DEBIT_SAVINGS_ACCOUNT_CASHBACK("091000"),
    SALE_DEBIT_CHECKING_ACCOUNT_CASHBACK("092000"),
    RETURN_DEBIT_DEFAULT_ACCOUNT_FLASH_ONLY("200000"),
    RETURN_DEBIT_SAVINGS_ACCOUNT("200010"),
    RETURN_DEBIT_CHECKING_ACCOUNT("200020"),
    VOID_DEBIT_SALE_DEFAULT_ACCOUNT_FLASH_ONLY("220000"),
    VOID_DEBIT_SALE_SAVINGS_ACCOUNT("220010"),
    VOID_DEBIT_SALE_CHECKING_ACCOUNT("220020"),
    VOID_DEBIT_RETURN_DEFAULT_ACCOUNT_FLASH_ONLY("020000"),
    VOID_DEBIT_RETURN_SAVINGS_ACCOUNT("021000"),
    VOID_DEBIT_RETURN_CHECKING_ACCOUNT("022000");

    private static final Map<String, ECLInteracProcessingCode> processingCodesByCode =
            new HashMap<String, ECLInteracProcessingCode>();

    // Populate the hash map when the enum class is initialized.
    static {
        // Every code string is distinct, so no constant overwrites another in the map.
        for (ECLInteracProcessingCode enumValue : EnumSet.allOf(ECLInteracProcessingCode.class)) {
            processingCodesByCode.put(enumValue.getCode(), enumValue);
        }
    }

    private String code;


    private ECLInteracProcessingCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Any string that is not one of the codes, such as "123456", yields UNKNOWN, and "------" also
     * resolves to UNKNOWN.
     */
    public static ECLInteracProcessingCode getProcessingCode(String code) {
        if (processingCodesByCode.containsKey(code))
            return processingCodesByCode.get(code);
        else
            return UNKNOWN;
    }

    /**
     * Savings and checking pick the cashback code when hasCashback is true. Any other account type
     * ignores hasCashback: EMV_PROXIMITY entry gives 000000 and any other entry gives UNKNOWN. So
     * a contactless sale on another account type with cashback still returns the plain
     * default-account code.
     */
    public static ECLInteracProcessingCode getSaleProcessingCode(
            final ECLAccountType accountType, final ECLCardEntryType cardEntryType, final boolean hasCashback) {
        ECLInteracProcessingCode processingCode;

        // A null accountType makes this switch throw NullPointerException, as in the other three
        // factory methods.
        switch (accountType) {
            case SAVINGS:
                processingCode = hasCashback ? SALE_DEBIT_SAVINGS_ACCOUNT_CASHBACK : SALE_DEBIT_SAVINGS_ACCOUNT;
                break;
            case CHECKING:
                processingCode = hasCashback ? SALE_DEBIT_CHECKING_ACCOUNT_CASHBACK : SALE_DEBIT_CHECKING_ACCOUNT;
                break;
            default:
                // only contactless entry maps to the default account code
                if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY)
                    processingCode = SALE_DEBIT_DEFAULT_ACCOUNT_FLASH_ONLY;
                else
                    processingCode = UNKNOWN;
                break;
        }

        return processingCode;

    }

    /**
     * Same selection as the sale method but without cashback: savings gives 200010, checking gives
     * 200020, and other types give 200000 only for EMV_PROXIMITY, otherwise UNKNOWN.
     */
    public static ECLInteracProcessingCode getReturnProcessingCode(
            final ECLAccountType accountType, final ECLCardEntryType cardEntryType) {
        ECLInteracProcessingCode processingCode;

        switch (accountType) {
            case SAVINGS:
                processingCode = RETURN_DEBIT_SAVINGS_ACCOUNT;
                break;
            case CHECKING:
                processingCode = RETURN_DEBIT_CHECKING_ACCOUNT;
                break;
            default:
                if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY)
                    processingCode = RETURN_DEBIT_DEFAULT_ACCOUNT_FLASH_ONLY;
                else
                    processingCode = UNKNOWN;
                break;
        }

        return processingCode;
    }

    /**
     * Void of a sale: savings gives 220010, checking gives 220020, and other account types give
     * 220000 for EMV_PROXIMITY entry, otherwise UNKNOWN.
     */
    public static ECLInteracProcessingCode getVoidSaleProcessingCode(
            final ECLAccountType accountType, final ECLCardEntryType cardEntryType) {
        ECLInteracProcessingCode processingCode;

        switch (accountType) {
            case SAVINGS:
                processingCode = VOID_DEBIT_SALE_SAVINGS_ACCOUNT;
                break;
            case CHECKING:
                processingCode = VOID_DEBIT_SALE_CHECKING_ACCOUNT;
                break;
            default:
                if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY)
                    processingCode = VOID_DEBIT_SALE_DEFAULT_ACCOUNT_FLASH_ONLY;
                else
                    processingCode = UNKNOWN;
                break;
        }

        return processingCode;
    }

    /**
     * Void of a return: savings gives 021000, checking gives 022000, and other account types give
     * 020000 for EMV_PROXIMITY entry, otherwise UNKNOWN.
     */
    public static ECLInteracProcessingCode getVoidReturnProcessingCode(
            final ECLAccountType accountType, final ECLCardEntryType cardEntryType) {
        ECLInteracProcessingCode processingCode;

        switch (accountType) {
            case SAVINGS:
                processingCode = VOID_DEBIT_RETURN_SAVINGS_ACCOUNT;
                break;
            case CHECKING:
                processingCode = VOID_DEBIT_RETURN_CHECKING_ACCOUNT;
                break;
            default:
                if (cardEntryType == ECLCardEntryType.EMV_PROXIMITY)
                    processingCode = VOID_DEBIT_RETURN_DEFAULT_ACCOUNT_FLASH_ONLY;
                else
                    processingCode = UNKNOWN;
                break;
        }

        return processingCode;
    }
}
