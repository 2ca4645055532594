/*
 * Each error group gets its own enum, but every constant reports one shared Code, so a listener
 * can switch on getCode() across groups. GeneralError and EmvError map their codes explicitly
 * because some of their names differ from their Code: TimeOut and ResponseTimeout both give
 * Code.Timeout. The other groups look their Code up by constant name.
 */
package com.fenterio.terminal.roam.error;

/**
 * An error the wrapper reports, grouped by where it arose. Each error carries a Code; the reader
 * and general timeouts share Code.Timeout.
 */
public interface RuaWrapperError {

    Code getCode();

    /**
     * Holds one constant for each distinct code. Any constant added to a group that looks codes up
     * by name needs a Code of exactly the same name here.
     */
    enum Code {
        GeneralError, InvalidOperationParameters, Timeout,
        DeviceNotConnected, IoError, DeviceNotPaired, DeviceFailedToPair, DevicePairingNotSupported, PairingInProgress,
        DeviceSearchInProgress, AlreadyConnected, DeviceAlreadyPaired,
        BadRead, CancelledOnDevice, CardExpired, CardMustBeRemoved, CardNotYetValid, EncryptionFailure,
        EncryptionFailureToRetrieveKsn, InvalidTrackData, MaxReadAttemptsExceeded,
        BatteryLow,
        ApplicationListEmpty, CardApplicationBlocked, CardBlocked, CardDataInvalid, CardNotSupported, CardRemoved, DuplicateAid,
        CardEntryMethodNotSupported, KeysInvalid, RuaNotInitialized,
        ConfigurationUpdateFailed, DownloadError, FirmwareUpdateFailed, ModelNotSupported,
        CardholderVerificationFailed, CardholderVerificationNotSpecified
    }

    enum GeneralError implements RuaWrapperError {
        /**
         * TimeOut is spelled differently from Code.Timeout, so name lookup would fail and the code
         * is passed in instead.
         */
        GeneralError(Code.GeneralError), InvalidOperationParameters(Code.InvalidOperationParameters), TimeOut(Code.Timeout);

        private final Code code;

        GeneralError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    enum CommunicationError implements RuaWrapperError {
        DeviceNotConnected, IoError, DeviceNotPaired, DeviceFailedToPair, DevicePairingNotSupported, PairingInProgress,
        DeviceSearchInProgress, AlreadyConnected, DeviceAlreadyPaired;

        @Override
        public Code getCode() {
            // Code.valueOf(name()) throws IllegalArgumentException when no Code has exactly this
            // constant's name. Renaming a constant here without renaming its Code therefore breaks
            // getCode() only at runtime. For example, IoError finds Code.IoError.
            return Code.valueOf(name());
        }
    }

    enum CardReadError implements RuaWrapperError {
        BadRead, CancelledOnDevice, CardExpired, CardMustBeRemoved, CardNotYetValid, EncryptionFailure,
        EncryptionFailureToRetrieveKsn, InvalidTrackData, MaxReadAttemptsExceeded;

        @Override
        public Code getCode() {
            return Code.valueOf(name());
        }
    }

    enum DeviceError implements RuaWrapperError {
        BatteryLow;

        @Override
        public Code getCode() {
            return Code.valueOf(name());
        }
    }

    enum EmvError implements RuaWrapperError {
        ApplicationListEmpty(Code.ApplicationListEmpty), CardApplicationBlocked(Code.CardApplicationBlocked),
        CardBlocked(Code.CardBlocked), CardDataInvalid(Code.CardDataInvalid), CardNotSupported(Code.CardNotSupported),
        /**
         * ResponseTimeout has no Code of its own name, hence the constructor mapping it to the
         * shared Code.Timeout.
         */
        CardRemoved(Code.CardRemoved), DuplicateAid(Code.DuplicateAid), ResponseTimeout(Code.Timeout);

        private final Code code;

        EmvError(Code code) {
            this.code = code;
        }

        @Override
        public Code getCode() {
            return code;
        }
    }

    enum ConfigurationError implements RuaWrapperError {
        CardEntryMethodNotSupported, KeysInvalid, RuaNotInitialized;

        @Override
        public Code getCode() {
            return Code.valueOf(name());
        }
    }

    enum DeviceUpdateError implements RuaWrapperError {
        ConfigurationUpdateFailed, DownloadError, FirmwareUpdateFailed, ModelNotSupported;

        @Override
        public Code getCode() {
            return Code.valueOf(name());
        }
    }

    enum TransactionError implements RuaWrapperError {
        CardholderVerificationFailed, CardholderVerificationNotSpecified;

        @Override
        public Code getCode() {
            return Code.valueOf(name());
        }
    }
}
