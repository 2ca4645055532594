package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;

/**
 * Defines the charge reasons for the lodging industry.
 */
@CsdkApiChange(type=ECLApiChangeType.Add, version = "7.0.0")
public enum ECLLodgingChargeReason
{
  /**
   * Beauty Salon
   */
  BEAUTY_SALON("beautySalon"),
  /**
   * Business Center
   */
  BUSINESS_CENTER("businessCenter"),
  /**
   * Convention Fees
   */
  CONVENTION_FEES("conventionFees"),
  /**
   * Food and Beverage
   */
  FOOD_AND_BEVERAGE("foodAndBeverage"),
  /**
   * Gift Shop
   */
  GIFT_SHOP("giftShop"),
  /**
   * Golf and Pro Shop
   */
  GOLF_AND_PRO_SHOP("golfAndProShop"),
  /**
   * Health Spa
   */
  HEALTH_SPA("healthSpa"),
  /**
   * Laundry
   */
  LAUNDRY("laundry"),
  /**
   * Lodging
   */
  LODGING("lodging"),
  /**
   * Mini Bar
   */
  MINI_BAR("miniBar"),
  /**
   * Movie
   */
  MOVIE("movie"),
  /**
   * Other
   */
  OTHER("other"),
  /**
   * Restaurant
   */
  RESTAURANT("restaurant"),
  /**
   * Telephone
   */
  TELEPHONE("telephone"),
  /**
   * Tennis and Pro Shop
   */
  TENNIS_AND_PRO_SHOP("tennisAndProShop");

  /**
   * Keys are the exact camelCase values. Lookup is case-sensitive.
   */
  private static final HashMap<String,ECLLodgingChargeReason> reasonsByValue = new HashMap<>();

  static
  {
    ECLLodgingChargeReason[] reasons = ECLLodgingChargeReason.values();
    for ( ECLLodgingChargeReason reason: reasons)
    {
      // Values must be unique, or a later constant overwrites an earlier one here.
      reasonsByValue.put(reason.getLodgingChargeReasonValue(),reason);
    }
  }

  private final String value;

  private ECLLodgingChargeReason(String value)
  {
    this.value = value;
  }

  public String getLodgingChargeReasonValue()
  {
    return this.value;
  }

  public static ECLLodgingChargeReason getLodgingChargeReason(String source)
  {
    ECLLodgingChargeReason reason = null;
    // Returns null here and also when nothing matches, so callers must check for null.
    if (ECLStringUtil.isNullOrEmpty(source,true))
    {
      return null;
    }

    // Only surrounding whitespace is removed: " laundry " gives LAUNDRY, but "Laundry" gives null.
    reason = reasonsByValue.get(source.trim());
    return reason;
  }
}
