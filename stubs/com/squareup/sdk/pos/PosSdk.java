// Stand-in for Square's Point of Sale SDK entry point (not served by the registries here).
package com.squareup.sdk.pos;

import android.content.Context;

public final class PosSdk {
    public static PosClient createClient(Context context, String clientId) {
        return new PosClient(clientId);
    }
}
