// Stand-in for Square's Point of Sale SDK client (not served by the registries here): it turns a
// charge request into the Intent that opens the Square app's charge screen; the Square app is not
// on this machine.
package com.squareup.sdk.pos;

import android.content.Intent;

import java.util.ArrayList;

public final class PosClient {
    public static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";

    private final String clientId;

    PosClient(String clientId) {
        this.clientId = clientId;
    }

    public Intent createChargeIntent(ChargeRequest request) {
        ArrayList<String> tenders = new ArrayList<>();
        for (ChargeRequest.TenderType type : request.tenderTypes) tenders.add(type.name());
        return new Intent(ACTION_CHARGE)
                .putExtra("CLIENT_ID", clientId)
                .putExtra("TOTAL_AMOUNT", request.totalAmount)
                .putExtra("CURRENCY_CODE", request.currencyCode.name())
                .putStringArrayListExtra("TENDER_TYPES", tenders);
    }
}
