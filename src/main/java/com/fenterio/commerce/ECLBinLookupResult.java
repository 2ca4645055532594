package com.fenterio.commerce;

/**
 * Result of a BIN lookup of a card.
 */
public class ECLBinLookupResult {
    private boolean hsaCard;

    public boolean isHsaCard() {
        return hsaCard;
    }

    public void setHsaCard(boolean hsaCard) {
        this.hsaCard = hsaCard;
    }
}
