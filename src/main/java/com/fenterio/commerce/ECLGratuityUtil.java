/*
 * Turns gratuity quick values into amounts or percentages of a transaction total. Each quick value
 * holds either a fixed money amount or a percentage. getQuickValueAmount and
 * getQuickValuePercentage each return the value as-is when it already has the requested kind, and
 * convert it otherwise. getPercentageBasedOnAmount applies the same amount-to-percentage math to a
 * plain amount. All three defaults are percentages.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final public class ECLGratuityUtil {

    private static final List<ECLGratuityQuickValue> defaultQuickValues =
            new ArrayList<ECLGratuityQuickValue>();

    static {
        defaultQuickValues.add(new ECLGratuityQuickValue(new BigDecimal("15.00")));
        defaultQuickValues.add(new ECLGratuityQuickValue(new BigDecimal("18.00")));
        defaultQuickValues.add(new ECLGratuityQuickValue(new BigDecimal("20.00")));
    }

    /**
     * Returns the shared static list itself, so a caller that changes it changes the defaults that
     * every later caller sees.
     */
    public static List<ECLGratuityQuickValue> getQuickValueDefaultsAsPercentages() {
        return defaultQuickValues;
    }

    public static ECLMoney getQuickValueAmount(ECLGratuityQuickValue gqv, ECLMoney transactionTotal) {

        ECLMoney result;

        if (gqv.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.MONETARY_AMOUNT)
            result = (ECLMoney) gqv.getValue();
        else {
            // ECLGratuityQuickValueType = PERCENTAGE
            BigDecimal bigDecimalPercentage = (BigDecimal) gqv.getValue();
            // A percentage of 15.00 becomes 0.1500 before the multiply. The product is then moved
            // two more decimal places left before a money value is minted in the total's currency.
            BigDecimal result2 = ECLMoneyUtil.multiplyAsBigDecimal(transactionTotal, bigDecimalPercentage.scaleByPowerOfTen(-2));
            result2 = result2.movePointLeft(2);
            result = ECLMoneyUtil.mintMoneyFromBigDecimal(transactionTotal.getCurrencyCode(), result2);
        }

        return result;
    }

    public static BigDecimal getQuickValuePercentage(ECLGratuityQuickValue gqv, ECLMoney transactionTotal) {

        BigDecimal result;

        if (gqv.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.PERCENTAGE)
            result = (BigDecimal) gqv.getValue();
        else {
            // ECLGratuityQuickValueType = MONETARY_AMOUNT
            ECLMoney quickValueMoney = (ECLMoney) gqv.getValue();
            BigDecimal numerator = new BigDecimal(quickValueMoney.getAmount());
            numerator = numerator.scaleByPowerOfTen(2);  // make it a percentage already here.

            BigDecimal denominator = new BigDecimal(transactionTotal.getAmount());

            // Both amounts are in the same unit, so the unit cancels: 250 over 1600 gives 25000 /
            // 1600 = 15.625, rounded HALF_UP to one place as 15.6. A zero total makes divide throw
            // ArithmeticException.
            result = numerator.divide(denominator, 1, RoundingMode.HALF_UP);
        }

        return result;
    }

    public static BigDecimal getPercentageBasedOnAmount(ECLMoney transactionTotal, ECLMoney gratuityAmount) {

        BigDecimal numerator = new BigDecimal(gratuityAmount.getAmount());
        numerator = numerator.scaleByPowerOfTen(2);  // make it a percentage already here.

        BigDecimal denominator = new BigDecimal(transactionTotal.getAmount());

        return numerator.divide(denominator, 1, RoundingMode.HALF_UP);
    }
}
