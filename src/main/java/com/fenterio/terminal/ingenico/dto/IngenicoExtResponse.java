/*
 * Abstract base with no state or behaviour, for subclasses to extend.
 */
package com.fenterio.terminal.ingenico.dto;

public abstract class IngenicoExtResponse
{

    public IngenicoExtResponse()
    {

    }

}
