/*
 * Stateless abstract base with a no-argument constructor for concrete MAC verification responses.
 */
package com.fenterio.terminal.ingenico.dto;

public abstract class IngenicoMacValueVerificationResponse
{
    public IngenicoMacValueVerificationResponse()
    {

    }
}
