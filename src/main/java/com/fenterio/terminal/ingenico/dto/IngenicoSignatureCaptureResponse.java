package com.fenterio.terminal.ingenico.dto;

/**
 * Concrete signature capture responses subclass it.
 */
public abstract class IngenicoSignatureCaptureResponse implements com.fenterio.terminal.ingenico.Response
{

    private final String signatureData;

    public IngenicoSignatureCaptureResponse()
    {
        this(null);
    }

    protected IngenicoSignatureCaptureResponse(String signatureData)
    {
        this.signatureData = signatureData;
    }

    /** The signature's points as the reader sends them, or null when the signature was cancelled on the reader. */
    public String getSignatureData()
    {
        return signatureData;
    }

}
