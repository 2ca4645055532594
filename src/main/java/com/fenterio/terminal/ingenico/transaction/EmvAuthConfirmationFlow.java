/*
 * Reports an EMV authorization confirmation to a listener, as either data or a mapped failure.
 * configure must run before execute, because execute reads the wrapper and the listener that it
 * stores. A confirmation can be supplied first through setConfirmation. Otherwise the first
 * execute builds one from the wrapper and keeps it. The passThrough and reportErrorsOnly flags
 * decide whether an ERROR response code reaches the listener as data or as a failure.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.AuthorizationConfirmationMapper;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthConfirmationListener;

public class EmvAuthConfirmationFlow extends TransactionFlowStep
{
    private IngenicoRbaWrapper wrapper;
    private boolean passThrough;
    private boolean reportErrorsOnly;
    /**
     * Used only when no confirmation has been supplied or built yet.
     */
    private final AuthorizationConfirmationMapper confirmationBuilder = new AuthorizationConfirmationMapper();
    private TransactionFlowEmvAuthConfirmationListener listener = null;
    /**
     * Stays set after the first execute, so later executes report the same confirmation and do not
     * rebuild it.
     */
    private IngenicoEmvAuthorizationConfirmation confirmation = null;
    
    public void configure(IngenicoRbaWrapper wrapper,
                          TransactionFlowEmvAuthConfirmationListener listener,
                          boolean passThrough,
                          boolean reportErrorsOnly)
    {
        this.listener = listener;
        this.wrapper = wrapper;
        this.passThrough = passThrough;
        this.reportErrorsOnly = reportErrorsOnly;
    }
    
    public void setConfirmation(IngenicoEmvAuthorizationConfirmation confirmation)
    {
        this.confirmation = confirmation;
    }
    
    @Override
    public TransactionFlowState getState()
    {
        return TransactionFlowState.EMV_TXN_AUTH_CONFIRMATION;
    }

    @Override
    public void execute()
    {
        processConfirmation(wrapper);
    }
    
    private void processConfirmation(IngenicoRbaWrapper wrapper)
    {
        // Building happens only here, so a confirmation passed to setConfirmation always takes
        // precedence over the wrapper's data.
        if (confirmation == null) {
            confirmation = confirmationBuilder.buildAuthorizationConfirmation(wrapper);
        }
        
        // With passThrough true and reportErrorsOnly false, the listener gets the confirmation as
        // data even when its response code is ERROR. Any other flag combination falls through to
        // the response-code check below.
        if (passThrough && !reportErrorsOnly) {
            listener.onEmvAuthConfirmationDataAvailable(confirmation);
        
        } else if (confirmation.getConfirmationResponseCode() == IngenicoConfirmationResponseCode.ERROR) {
            // Reached only when the code is ERROR and the flags did not force pass-through. The
            // confirmation's error response code is converted into a wrapper error for the failure
            // callback.
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertEmvErrorCode(confirmation.getErrorResponseCode());
            listener.onEmvAuthConfirmationFailure(error);
            
        } else {
            listener.onEmvAuthConfirmationDataAvailable(confirmation);
        
        }
    }
}
