/*
 * Maps the short error codes reported for a failed EMV step to enum constants through a lookup
 * table built when the enum loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum IngenicoEmvErrorResponseCode
{
  APPLICATION_BLOCKED("APBLK"),
  APPLICATION_NOT_SELECTED("APNSL"),
  AUTH_REQUEST_SENT_FAILED("ARSF"),
  AUTH_RESPONSE_TIMEOUT("ARRT"),
  CONFIRMATION_RESPONSE_FAILED("CRSF"),
  TRANSACTION_CANCELLED("CAN"),
  CARD_DATA_INVALID("CDIV"),
  CARD_DATA_INVALID_NO_FALLBACK("CDIVN"),
  CARD_APPLICATION_EXPIRED("CEXP"),
  CARD_APPLICATION_BLOCKED("CABLK"),
  TRACK_2_CONSISTENCY_CHECK("T2CF"),
  FATAL_ERROR("FATAL"),
  USER_INTERFACE_TIMEOUT("UITMO"),
  CARD_REMOVED_PREMATURELY("CRPRE"),
  CARD_NOT_SUPPORTED("CNSUP"),
  TRANSACTION_PREPARATION_SENT_FAILED("TPSF"),
  LANGUAGE_NOT_SELECTED("LGNSL"),
  ENCRYPTION_FAILED("NOENCRYPT"),
  NO_PIN_KEY("NOPINKEY"),
  PIN_NOT_ENTERED("PINNE"),
  INVALID_DATA("INVDATA"),
  DATA_MISSING("DATAMISS");

  private static final Map<String, IngenicoEmvErrorResponseCode> codesByValue;

  static
  {
    Set<IngenicoEmvErrorResponseCode> typesSet = EnumSet.allOf(IngenicoEmvErrorResponseCode.class);
    // Sized to the number of constants; the codes are all distinct, so each constant gets its own
    // entry.
    codesByValue = new HashMap<String, IngenicoEmvErrorResponseCode>(typesSet.size());

    for (IngenicoEmvErrorResponseCode value : typesSet)
    {
      codesByValue.put(value.getCode(), value);
    }
  }

  private final String code;

  private IngenicoEmvErrorResponseCode(String code)
  {
    this.code = code;
  }

  private String getCode()
  {
    return this.code;
  }

  public static IngenicoEmvErrorResponseCode getFromCode(String code)
  {
    // Exact, case-sensitive match: "CAN" gives TRANSACTION_CANCELLED, while "can", an unlisted
    // code or null gives null, so callers have to check the result.
    return codesByValue.get(code);
  }
}
