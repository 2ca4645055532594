/*
 * Maps each lodging program code to a fixed string value and back. A static block fills a lookup
 * map from every constant's value once, at class load, and getLodgingProgramCode trims its input
 * and looks it up in that map. It returns null when ECLStringUtil.isNullOrEmpty rejects the input
 * or when no value matches.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;

/**
 * Defines the program codes for lodging industry.
 */
@CsdkApiChange(type=ECLApiChangeType.Add, version = "7.0.0")
public enum ECLLodgingProgramCode
{
  /**
   * No Show
   */
  NO_SHOW("noShow"),
  /**
   * Normal Stay
   */
  NORMAL_STAY("normalStay"),
  /**
   * Card Deposit
   */
  CARD_DEPOSIT("cardDeposit"),
  /**
   * Delayed Charge
   */
  DELAYED_CHARGE("delayedCharge"),
  /**
   * Express Service
   */
  EXPRESS_SERVICE("expressService"),
  /**
   * Assured Reservation
   */
  ASSURED_RESERVATION("assuredReservation");

  private static final HashMap<String,ECLLodgingProgramCode> codesByValue = new HashMap<>();

  static
  {
    ECLLodgingProgramCode[] codes = ECLLodgingProgramCode.values();
    for ( ECLLodgingProgramCode code: codes)
    {
      codesByValue.put(code.getLodgingProgramCodeValue(),code);
    }
  }

  private final String value;

  private ECLLodgingProgramCode(String value)
  {
    this.value = value;
  }

  public String getLodgingProgramCodeValue()
  {
    return this.value;
  }

  public static ECLLodgingProgramCode getLodgingProgramCode(String source)
  {
    ECLLodgingProgramCode code = null;
    if (ECLStringUtil.isNullOrEmpty(source,true))
    {
      return null;
    }

    // The lookup is exact and case-sensitive after trimming: " noShow " finds NO_SHOW, while
    // "NOSHOW" returns null.
    code = codesByValue.get(source.trim());
    return code;
  }
}
