/*
 * Exercises how the driver handles reader responses: visitor dispatch for each response type, the
 * success state taken from the ResponseCode parameter, the error mapper's table, and the split of
 * raw EMV TLV data into tags. Responses are built directly and filled through their parameters
 * map, so no reader connection is needed.
 */
package com.fenterio.terminal.roam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The ROAM driver's handling of reader responses: dispatch, outcome, errors and EMV data. */
public class RoamResponsesTest {

    @Test
    public void eachResponseReachesItsOwnVisitorMethod() {
        List<String> visited = new ArrayList<>();
        // A dynamic proxy implements every MessageVisitor method by recording its name, so the
        // list shows which method each accept call chose, and in what order. For void methods the
        // proxy ignores the Boolean returned by add.
        MessageVisitor visitor = (MessageVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageVisitor.class}, (proxy, method, args) -> visited.add(method.getName()));

        new VersionResponse().accept(visitor);
        new TrackResponse().accept(visitor);
        new ProgressResponse(ProgressMessage.CardInserted, null).accept(visitor);
        new CryptogramResponse().accept(visitor);

        assertEquals(List.of("visitVersionResponse", "visitTrackResponse", "visitProgressResponse",
                "visitCryptogramResponse"), visited);
    }

    @Test
    public void responseCodeGivesTheOutcome() {
        // Putting Error after Success into the same map replaces the code, so the second check
        // sees only Error. No ErrorCode parameter is set, so the expected error code is
        // UnknownError.
        RuaResponse response = new SimpleResponse();
        response.parameters.put(Parameter.ResponseCode, ResponseCode.Success);
        assertEquals(TriStateBoolean.TRUE, response.getSuccessState());
        response.parameters.put(Parameter.ResponseCode, ResponseCode.Error);
        assertEquals(TriStateBoolean.FALSE, response.getSuccessState());
        assertEquals(ErrorCode.UnknownError, response.getErrorCode());
    }

    @Test
    public void aResponseWithoutACodeHasAnUnknownOutcome() {
        // An empty parameter map gives UNKNOWN, not FALSE, so a missing code is told apart from a
        // failed one.
        assertEquals(TriStateBoolean.UNKNOWN, new SimpleResponse().getSuccessState());
    }

    @Test
    public void readerErrorsMapToWrapperErrors() {
        assertSame(RuaWrapperError.CommunicationError.DeviceNotConnected,
                RuaErrorMapper.convertRuaErrorToWrapperError(ErrorCode.CardReaderNotConnected));
        // ReaderTimeout and TimeoutExpired map to different errors, though the EMV one still
        // carries the Timeout code. Null input maps to the general error instead of throwing.
        assertSame(RuaWrapperError.GeneralError.TimeOut, RuaErrorMapper.convertRuaErrorToWrapperError(ErrorCode.ReaderTimeout));
        assertSame(RuaWrapperError.EmvError.ResponseTimeout, RuaErrorMapper.convertRuaErrorToWrapperError(ErrorCode.TimeoutExpired));
        assertSame(RuaWrapperError.Code.Timeout, RuaWrapperError.EmvError.ResponseTimeout.getCode());
        assertSame(RuaWrapperError.GeneralError.GeneralError, RuaErrorMapper.convertRuaErrorToWrapperError(ErrorCode.CommandNotSupported));
        assertSame(RuaWrapperError.GeneralError.GeneralError, RuaErrorMapper.convertRuaErrorToWrapperError(null));
    }

    @Test
    public void emvDataIsSplitIntoTags() {
        Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
        // PAN, then a constructed template holding the cryptogram information data.
        parameters.put(Parameter.EMVTLVData, "5A084111111111111111" + "7004" + "9F2701" + "80");
        parameters.put(Parameter.KSN, "FFFF0001");

        // Tag 5A with length 08 spans the next sixteen hex digits. Tag 70 with length 04 holds
        // 9F270180, which is expected back whole under 70, not split into its inner tag.
        RuaTlvData tlv = new TlvDataMapper().buildTlvData(parameters);

        assertEquals("4111111111111111", tlv.getEmvTagValue("5A"));
        assertEquals("9F270180", tlv.getEmvTagValue("70"));
        assertEquals("FFFF0001", tlv.getEncryptionKsn());
    }
}
