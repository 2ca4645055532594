/*
 * Translates reader-library ErrorCode values into the wrapper's own error categories, so callers
 * handle one smaller set of errors. The single static method uses fall-through cases to group
 * related codes onto one result each. Anything null or not listed ends at
 * GeneralError.GeneralError.
 */
package com.fenterio.terminal.roam.error;

import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;

public class RuaErrorMapper {

    public static RuaWrapperError convertRuaErrorToWrapperError(ErrorCode error) {

        // Switching on a null enum throws NullPointerException, so null is checked first and falls
        // through to the general error.
        if (error != null) {
            switch (error) {

                // Most single codes map to a like-named entry, as CardExpired does to
                // CardReadError.CardExpired; a cancellation by a cancel-wait command becomes
                // CancelledOnDevice.
                case CommandCancelledUponReceiptOfACancelWaitCommand:
                    return RuaWrapperError.CardReadError.CancelledOnDevice;
                case CardNotYetValid:
                    return RuaWrapperError.CardReadError.CardNotYetValid;
                case CardExpired:
                    return  RuaWrapperError.CardReadError.CardExpired;
                case InvalidTrackData:
                    return RuaWrapperError.CardReadError.InvalidTrackData;
                case BatteryTooLowError:
                    return RuaWrapperError.DeviceError.BatteryLow;
                // Reader and handle timeouts become the general TimeOut. TimeoutExpired below
                // becomes the EMV-specific ResponseTimeout, so the two kinds of timeout stay
                // apart.
                case TimeoutWaitingForHandle:
                case ReaderTimeout:
                    return RuaWrapperError.GeneralError.TimeOut;
                case TimeoutExpired:
                    return RuaWrapperError.EmvError.ResponseTimeout;
                case MandatoryEMVTLVDataMissing:
                    return RuaWrapperError.EmvError.CardDataInvalid;
                // Track read failures and non-EMV or faulty cards share BadRead with the frame and
                // byte format errors further down.
                case TRACK_READ_ERROR:
                case NonEMVCardOrCardError:
                    return RuaWrapperError.CardReadError.BadRead;
                case ERROR_READING_KSN:
                case G4X_FAILED_TO_GET_KSN:
                    return RuaWrapperError.CardReadError.EncryptionFailureToRetrieveKsn;
                // Checksum, encryption, decryption and missing AES DUKPT key failures all collapse
                // into one EncryptionFailure; the KSN retrieval failures above keep their own
                // result.
                case SHA1ChecksumDoesnotMatch:
                case SHA1CalculationFailed:
                case P2PEncryptionError:
                case PANDecryptionFailed:
                case AESDUKPTKeyNotFound:
                    return RuaWrapperError.CardReadError.EncryptionFailure;
                case DuplicateAID:
                    return RuaWrapperError.EmvError.DuplicateAid;
                // A general card-interface error gets the same CardNotSupported result as the AID
                // mismatch cases that follow.
                case CardInterfaceGeneralError:
                    return RuaWrapperError.EmvError.CardNotSupported;
                case NoMutuallySupportedAIDs:
                case AIDNotInListOfMutuallySupportedAIDs:
                    return RuaWrapperError.EmvError.CardNotSupported;
                // Master/session key problems, TDES DUKPT key problems and an already existing
                // secure area all report KeysInvalid.
                case MasterOrSessionKCVDoesnotMatch:
                case MasterOrSessionPINEncryptionFailed:
                case MasterOrSessionKeyNotFound:
                case SecureAreaAlreadyExists:
                case TDESDUKPTPINChangeFailedToCompleteSuccessfully:
                case TDESDUKPTKeyInjectionFailed:
                case TDESDUKPTPINEncryptionORMACCalculationFailed:
                case TDESDUKPTKeyNotFound:
                    return RuaWrapperError.ConfigurationError.KeysInvalid;
                case ReaderNotInitialized:
                    return RuaWrapperError.ConfigurationError.RuaNotInitialized;
                case ApplicationBlocked:
                    return RuaWrapperError.EmvError.CardApplicationBlocked;
                case ExceededAllowedCardInsertions:
                    return RuaWrapperError.CardReadError.MaxReadAttemptsExceeded;
                case CardBlocked:
                    return RuaWrapperError.EmvError.CardBlocked;
                case InvalidParameters:
                case MISSING_MANDATORY_PARAMETERS:
                    return RuaWrapperError.GeneralError.InvalidOperationParameters;
                // Busy and interrupted readers count as I/O errors, the same result that the
                // audio-path errors below return.
                case CardReaderCommunicationsError:
                case CardReaderBusy:
                case ReaderInterrupted:
                    return RuaWrapperError.CommunicationError.IoError;
                case CardReaderNotConnected:
                case DEVICE_NOT_DETECTED:
                    return RuaWrapperError.CommunicationError.DeviceNotConnected;
                case FrameFormatError:
                case ByteFormatError:
                    return RuaWrapperError.CardReadError.BadRead;
                case ICCHasBeenInsertedButInsertionWasDisabled:
                    return RuaWrapperError.CardReadError.CardMustBeRemoved;
                // Every listed DOWNLOAD_ code, including both suspend outcomes and the unknown
                // one, returns DownloadError; the blank lines do not end the case group.
                case DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED:
                case DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE:
                case DOWNLOAD_ERROR_WRONG_FRAM:
                case DOWNLOAD_ERROR_NO_RESPOND_ACK:
                case DOWNLOAD_ERROR_IS_DOWNLOADING_STATE:
                case DOWNLOAD_ERROR_DEVICE_NOT_OPEN:
                case DOWNLOAD_ERROR_FILE_OPERATE_FAILED:
                case DOWNLOAD_ERROR_FILEPATH_WRONG:
                case DOWNLOAD_ERROR_HANDSHAKE_FAILED:
                case DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS:
                case DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE:
                case DOWNLOAD_ERROR_HANDSHAKE_TIMEOUT:

                case DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR:
                case DOWNLOAD_ERROR_SUSPEND_OK:
                case DOWNLOAD_ERROR_SUSPEND_FAILED:
                case DOWNLOAD_ERROR_UNKNOWN_ERROR:

                    return RuaWrapperError.DeviceUpdateError.DownloadError;

                case FailedToDecodeAudioWaveform:
                case AudioTrackWriteDataError:
                case AudioRecordReadDataError:
                case AUDIO_STREAM_INTERRUPTED:
                case AUDIO_PLAYED_BY_ANOTHER_APPLICATION:
                    return RuaWrapperError.CommunicationError.IoError;
                // An ErrorCode not named in any case breaks out of the switch and reaches the
                // general error below.
                default:
                    break;
            }
        }
        return RuaWrapperError.GeneralError.GeneralError;
    }
}
