/*
 * Turns a finished card surcharge lookup into eligibility info for the tender listener. The
 * request's error is cleared first, so the result rests on the response alone. A failure code
 * becomes an error unless some failure is SURCHARGE_NOT_ALLOWED. A missing response yields a
 * no-surcharge outcome instead of an error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;

class SurchargeLookupOperation<Request extends CardLookupTransaction>
        extends HostTransactionRetrieval<Request> {

    SurchargeLookupOperation(
            final HostTransactionRequest request, final TenderEventListener listener) {
        super(request, listener);
    }

    @Override
    void issueRequest(final Request request) {
        // This must run before the response is read, so the request's error cannot interfere with
        // the result.
        request.uponRequestDone();

        final SurchargeLookupResponse surchargeLookupResponse = request.getTransactionResponse();
        ECLExtraChargeLookupOutcome extraChargeOutcome;

        // handle our error conditions
        if (surchargeLookupResponse != null) {

            // a failure is reported unless the response says that surcharge is not allowed
            UnifiedGatewayEnumErrorCode errCode = surchargeLookupResponse.getFirstFailureErrorCode();
            // Any failure is checked, not just the first. For example, failures [X,
            // SURCHARGE_NOT_ALLOWED] raise no error and fall through to
            // generateExtraChargeLookupOutcome.
            if (errCode != null && !hasSurchargeNotAllowedFailure(surchargeLookupResponse)) {
                listener.onError(new ECLCommerceError(errCode.getCommerceErrorCode()));
                return;
            }

            extraChargeOutcome = surchargeLookupResponse.generateExtraChargeLookupOutcome();
        } else {
            // No response means surcharge is not allowed, reported as credit surcharge with
            // allowExtraCharge false.
            extraChargeOutcome = new ECLExtraChargeLookupOutcome.Builder()
                    .allowExtraCharge(false)
                    .extraChargeType(ECLExtraChargeType.CREDIT_SURCHARGE)
                    .build();
        }

        ECLCardEligibilityInfo eligibilityInfo =
                new ECLCardEligibilityInfo(extraChargeOutcome, null);

        listener.onEligibility(eligibilityInfo);
    }

    private boolean hasSurchargeNotAllowedFailure(SurchargeLookupResponse surchargeLookupResponse) {
        // A null array and null entries are skipped, so both count as "not found".
        UnifiedGatewayFailureObject[] failures = surchargeLookupResponse.getFailures();
        if (failures != null) {
            for (UnifiedGatewayFailureObject failureObject : failures) {
                if (null != failureObject
                        && failureObject.getCode() == UnifiedGatewayEnumErrorCode.SURCHARGE_NOT_ALLOWED) {
                    return true;
                }
            }
        }

        return false;
    }

}
