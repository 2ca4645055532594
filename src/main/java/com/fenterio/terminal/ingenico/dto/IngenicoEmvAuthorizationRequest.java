package com.fenterio.terminal.ingenico.dto;

/**
 * Has no state of its own; concrete EMV authorization requests subclass it.
 */
public abstract class IngenicoEmvAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequestBase
{

    public IngenicoEmvAuthorizationRequest()
    {

    }

}
