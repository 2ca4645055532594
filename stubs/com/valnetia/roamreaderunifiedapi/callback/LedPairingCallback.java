// Stand-in for the ROAM reader SDK's LedPairingCallback (LED pairing of a reader: the reader shows a colour sequence the user confirms).
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.LedSequence;

import java.util.List;

public interface LedPairingCallback {
    void confirmLedSequence(List<LedSequence> ledSequences, LedPairingConfirmationCallback confirmationCallback);

    void success();

    void fail();

    void canceled();

    void notSupported();
}
