// Stand-in for the ROAM reader SDK's AudioJackPairingListener (passkey pairing of an audio jack reader).
package com.valnetia.roamreaderunifiedapi.callback;

public interface AudioJackPairingListener {
    void onPairConfirmation(String readerPasskey, String devicePasskey);

    void onPairSucceeded();

    void onPairFailed();

    void onPairNotSupported();
}
