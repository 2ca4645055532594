/*
 * Checks the mapper's three static conversions: reader result IDs, EMV error response codes and
 * MAC calculation statuses each become a wrapper error, or null where the input means success.
 * Each test calls the mapper directly with constant inputs, so no reader or connection is
 * involved. Codes given as text first go through getFromCode or getStatusById, so those lookups
 * are tested together with the mapping.
 */
package com.fenterio.terminal.ingenico.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnolix.rba_sdk.ERROR_ID;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;

import org.junit.Test;

/** How the reader's results and EMV error codes become the wrapper errors the SDK reports. */
public class IngenicoRbaErrorMapperTest {

    /**
     * Success is expected to map to null rather than to an error object, so null stands for no
     * error. NOT_CONNECTED is checked only through getCode(), so any error instance carrying that
     * code passes.
     */
    @Test
    public void readerResultsBecomeWrapperErrors() {
        assertNull(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_SUCCESS));
        // a timeout is reported as an I/O error
        assertEquals(IngenicoRbaWrapperError.CommunicationError.IoError,
                IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_TIMEOUT));
        assertEquals(IngenicoRbaWrapperError.Code.NOT_CONNECTED,
                IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_NOT_CONNECTED).getCode());
        assertEquals(IngenicoRbaWrapperError.ConfigurationError.RbaNotInitialized,
                IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_NOT_INITIALIZED));
        // results without a case of their own stay a general error
        assertEquals(IngenicoRbaWrapperError.GeneralError.GeneralError,
                IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_UNSUPPORTED));
    }

    /**
     * CAN is looked up by its text and compared by getCode() alone. For XYZ, a text the lookup
     * does not know, whatever getFromCode returns must still map to the general error rather than
     * throw.
     */
    @Test
    public void emvErrorCodesBecomeWrapperErrors() {
        assertEquals(IngenicoRbaWrapperError.Code.CancelledCardReadOnDevice, IngenicoRbaErrorMapper
                .convertEmvErrorCode(IngenicoEmvErrorResponseCode.getFromCode("CAN")).getCode());
        assertEquals(IngenicoRbaWrapperError.ApplicationSelectionError.Unexpected, IngenicoRbaErrorMapper
                .convertEmvErrorCode(IngenicoEmvErrorResponseCode.APPLICATION_NOT_SELECTED));
        assertEquals(IngenicoRbaWrapperError.EmvError.ResponseTimeout, IngenicoRbaErrorMapper
                .convertEmvErrorCode(IngenicoEmvErrorResponseCode.AUTH_REQUEST_SENT_FAILED));
        assertEquals(IngenicoRbaWrapperError.EmvError.Fail,
                IngenicoRbaErrorMapper.convertEmvErrorCode(IngenicoEmvErrorResponseCode.DATA_MISSING));
        // an unknown code from the reader
        assertEquals(IngenicoRbaWrapperError.GeneralError.GeneralError,
                IngenicoRbaErrorMapper.convertEmvErrorCode(IngenicoEmvErrorResponseCode.getFromCode("XYZ")));
    }

    /**
     * Status id "0" is expected to give null, the same no-error result as a successful reader
     * call.
     */
    @Test
    public void macCalculationStatusesBecomeWrapperErrors() {
        assertNull(IngenicoRbaErrorMapper.convertMacValueCalculationErrorToWrapperError(
                IngenicoMacValueCalculationResponseStatus.getStatusById("0")));
        assertEquals(IngenicoRbaWrapperError.MacSecurityError.SecurityAppError, IngenicoRbaErrorMapper
                .convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus.SECURITY_APPLICATION_ERROR));
    }
}
