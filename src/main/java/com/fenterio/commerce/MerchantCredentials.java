/*
 * Holds a merchant's login and vendor identifiers as sensitive values, plus platform details that
 * request constructors copy into ssl_ fields. Two digests combine different subsets of these
 * values through the inherited digest method. The platform is mapped to the mobile-source code
 * sent with each request.
 */
package com.fenterio.commerce;

import nornelin.content.Platform;

import java.util.Arrays;

class MerchantCredentials extends DataDigest {
    /**
     * Platform, platform version and mobile id are set only through setters and stay null until
     * then.
     */
    private String platformVersion;
    private String mobileId;
    private Platform platform;
    /**
     * Set only by the constructors and never changed afterwards.
     */
    private final ECCSensitiveDataInterface merchantId;
    private final ECCSensitiveDataInterface userId;
    private final ECCSensitiveDataInterface pin;
    private final ECCSensitiveDataInterface partnerAppId;
    private final ECCSensitiveDataInterface vendorId;
    private final ECCSensitiveDataInterface vendorAppName;
    private final ECCSensitiveDataInterface vendorAppVersion;

    public MerchantCredentials (ECCSensitiveDataInterface merchantId, ECCSensitiveDataInterface userID, ECCSensitiveDataInterface pin,
                                ECCSensitiveDataInterface partnerAppId, ECCSensitiveDataInterface vendorId, ECCSensitiveDataInterface vendorAppName,
                                ECCSensitiveDataInterface vendorAppVersion) {
        this.merchantId = merchantId;
        this.userId = userID;
        this.pin = pin;
        this.partnerAppId = partnerAppId;
        this.vendorId = vendorId;
        this.vendorAppName = vendorAppName;
        this.vendorAppVersion = vendorAppVersion;
    }

    /**
     * Convenience form without a partner app id, which is passed on as null. The formatter then
     * leaves ssl_partner_app_id out, because it skips null values.
     */
    public MerchantCredentials (ECCSensitiveData merchantId, ECCSensitiveData userID, ECCSensitiveData pin,
                                ECCSensitiveData vendorId, ECCSensitiveData vendorAppName,
                                ECCSensitiveData vendorAppVersion) {
        this(merchantId, userID, pin, null, vendorId, vendorAppName, vendorAppVersion);
    }

    @Override
    String defaultDigest() {
        // Digest of merchant id, user id and vendor id; the pin is not part of it.
        return digest(Arrays.asList(new Object[]{getMerchantId(), getUserId(), getVendorId()}));
    }

    @Override
    String defaultDigestKey() {
        // The key digest also covers the pin and the mobile id, so changing either one gives a
        // different key.
        return digest(Arrays.asList(new Object[]{getMerchantId(), getUserId(), getPin(), getVendorId(), getMobileId()}));
    }

    public ECCSensitiveDataInterface getVendorId() {
        return vendorId;
    }

    public ECCSensitiveDataInterface getPartnerAppId() {
        return partnerAppId;
    }

    public ECCSensitiveDataInterface getVendorAppName() {
        return vendorAppName;
    }

    public ECCSensitiveDataInterface getVendorAppVersion() {
        return vendorAppVersion;
    }

    public ECCSensitiveDataInterface getMerchantId () {
        return merchantId;
    }

    public ECCSensitiveDataInterface getUserId () {
        return userId;
    }

    public ECCSensitiveDataInterface getPin () {
        return pin;
    }

    /**
     * Gives the code that requests send as ssl_vm_mobile_source. ANDROID maps to "ANDROID2" and
     * WINDOWS to "WIN8"; an unset platform or any other platform gives "NOMOB".
     */
    public String getPlatformId() {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if(platform == null) {
            return "NOMOB";
        }
        switch (platform) {
            case ANDROID:
                return "ANDROID2";
            case WINDOWS:
                return "WIN8";
            default:
                return "NOMOB";
        }
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }
}
