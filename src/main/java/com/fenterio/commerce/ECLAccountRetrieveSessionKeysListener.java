/*
 * Callback pair for a session key retrieval on an account: one receives the active keys, the other
 * the error.
 */
package com.fenterio.commerce;

import java.util.List;

public interface ECLAccountRetrieveSessionKeysListener {
    void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> activeKeys);

    void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error);
}
