package com.fenterio.terminal.ingenico.dto;

/**
 * Declares no members; any response data lives in subclasses.
 */
public abstract class IngenicoAmountVerificationResponse {

}
