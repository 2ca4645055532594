package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.HashMap;

/**
 * Type of restaurant charge.
 *
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public enum ECLRestaurantChargeReason {

    /**
     * These camelCase strings are the codes that getRestaurantChargeReason looks up, so they must
     * stay unique.
     */
    FOOD("food"),
    FOOD_AND_BEVERAGE("foodAndBeverage"),
    BEVERAGE("beverage");

    private static final HashMap<String, ECLRestaurantChargeReason> valuesByCode = new HashMap<>();

    static {
        ECLRestaurantChargeReason[] reasons = values();
        int count = reasons.length;

        for(int i = 0; i < count; ++i) {
            ECLRestaurantChargeReason restaurantChargeReason = reasons[i];
            valuesByCode.put(restaurantChargeReason.getRestaurantChargeReasonValue(), restaurantChargeReason);
        }

    }

    private final String value;

    private ECLRestaurantChargeReason(String value) {
        this.value  = value;
    }

    public String getRestaurantChargeReasonValue() {
        return value;
    }

    /**
     * Used to retrieve a ECLRestaurantChargeReason value by the enum code.
     *
     * @param  code The enum code that maps to a ECLRestaurantChargeReason value. Returns null if input value is null or empty.
     * @return The enum that matches to the input code.
     */
    public static ECLRestaurantChargeReason getRestaurantChargeReason(String code) {
        // Only surrounding whitespace is ignored. Case must match exactly, so " food " finds FOOD
        // but "Food" gives null. Null or blank input also gives null.
        return ECLStringUtil.isNullOrEmpty(code, true) ? null : valuesByCode.get(code.trim());
    }

}
