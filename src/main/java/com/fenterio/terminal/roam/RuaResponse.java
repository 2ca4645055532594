/*
 * Base of every reader response. It holds the library's parameter map keyed by Parameter and reads
 * typed views from it. When a key is absent it falls back to ResponseType.UNKNOWN,
 * ErrorCode.UnknownError or TriStateBoolean.UNKNOWN. Each subclass implements accept to call its
 * own visitor method, so a MessageVisitor handles each response kind separately.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;

import java.util.EnumMap;
import java.util.Map;

public abstract class RuaResponse
{
  /**
   * EnumMap keeps keys in Parameter declaration order and does not accept null keys.
   */
  public final EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);

  public EnumMap<Parameter, Object> getParameters() {
    return parameters;
  }

  public ResponseType getResponseType() {
    final ResponseType type;
    if (parameters.containsKey(Parameter.ResponseType)) {
      type = (ResponseType) parameters.get(Parameter.ResponseType);
    }
    else {
      type = ResponseType.UNKNOWN;
    }
    return type;
  }

  public ErrorCode getErrorCode() {
    final ErrorCode code;
    if (parameters.containsKey(Parameter.ErrorCode)) {
      code = (ErrorCode) parameters.get(Parameter.ErrorCode);
    }
    else {
      code = ErrorCode.UnknownError;
    }
    return code;
  }

  public TriStateBoolean getSuccessState() {
    final TriStateBoolean state;

    // A missing code gives UNKNOWN. Success maps to TRUE, Error to FALSE, and any other code to
    // UNKNOWN.
    final ResponseCode code = (ResponseCode) parameters.get(Parameter.ResponseCode);
    if (code == null) {
      return TriStateBoolean.UNKNOWN;
    }

    switch (code) {
      case Success:
        state = TriStateBoolean.TRUE;
        break;

      case Error:
        state = TriStateBoolean.FALSE;
        break;

      default:
        state = TriStateBoolean.UNKNOWN;
        break;
    }

    return state;
  }

  /**
   * Merges into the existing map, so repeated calls accumulate and a later value replaces an
   * earlier one for the same key; null input is ignored.
   */
  public void addParameters(final Map<Parameter, Object> pParameters)
  {
    if (pParameters != null) {
      parameters.putAll(pParameters);
    }
  }

  public abstract void accept(MessageVisitor messageVisitor);
}
