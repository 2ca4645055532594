package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * Card eligibility lookup (currency conversion, surcharge, service fee) for the card of a
 * transaction. With no lookup type there is nothing to ask and the type stays UNKNOWN.
 */
class CardEligibilityLookupRequest extends EncryptedTrackRequest {

    CardEligibilityLookupRequest(ECLTerminalConfiguration terminalConfiguration,
                                 MerchantCredentials credentials,
                                 EnumSet<ECLCardEligibilityLookupType> lookupTypes,
                                 ECLCardEligibilityLookupData cardLookupData,
                                 CurrencyTransaction transaction,
                                 boolean forcedVoiceApproval) {
        super(terminalConfiguration, credentials,
                lookupTypes == null || lookupTypes.isEmpty() ? ConvergeTransactionType.UNKNOWN : ConvergeTransactionType.CARD_ELIGIBILITY_LOOKUP,
                cardLookupData, transaction);
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeCardEligibilityResponse();
    }
}
