package com.fenterio.terminal.ingenico.dto;

/**
 * Concrete signature capture responses subclass it.
 */
public abstract class IngenicoSignatureCaptureResponse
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

    /** The signature's points as the reader sends them. */
    public String getSignatureData()
    {
        return signatureData;
    }

}
