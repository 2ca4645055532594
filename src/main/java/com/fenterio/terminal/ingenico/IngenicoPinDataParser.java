package com.fenterio.terminal.ingenico;

/**
 * A component for parsing the sensitive pin data values such as encryption type and ksn, and
 * storing them in an {@link IngenicoPinData} object.
 */
public class IngenicoPinDataParser {

    private final IngenicoConfigurationHelper configurationHelper;

    public IngenicoPinDataParser() {
        super();
        this.configurationHelper = IngenicoConfigurationHelper.getInstance();
    }

    /**
     * Splits the PIN data using the PIN encryption method read from the reader's configuration.
     */
    public IngenicoPinData parsePinData(IngenicoRbaWrapper ingenicoRbaWrapper, final String pinData) {
        return buildPinData(ingenicoRbaWrapper, pinData);
    }

    private IngenicoPinData buildPinData(IngenicoRbaWrapper ingenicoRbaWrapper, final String pinData) {
        IngenicoPinData result = new IngenicoPinData();
        IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(
                configurationHelper.readConfigurationParameter(ingenicoRbaWrapper, IngenicoConfigurationParameterType.PIN_GROUP_ENCRYPTION_METHOD));
        result.setEncryptionMethod(encryptionMethod);
        // For DUKPT, pinData must hold at least 20 characters or substring throws. For example,
        // with 36 characters the first 16 are the PIN block and the last 20 are the KSN.
        if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
            // the last 20 characters hold the KSN
            final int pinDataLength = pinData.length();
            final int startIndexOfKsn = pinDataLength - 20;
            result.setKsn(pinData.substring(startIndexOfKsn, pinDataLength));
            result.setPinData(pinData.substring(0, startIndexOfKsn));
        } else {
            // Other methods keep the whole string as PIN data and leave the KSN unset.
            result.setPinData(pinData);
        }
        return result;
    }
}
