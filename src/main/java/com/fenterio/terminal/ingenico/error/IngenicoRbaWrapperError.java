/*
 * Defines the error values the RBA wrapper reports. Code lists every code, and the nested enums
 * sort failures by area. Each nested constant passes one Code to its constructor, and getCode
 * returns it. Several constants in different groups share a code, so a caller that has to tell
 * them apart must look at the constant or its group, not at the code alone.
 * IngenicoRbaWrapperCheckedException carries one of these values.
 */
package com.fenterio.terminal.ingenico.error;

/**
 * An error of the Ingenico RBA wrapper: a value of one of the nested groups (communication, card
 * read, EMV, ...), each carrying the Code by which the SDK turns it into a commerce error.
 * A group of its own lets the SDK tell the kind of a failure by type when its code has no
 * commerce error of its own.
 */
public interface IngenicoRbaWrapperError {

    /**
     * Never null for the constants here, because each one passes a Code literal to its
     * constructor.
     */
    Code getCode();

    /**
     * The codes. Their order is part of the contract: the SDK treats the codes at positions 12, 13,
     * 24, 25 and 48, which it does not name, as cancellations, so keep new codes at the end.
     */
    enum Code {
        /**
         * Positions are ordinals counted from ERROR at 0. Inserting, removing or moving any
         * constant before a position-dependent one shifts it; for example, a constant added here
         * would move CancelledCardReadOnDevice from 12 to 13.
         */
        ERROR,
        UNSUPPORTED_FEATURE,
        NOT_CONNECTED,
        UNAVAILABLE,
        NOT_PAIRED,
        USER_CANCELLED,
        CAN_NOT_CONNECT,
        INVALID_MESSAGE,
        COMMUNICATION_ERROR,
        ENCRYPTION_FAILURE,
        NO_CARD_READ,
        NOT_INITIALIZED,
        /**
         * Ordinals 12 and 13 fall on this constant and on CancelledSignatureOnDevice, which
         * CardReadError uses for its first two values.
         */
        CancelledCardReadOnDevice,
        CancelledSignatureOnDevice,
        DECLINED,
        ODA_FAILURE,
        SIGNATURE_ERROR,
        PIN_NO_ACCOUNT_SELECTED,
        PIN_ACCOUNT_MISMATCH,
        PIN_INVALID_KEY_INDEX,
        CARD_BLOCKED,
        CARDS_NOT_ACCEPTED,
        INVALID_AMOUNT,
        INVALID_ACCOUNT_TYPE,
        /**
         * Ordinal 24; CancelledByCommerce follows at 25. These are the codes of
         * GratuityFlowError.CancelledQuickValueSelectionOnDevice and
         * GeneralError.CancelTransactionFromCommerce.
         */
        CancelledQuickValueSelectionOnDevice,
        CancelledByCommerce,
        PIN_TOO_SHORT,
        PIN_REQUEST_DECLINED,
        INVALID_ATTACHED_STATUS,
        NO_MATCHING_ENTRY,
        COMMAND_DECLINED,
        EXCESSIVE_AMOUNT,
        INSUFFICIENT_AMOUNT,
        CARD_REMOVED,
        CARD_NOT_SUPPORTED,
        INVALID_CARD_DATA,
        INVALID_TRANSACTION_DATA,
        CARD_APPLICATION_BLOCKED,
        CARD_APPLICATION_EXPIRED,
        EMV_APPLICATION_BLOCKED,
        CARDHOLDER_VERIFICATION_FAILED,
        CARDHOLDER_VERIFICATION_NOT_SPECIFIED,
        FORM_NOT_SUPPORTED,
        KEYS_UPDATE_NOT_PROVIDED,
        WRITE_KEYS_FILE_FAILED,
        CONFIGURATION_UPDATE_FAILED,
        CANNOT_RECONNECT,
        MAX_CARD_READS_EXCEEDED,
        /**
         * Ordinal 48 is the last position the comment above the enum relies on, so constants after
         * this one can be added or reordered without moving any of those positions.
         */
        DeviceHardReset,
        MODEL_NOT_SUPPORTED,
        PAYMENT_APPLICATION_OUT_OF_DATE,
        MAC_VALUE_CALCULATION_FAILURE,
        MAC_VALUE_CALCULATION_ERROR_DUE_TO_SERVICE_APP,
        MAC_VALUE_VERIFICATION_FAILURE,
        MAC_VALUE_CALCULATION_SECURITY_KEY_NOT_LOADED,
        MAC_VALUE_CALCULATION_SECURITY_KEY_LENGTH_INVALID,
        PIN_SESSION_KEY_LOAD_FAILURE,
        MAC_SESSION_KEY_LOAD_FAILURE,
        REFRESH_STATUS_NOT_ALLOWED,
        DAILY_REBOOT_TIME_ALREADY_SET_OR_CLEAR_WITHOUT_SET,
        DAILY_REBOOT_TIME_INVALID_FORMAT_OR_OUT_OF_RANGE,
        DAILY_REBOOT_TIME_NOT_SUPPORTED_FOR_DEVICE_TYPE,
        DEVICE_TRANSACTION_TYPE_NOT_SUPPORTED,
        BMS_CONFIGURATION_UPDATE_FAILED,
        BMS_CONFIGURATION_UPDATE_FAILED_INVALID_CREDENTIALS,
        TIMEOUT,
        UNSUPPORTED_CARD,
        INVALID_DEVICE,
        InvalidForm,
        ApplicationSelectionFailed,
        AmountVerificationFailed,
        /**
         * The last constant and the only one that is not a failure;
         * WriteConfigurationParameterError.Success maps to it.
         */
        Success
    }

    /**
     * The catch-all group. Its first constant has the same name as the enum, so it is written
     * GeneralError.GeneralError. InvalidOperationParameters shares INVALID_MESSAGE with values in
     * two other groups.
     */
    enum GeneralError implements IngenicoRbaWrapperError {
        GeneralError(Code.ERROR),
        UnsupportedFeature(Code.UNSUPPORTED_FEATURE),
        InvalidOperationParameters(Code.INVALID_MESSAGE),
        CancelTransactionFromCommerce(Code.CancelledByCommerce);

        /**
         * Final and set only by the constructor, so a constant keeps one code for its lifetime;
         * every group below repeats this field, constructor and getter.
         */
        private final Code code;

        GeneralError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * Connection failures. AlreadyConnected reports CAN_NOT_CONNECT, so by code alone it looks the
     * same as any other failed connect.
     */
    enum CommunicationError implements IngenicoRbaWrapperError {
        IoError(Code.COMMUNICATION_ERROR),
        DeviceNotConnected(Code.NOT_CONNECTED),
        DeviceNotPaired(Code.NOT_PAIRED),
        AlreadyConnected(Code.CAN_NOT_CONNECT);

        private final Code code;

        CommunicationError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    enum ConfigurationError implements IngenicoRbaWrapperError {
        RbaNotInitialized(Code.NOT_INITIALIZED);

        private final Code code;

        ConfigurationError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * TerminalLocked has no code of its own and reports the general UNAVAILABLE, so its
     * DeviceError type is what marks it.
     */
    enum DeviceError implements IngenicoRbaWrapperError {
        TerminalLocked(Code.UNAVAILABLE);

        private final Code code;

        DeviceError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * Fail reports DECLINED, as CardReadError.CardDeclined does. CardDataInvalidNoFallback reports
     * INVALID_TRANSACTION_DATA, as TransactionError.TransactionTypeInvalidOrNotSpecified does.
     * CardDataInvalid keeps INVALID_CARD_DATA.
     */
    enum EmvError implements IngenicoRbaWrapperError {
        Fail(Code.DECLINED),
        ApplicationBlocked(Code.EMV_APPLICATION_BLOCKED),
        CardApplicationBlocked(Code.CARD_APPLICATION_BLOCKED),
        CardApplicationExpired(Code.CARD_APPLICATION_EXPIRED),
        CardDataInvalid(Code.INVALID_CARD_DATA),
        CardDataInvalidNoFallback(Code.INVALID_TRANSACTION_DATA),
        CardNotSupported(Code.CARD_NOT_SUPPORTED),
        /**
         * Reports CARD_REMOVED, which differs from CardReadError.CardMustBeRemoved, whose code is
         * CARD_BLOCKED.
         */
        CardRemoved(Code.CARD_REMOVED),
        ResponseTimeout(Code.TIMEOUT);

        private final Code code;

        EmvError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * Its one constant uses ApplicationSelectionFailed, one of the codes placed after ordinal 48.
     */
    enum ApplicationSelectionError implements IngenicoRbaWrapperError {
        Unexpected(Code.ApplicationSelectionFailed);

        private final Code code;

        ApplicationSelectionError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * Too large and too small map to EXCESSIVE_AMOUNT and INSUFFICIENT_AMOUNT rather than to the
     * general INVALID_AMOUNT.
     */
    enum AmountVerificationError implements IngenicoRbaWrapperError {
        AmountTooLarge(Code.EXCESSIVE_AMOUNT),
        AmountTooSmall(Code.INSUFFICIENT_AMOUNT);

        private final Code code;

        AmountVerificationError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * The first two values use the position-dependent codes at 12 and 13, so they are this group's
     * cancellations; the rest are read failures.
     */
    enum CardReadError implements IngenicoRbaWrapperError {
        CancelledOnDevice(Code.CancelledCardReadOnDevice),
        CancelledSignatureOnDevice(Code.CancelledSignatureOnDevice),
        CardDeclined(Code.DECLINED),
        CardMustBeRemoved(Code.CARD_BLOCKED),
        EncryptionFailure(Code.ENCRYPTION_FAILURE),
        /**
         * Reports UNSUPPORTED_CARD, not CARD_NOT_SUPPORTED, which EmvError.CardNotSupported uses.
         */
        MsdContactlessNotSupported(Code.UNSUPPORTED_CARD),
        NoAvailableModes(Code.CARDS_NOT_ACCEPTED);

        private final Code code;

        CardReadError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * ConfigurationUpdateFailed shares CONFIGURATION_UPDATE_FAILED with four
     * WriteConfigurationParameterError values.
     */
    enum ConfigurationUpdateError implements IngenicoRbaWrapperError {
        ConfigurationUpdateFailed(Code.CONFIGURATION_UPDATE_FAILED),
        ModelNotSupported(Code.MODEL_NOT_SUPPORTED);

        private final Code code;

        ConfigurationUpdateError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * Its one constant has the same name as its Code, which sits at ordinal 24.
     */
    enum GratuityFlowError implements IngenicoRbaWrapperError {
        CancelledQuickValueSelectionOnDevice(Code.CancelledQuickValueSelectionOnDevice);

        private final Code code;

        GratuityFlowError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    enum KeysUpdateError implements IngenicoRbaWrapperError {
        WriteKeysFileFailed(Code.WRITE_KEYS_FILE_FAILED);

        private final Code code;

        KeysUpdateError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * MAC failures, each with a code of its own.
     */
    enum MacSecurityError implements IngenicoRbaWrapperError {
        CalculationFailure(Code.MAC_VALUE_CALCULATION_FAILURE),
        SecurityAppError(Code.MAC_VALUE_CALCULATION_ERROR_DUE_TO_SERVICE_APP),
        MacSessionKeyNotLoaded(Code.MAC_VALUE_CALCULATION_SECURITY_KEY_NOT_LOADED),
        MacSessionKeyLengthInvalid(Code.MAC_VALUE_CALCULATION_SECURITY_KEY_LENGTH_INVALID);

        private final Code code;

        MacSecurityError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * PIN entry rejections, each mapped to a distinct PIN code.
     */
    enum PinEntryError implements IngenicoRbaWrapperError {
        AccountNumberNotProvided(Code.PIN_NO_ACCOUNT_SELECTED),
        InvalidKeyIndex(Code.PIN_INVALID_KEY_INDEX),
        PinLengthTooShort(Code.PIN_TOO_SHORT);

        private final Code code;

        PinEntryError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    enum PinSecurityError implements IngenicoRbaWrapperError {
        LoadFailure(Code.PIN_SESSION_KEY_LOAD_FAILURE);

        private final Code code;

        PinSecurityError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * MessageTypeNotProvided reports the shared INVALID_MESSAGE code.
     */
    enum PredefinedMessageError implements IngenicoRbaWrapperError {
        MessageTypeNotProvided(Code.INVALID_MESSAGE);

        private final Code code;

        PredefinedMessageError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * InvalidExtCallbackResponse also reports INVALID_MESSAGE, and
     * TransactionTypeInvalidOrNotSpecified shares INVALID_TRANSACTION_DATA with
     * EmvError.CardDataInvalidNoFallback.
     */
    enum TransactionError implements IngenicoRbaWrapperError {
        CardholderVerificationFailed(Code.CARDHOLDER_VERIFICATION_FAILED),
        CardholderVerificationNotSpecified(Code.CARDHOLDER_VERIFICATION_NOT_SPECIFIED),
        InvalidExtCallbackResponse(Code.INVALID_MESSAGE),
        TransactionTypeInvalidOrNotSpecified(Code.INVALID_TRANSACTION_DATA),
        TransactionTypeNotSupported(Code.DEVICE_TRANSACTION_TYPE_NOT_SUPPORTED);

        private final Code code;

        TransactionError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    /**
     * The outcome of writing configuration parameters, including Success. Every other value
     * collapses to CONFIGURATION_UPDATE_FAILED, so only the constant itself tells which failure
     * happened.
     */
    enum WriteConfigurationParameterError implements IngenicoRbaWrapperError {
        Success(Code.Success),
        UnknownError(Code.CONFIGURATION_UPDATE_FAILED),
        OneOrMoreParamsHasInvalidId(Code.CONFIGURATION_UPDATE_FAILED),
        OneOrMoreParamsWasNotUpdated(Code.CONFIGURATION_UPDATE_FAILED),
        CanNotBeExecuted(Code.CONFIGURATION_UPDATE_FAILED);

        private final Code code;

        WriteConfigurationParameterError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }
}
