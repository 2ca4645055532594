/*
 * Checks single rules of the SDK's value types and helpers, each test standing alone. The rules
 * covered are signature support for contactless entry by application identifier, log level
 * filtering, a currency symbol, the fallback language, decimal keeping in the service fee builder,
 * copying swiped card data, a CVM label and equality of static network settings. The logger
 * configuration is one shared instance, and only one test changes its level, so the level is reset
 * after every test.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLInetStaticSettings;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.ECLCommerceLogLevel;
import com.fenterio.commerce.datatype.logging.ECLCommerceLoggerConfiguration;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class SdkFoundationsRulesTest {

    @After
    public void resetLogLevel() {
        // The configuration comes from getInstance, so the WARN level set by one test would still
        // hold in later tests in the same JVM unless it is reset here.
        ECLCommerceLoggerConfiguration.getInstance().resetLogLevel();
    }

    @Test
    public void contactlessAmexInCanadianDollarsTakesNoSignature() {
        ECLMoney cad = new ECLMoney(ECLCurrencyCode.CAD, 1000L);

        // Both checks use the same 1000 minor units of CAD and proximity entry, so only the
        // application identifier differs. The first is expected to refuse a signature and the
        // second to allow one.
        assertFalse(ReceiptUtil.transactionSupportsSignature(cad, "A000000025010801", ECLCardEntryType.EMV_PROXIMITY));
        assertTrue(ReceiptUtil.transactionSupportsSignature(cad, "A0000000031010", ECLCardEntryType.EMV_PROXIMITY));
    }

    @Test
    public void logLevelEnablesItsOwnAndMoreSevereLevelsOnly() {
        ECLCommerceLoggerConfiguration configuration = ECLCommerceLoggerConfiguration.getInstance();
        configuration.setLogLevel(ECLCommerceLogLevel.WARN);

        // With WARN set, the less severe INFO is off, while WARN itself and the more severe ERROR
        // are on.
        assertFalse(configuration.isLogLevelEnabled(ECLCommerceLogLevel.INFO));
        assertTrue(configuration.isLogLevelEnabled(ECLCommerceLogLevel.WARN));
        assertTrue(configuration.isLogLevelEnabled(ECLCommerceLogLevel.ERROR));
    }

    @Test
    public void zlotyAmountsShowTheZlotySign() {
        assertEquals("z\u0142", ECLCurrencyCode.PLN.getSymbol());
    }

    @Test
    public void unsetLanguageWithoutCountryFallsBackToEnglishUs() {
        ECLLanguageInformation fallback = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, null);

        assertEquals(ECLLanguageCode.ENGLISH, fallback.getLanguageCode());
        assertEquals(ECLCountryCode.US, fallback.getCountryCode());
    }

    @Test
    public void serviceFeePercentKeepsTheGivenDecimal() {
        ECLServiceFeePreference preference = new ECLServiceFeePreference.Builder()
                .allowServiceFee(true)
                .serviceFeePercent("2.9")
                .build();

        // BigDecimal.equals compares scale as well as value, so this passes only if the one
        // decimal place of the given string is kept; 2.90 would not equal 2.9.
        assertEquals(new BigDecimal("2.9"), preference.getServiceFeePercent());
    }

    @Test
    public void magStripeOnlyCopyKeepsThePlainTrack1() {
        ECLMagStripeCardData swipe = new ECLMagStripeCardData(ECLCardEntryType.SWIPE,
                ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        swipe.setTrack1Data("%B4111111111111111^DOE/JOHN^2512101?");

        assertEquals("%B4111111111111111^DOE/JOHN^2512101?", swipe.fetchMagStripeOnly().getTrack1Data());
    }

    @Test
    public void noCvmPerformedHasItsOwnLabel() {
        // The label lookup runs only after the string tables are initialized; the CVM result
        // string is converted first and the label is read for the US locale.
        StringManager.initialize();
        assertEquals("No CVM performed", EnumLabels.getCardholderVerificationMethodName(
                Locale.US, EmvUtil.convertCvmr("3F0000"), false));
    }

    @Test
    public void equalStaticSettingsAreOneSetMember() {
        Set<ECLInetStaticSettings> settings = new HashSet<>();
        settings.add(new ECLInetStaticSettings("10.0.0.5", "255.255.255.0", "10.0.0.1", "8.8.8.8", null));
        settings.add(new ECLInetStaticSettings("10.0.0.5", "255.255.255.0", "10.0.0.1", "8.8.8.8", null));

        // HashSet keeps just one of two objects when equals is true and the hash codes match. Two
        // separately built settings with the same address, mask, gateway, DNS and null last field
        // must therefore count as one.
        assertEquals(1, settings.size());
    }
}
