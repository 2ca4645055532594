// Stand-in for the ROAM reader SDK's LedPairingConfirmationCallback (the user's answer to an LED sequence).
package com.valnetia.roamreaderunifiedapi.callback;

public interface LedPairingConfirmationCallback {
    void confirm();

    void cancel();

    void restartLedPairingSequence();
}
