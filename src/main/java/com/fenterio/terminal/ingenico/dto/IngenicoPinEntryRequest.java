package com.fenterio.terminal.ingenico.dto;

/**
 * A PIN entry on the reader; the PIN block is tied to the card's account number.
 */
public class IngenicoPinEntryRequest {
    private String accountNumber;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
