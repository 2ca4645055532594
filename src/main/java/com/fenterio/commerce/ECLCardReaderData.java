package com.fenterio.commerce;

/**
 * Card data that a card reader reports once a card is read, before the transaction goes on: how
 * the card was entered, its service code, its partial PAN and its expiration date.
 */
public class ECLCardReaderData {
    private final ECLCardEntryType cardEntryType;
    private final String serviceCode;
    private final ECCSensitiveData partialPan;
    private final String expirationDate;

    public ECLCardReaderData(ECLCardEntryType cardEntryType, String serviceCode, ECCSensitiveData partialPan, String expirationDate) {
        this.cardEntryType = cardEntryType;
        this.serviceCode = serviceCode;
        this.partialPan = partialPan;
        this.expirationDate = expirationDate;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public ECCSensitiveData getPartialPan() {
        return partialPan;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
