/*
 * Brings the terminal's local debit network preferences in line with the server's for US
 * terminals. checkCommonDebitSettings compares each card brand's server preference, adjusted for
 * cash advance by getDebitNetworkChoice, with the local one and queues a parameter for each
 * mismatch. American Express and CUP are compared only when the selected device operation handles
 * them. With no mismatch, outside the US, or without a server configuration, it reports completion
 * at once. Otherwise it writes the new values to the device as a file or takes the terminal
 * offline; a successful file write copies the server preferences locally before completing.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.DeployStatus;
import com.fenterio.terminal.ingenico.DeviceInformationHolder;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationParameterType;
import com.fenterio.terminal.ingenico.IngenicoDeployListener;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.DisplayStringResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerUsCommonDebitState extends ConfigurationCheckerState {

    private static final Logger stateLogger = LoggerFactory.getLogger(ConfigurationCheckerUsCommonDebitState.class);

    private static final CommerceLogger auditLogger = CommerceLogger.getLogger(stateLogger, ConfigurationCheckerUsCommonDebitState.class.getName());

    /**
     * Set by initialize, which must run before start; wrapper and operationListener are used
     * without null checks.
     */
    protected IngenicoRbaWrapper wrapper;

    protected ConfigurationCheckerFlowOperationListener operationListener = null;

    protected final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    protected boolean updatePending = false;
    /**
     * Gets one entry per brand whose preference differs; in this class it only decides between
     * finishing and updating, and it is cleared after a successful file deploy.
     */
    protected final List<IngenicoConfigurationParameter> parameters = new ArrayList<IngenicoConfigurationParameter>();
    /**
     * Null unless initialize supplies one; only CASH_ADVANCE changes how server preferences are
     * read.
     */
    protected IngenicoTransactionType transactionType = null;

    public void initialize(IngenicoRbaWrapper wrapper,
                           ConfigurationCheckerFlowOperationListener operationListener,
                           IngenicoTransactionType transactionType) {
        this.wrapper = wrapper;
        this.operationListener = operationListener;
        this.transactionType = transactionType;
    }

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_US_COMMON_DEBIT_SETTINGS;
    }

    public void start() {
    	checkCommonDebitSettings();
    }

    private void checkCommonDebitSettings() {
        // Any country other than US, including a null code, skips the check and completes.
        if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.US) {
            IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();

            if (serverTerminalConfiguration != null) {

                // Server values go through getDebitNetworkChoice, so a cash advance sees
                // GLOBAL_NETWORK for unset server preferences; local values are read as stored.
                ECLDebitNetworkChoice serverMasterCardNetworkPreference = getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice serverVisaNetworkPreference = getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.VISA);
                ECLDebitNetworkChoice serverDiscoverNetworkPreference = getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.DISCOVER);
                ECLDebitNetworkChoice serverAmexNetworkPreference = getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.AMERICAN_EXPRESS);

                ECLDebitNetworkChoice serverUpiNetworkPreference = getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.CUP);

                IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getTerminalConfiguration();

                ECLDebitNetworkChoice masterCardNetworkPreference = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice visaNetworkPreference = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.VISA);
                ECLDebitNetworkChoice discoverNetworkPreference = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.DISCOVER);
                ECLDebitNetworkChoice amexNetworkPreference = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.AMERICAN_EXPRESS);
                ECLDebitNetworkChoice upiNetworkPreference = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.CUP);

                // A brand left null here means no change for it, and the nulls are passed as they
                // are to the file writer.
                String visaValue = null;
                String mastercardValue = null;
                String discoverValue = null;
                String amexValue = null;
                String upiValue = null;

                // A brand is queued only when the server has a preference other than UNSET and it
                // differs from the local one. Example: server Visa GLOBAL_NETWORK with local Visa
                // US_COMMON_DEBIT gives visaValue "2" and an EMV_BRAND_GROUP_VISA parameter, while
                // a server UNSET is skipped even if the local value differs.
                if (serverVisaNetworkPreference != ECLDebitNetworkChoice.UNSET
                        && visaNetworkPreference != serverVisaNetworkPreference) {
                    visaValue = toParameterValue(serverVisaNetworkPreference);
                    parameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_VISA, visaValue));
                }

                if (serverMasterCardNetworkPreference != ECLDebitNetworkChoice.UNSET
                        && masterCardNetworkPreference != serverMasterCardNetworkPreference) {
                    mastercardValue = toParameterValue(serverMasterCardNetworkPreference);
                    parameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_MASTERCARD, mastercardValue));
                }

                if (serverDiscoverNetworkPreference != ECLDebitNetworkChoice.UNSET
                        && discoverNetworkPreference != serverDiscoverNetworkPreference) {
                    discoverValue = toParameterValue(serverDiscoverNetworkPreference);
                    parameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_DISCOVER, discoverValue));
                }

                // American Express, and CUP below, add a third condition: the selected device
                // operation must say it handles debit preference for that brand, otherwise the
                // brand is not updated here.
                if (DeviceOperationSelector.INSTANCE.selectDeviceOperation().shouldHandleDebitPreferenceForCardBrand(ECLCardBrand.AMERICAN_EXPRESS)
                        && serverAmexNetworkPreference != ECLDebitNetworkChoice.UNSET
                        && amexNetworkPreference != serverAmexNetworkPreference) {
                    amexValue = toParameterValue(serverAmexNetworkPreference);
                    parameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_AMEX, amexValue));
                }
                
                if (DeviceOperationSelector.INSTANCE.selectDeviceOperation().shouldHandleDebitPreferenceForCardBrand(ECLCardBrand.CUP)
                    && serverUpiNetworkPreference != ECLDebitNetworkChoice.UNSET
                    && upiNetworkPreference != serverUpiNetworkPreference) {
                	upiValue = toParameterValue(serverUpiNetworkPreference);
                	parameters.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.EMV_BRAND_GROUP_UPI, upiValue));
                }

                // This completion callback runs synchronously inside start, which is why the flow
                // installs this state before calling start.
                if (parameters.isEmpty()) {
                	// default path when preferences already match up
                    operationListener.onOperationCompleted();
                } else {
                	// common debit preferences do not match up

                    IngenicoDeviceInformation ingenicoDeviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();

                    // File writing needs device information; when it is missing, or the device
                    // operation rules out a file write, the terminal is taken offline instead.
                    if (ingenicoDeviceInformation != null
                            && DeviceOperationSelector.INSTANCE.selectDeviceOperation().isToUpdateCommonDebitSettingsViaFileWrite(ingenicoDeviceInformation)) {
                        updateCommonDebitSettingsViaFile(visaValue, mastercardValue, discoverValue, amexValue, upiValue);
                    } else {
                        setTerminalOffline();
                    }
                }
            } else {
                // Without a server configuration there is nothing to compare against, so the check
                // completes without changes.
                operationListener.onOperationCompleted();
            }
        } else {
            operationListener.onOperationCompleted();
        }
    }

    protected void setTerminalOffline() {

    	// Only failure is reported to operationListener from this listener, as GeneralError
    	// whatever error arrived; the started callback does nothing.
    	new IngenicoOperation(wrapper).setTerminalOffline(new IngenicoSetTerminalOfflineOperationListener() {

            @Override
            public void onSetTerminalOfflineStarted() {
            }

            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error) {
                operationListener.onOperationFailed(IngenicoRbaWrapperError.GeneralError.GeneralError);
            }
        }, true);
    }

    protected void updateCommonDebitSettingsViaFile(String visa, String masterCard, String discover, String amex, String upi) {
    	auditLogger.debug("ConfigurationCheckerUsCommonDebitSettingsState.updateCommonDebitSettingsViaFileWrite starts");

        // The device operation builds the file contents from the five values, nulls included for
        // unchanged brands, and receives auditLogger.
        InputStream inputStream = DeviceOperationSelector.INSTANCE.selectDeviceOperation().createFileStreamForCommonDebitSettings(visa, masterCard, discover, amex, upi, auditLogger);

        // The stream is deployed under the resolver's config file name and display mode code; the
        // outcome arrives in the listener below.
        IngenicoConfigurationHelper.getInstance().deployInputStream(DisplayStringResolver.instance.getConfigFileName(),
                inputStream,
        		DisplayStringResolver.instance.getDisplayModeCode(),
                Boolean.TRUE,
                new IngenicoDeployListener() {
                    @Override
                    public void finishedSuccessfully() {
                        // On success the pending parameters are cleared and the local
                        // configuration is updated before completion is reported, so a later
                        // comparison finds the brands equal as long as the server values are
                        // unchanged.
                        parameters.clear();
                        applyServerDebitPreferences();
                        operationListener.onOperationCompleted();
                    }

                    @Override
                    public void finishedWithError(DeployStatus failure) {
                        // A failed deploy falls back to taking the terminal offline, the same path
                        // used when a file write is not possible.
                        setTerminalOffline();
                    }

                    @Override
                    public void onStatusUpdate(IngenicoFileWriteStatus status) {}
                });
    }

    /**
     * Copies all five brands through the same cash-advance adjustment, including American Express
     * and CUP even when the comparison skipped them, and UNSET server values too; nothing happens
     * without a server configuration.
     */
    protected void applyServerDebitPreferences() {
        IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();

        if (serverTerminalConfiguration != null) {
            IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getTerminalConfiguration();

            terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.MASTERCARD, getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.MASTERCARD));
            terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.VISA, getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.VISA));
            terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.DISCOVER, getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.DISCOVER));
            terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.AMERICAN_EXPRESS, getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.AMERICAN_EXPRESS));
            terminalConfiguration.setDebitNetworkPreference(ECLCardBrand.CUP, getDebitNetworkChoice(serverTerminalConfiguration, ECLCardBrand.CUP));

        }
    }

    /**
     * Returns the server's preference for the brand, except in a cash advance where
     * isPreferenceSet reports it unset, which gives GLOBAL_NETWORK. Example: CASH_ADVANCE with an
     * unset server Visa gives GLOBAL_NETWORK, which toParameterValue turns into "2".
     */
    ECLDebitNetworkChoice getDebitNetworkChoice(IngenicoTerminalConfiguration serverTerminalConfiguration, final ECLCardBrand eclCardBrand) {
        ECLDebitNetworkChoice serverNetworkChoice = serverTerminalConfiguration.getDebitNetworkPreference(eclCardBrand);
        ECLDebitNetworkChoice adjustedNetworkChoice = null;

        if (transactionType == IngenicoTransactionType.CASH_ADVANCE &&
        		!ECLDebitNetworkChoice.isPreferenceSet(serverNetworkChoice)) {
            adjustedNetworkChoice = ECLDebitNetworkChoice.GLOBAL_NETWORK;
        } else {
            adjustedNetworkChoice = serverNetworkChoice;
        }

        return adjustedNetworkChoice;
    }

    /**
     * Maps US_COMMON_DEBIT to "1" and GLOBAL_NETWORK to "2"; every other choice becomes "0",
     * though UNSET never reaches here from the comparison.
     */
    private String toParameterValue(ECLDebitNetworkChoice choice) {
        if (choice == ECLDebitNetworkChoice.US_COMMON_DEBIT) {
            return "1";
        } else if (choice == ECLDebitNetworkChoice.GLOBAL_NETWORK) {
            return "2";
        }

        return "0";
    }
}
