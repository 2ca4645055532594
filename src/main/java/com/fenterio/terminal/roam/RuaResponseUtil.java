/*
 * Tests a raw parameter map for a Success response code; a missing code, Error or any other code
 * yields false.
 */
package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.Map;

public abstract class RuaResponseUtil
{
  public static boolean isSuccess(final Map<Parameter, Object> pParameters)
  {
    final ResponseCode responseCode = (ResponseCode) pParameters.get(Parameter.ResponseCode);
    return responseCode == ResponseCode.Success;
  }
}
