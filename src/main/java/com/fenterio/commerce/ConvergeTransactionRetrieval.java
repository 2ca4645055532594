package com.fenterio.commerce;

/**
 * Handles the Converge reply to a card eligibility lookup: reports the HSA flag as a BIN lookup
 * result and the extra charge and currency conversion offer as eligibility, through the tender's
 * event listener.
 */
class ConvergeTransactionRetrieval<Request extends ConvergeTransactionRequest> extends HostTransactionRetrieval<Request> {

    ConvergeTransactionRetrieval(HostTransactionRequest request, TenderEventListener listener) {
        super(request, listener);
    }

    @Override
    void issueRequest(ConvergeTransactionRequest request) {
        ConvergeResponse response = request.getResponse();
        listener.onBinLookup(ConvergeResponseMapper.toBinLookupResult(response));
        listener.onEligibility(new ECLCardEligibilityInfo(((ConvergeCardEligibilityResponse) response).generateExtraChargeLookupOutcome(request.currencyCode,
                ((CardEligibilityLookupRequest) request).extraChargeType),
                ConvergeResponseMapper.buildDccEligibilityInfo(response, request)));
    }
}
