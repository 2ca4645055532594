package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Used to indicate the type of configuration we wish to acquire.
 *
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
@SupportedSince(Version = "6.3.0")
public enum ECLFenterioConfigurationType {
    /**
     * EMV key configuration version.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    FENTERIO_CONFIGURATION_VERSION(true),
    /**
     * Configuration EMV key date last modified.
     */
    EMV_KEY_DATE(true),
    /**
     * Configuration firmware version.
     */
    FIRMWARE_VERSION(true),
    /**
     * Configuration RID MasterCard.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    EMV_BRAND_MASTERCARD,
    /**
     * Configuration RID Visa.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    EMV_BRAND_VISA,
    /**
     * Configuration RID AMEX.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    EMV_BRAND_AMEX,
    /**
     * Configuration RID DISCOVER.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    EMV_BRAND_DISCOVER,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_BRAND_UPI,

    /**
     * Configuration Country.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    COUNTRY,
    /**
     * Configuration language setting.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    LANGUAGE,
    /**
     * Configuration daily reboot time.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    DAILY_REBOOT_TIME,
    /**
     * Configuration BMS IP and Port(Legacy).
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    BMS_INFORMATION,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    PINLESS_DEBIT_AMOUNTS;

    /**
     * Only FENTERIO_CONFIGURATION_VERSION, EMV_KEY_DATE and FIRMWARE_VERSION pass true. Every
     * constant declared without an argument gets false through the no-argument constructor.
     */
    private final boolean allowToClear;



    ECLFenterioConfigurationType(final boolean allowToClear) {
        this.allowToClear = allowToClear;
    }

    /**
     * Constants are not clearable by default. A new constant must pass true explicitly for
     * isAllowToClear to report it as clearable.
     */
    ECLFenterioConfigurationType() {
        this(false);
    }

    public boolean isAllowToClear() {
        return allowToClear;
    }
}
