/*
 * Turns a finished linked-refund surcharge lookup into a tender event. issueRequest reads the
 * lookup's parsed response rather than sending anything. A failure code, or a missing response,
 * becomes an error; otherwise the response's extra-charge outcome becomes eligibility info.
 */
package com.fenterio.commerce;

class LinkedRefundSurchargeLookupOperation<Request extends UnifiedGatewayExtraChargeLookupForLinkedRefundRequest>
        extends HostTransactionRetrieval<Request> {

    LinkedRefundSurchargeLookupOperation(
            final HostTransactionRequest request, final TenderEventListener listener) {
        super(request, listener);
    }

    @Override
    void issueRequest(final Request lookupRequest) {
        final SurchargeLookupResponse surchargeLookupResponse = lookupRequest.getTransactionResponse();

        // handle our error conditions
        if (surchargeLookupResponse != null) {

            // report the first failure in the response, if any
            UnifiedGatewayEnumErrorCode errCode = surchargeLookupResponse.getFirstFailureErrorCode();
            if (errCode != null) {
                // Any failure code ends the lookup here; unlike SurchargeLookupOperation,
                // SURCHARGE_NOT_ALLOWED is not exempt.
                listener.onError(new ECLCommerceError(errCode.getCommerceErrorCode()));
                return;
            }

            ECLExtraChargeLookupOutcome extraChargeOutcome =
                    surchargeLookupResponse.generateExtraChargeLookupOutcome();
            ECLCardEligibilityInfo eligibilityInfo =
                    new ECLCardEligibilityInfo(extraChargeOutcome, null);
            listener.onEligibility(eligibilityInfo);
            return;
        }

        // Reached only when there is no response, which is reported as ECLTransactionResponseBad
        // rather than as "no surcharge".
        listener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
    }
}
