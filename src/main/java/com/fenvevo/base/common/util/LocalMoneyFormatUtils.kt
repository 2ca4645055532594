package com.fenvevo.base.common.util

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object LocalMoneyFormatUtils {

    /**
     * Formats [amount] in the ISO 4217 [currency] the way the device's locale writes money.
     */
    fun formatAmount(amount: BigDecimal, currency: String): String =
        NumberFormat.getCurrencyInstance(Locale.getDefault())
            .apply { this.currency = Currency.getInstance(currency) }
            .format(amount)
}
