/*
 * Picks the MAC calculator from the terminal's configured PIN encryption method. MasterSession
 * gets the master/session calculator, and any other method, including null, gets the DUKPT one. A
 * new calculator is built on each call through the single shared instance.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;

class MacCalculatorFactory {

    static final MacCalculatorFactory instance = new MacCalculatorFactory();

    private MacCalculatorFactory() {
    }

    MacValueCalculator getMacCalculator() {
        IngenicoConfigurationHelper config = IngenicoConfigurationHelper.getInstance();
        PinEncryptionMethod pinEncryptionMethod = config.getTerminalPinEncryptionMethod();

        MacValueCalculator macCalculator;
        if (pinEncryptionMethod == PinEncryptionMethod.MasterSession) {
            macCalculator = new MasterSessionMacKeyCalculator();
        } else {
            macCalculator = new DukptMacKeyCalculator();
        }

        return macCalculator;
    }

}
