// Stand-in for Square's Point of Sale SDK CurrencyCode (not served by the registries here): the
// currencies of the countries where Square takes payments.
package com.squareup.sdk.pos;

public enum CurrencyCode {
    AUD, CAD, EUR, GBP, JPY, USD
}
