package com.fenterio.terminal.ingenico.dto;

/**
 * Has no state of its own; concrete signature capture responses subclass it.
 */
public abstract class IngenicoSignatureCaptureResponse
{

    public IngenicoSignatureCaptureResponse()
    {

    }

}
