/*
 * Forwards tender events to optional BIN lookup and eligibility listeners, first storing each
 * result on the tender when it is a card. Either listener may be left unset; null listeners are
 * skipped.
 */
package com.fenterio.commerce;

class TenderEventRelay implements TenderEventListener {

    private final ECLTenderInterface tender;
    private BinLookupCallback binLookupListener;
    private CardEligibilityListener eligibilityListener;

    TenderEventRelay(ECLTenderInterface tender) {
        this.tender = tender;
    }

    void setBinLookupListener(BinLookupCallback binLookupListener) {
        this.binLookupListener = binLookupListener;
    }

    void setEligibilityListener(CardEligibilityListener eligibilityListener) {
        this.eligibilityListener = eligibilityListener;
    }

    @Override
    public void onBinLookup(ECLBinLookupResult result) {

        // The result is stored on the card tender before the listener runs, so the listener sees
        // the tender already updated.
        if(tender.isCard()) {

            ((CardTender)tender).setBinLookupResult(result);
        }

        if(binLookupListener != null) {

            binLookupListener.onBinLookup(result);
        }
    }

    @Override
    public void onEligibility(ECLCardEligibilityInfo info) {

        // A null info is not stored but is still forwarded to the listener.
        if(tender.isCard() && info != null) {

            ((CardTender)tender).setDccEligibilityInfo(info.getDccEligibilityInfo());
        }

        if(eligibilityListener != null) {

            eligibilityListener.onEligibility(info);
        }
    }

    @Override
    public void onError(ECCError error) {

        // Each listener that is set receives the error, whichever lookup it came from.
        if(binLookupListener != null) {

            binLookupListener.onError(error);
        }

        if(eligibilityListener != null) {

            eligibilityListener.onError(error);
        }
    }
}
