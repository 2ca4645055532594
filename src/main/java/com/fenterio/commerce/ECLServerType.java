/*
 * Lists the server environments a client can target. For each one it records the back-end host
 * names, whether to bypass a proxy and which payment gateway it belongs to. Each constant picks
 * one BmsEnv and one CpiEnv through a chain of constructors that fill in defaults, and the
 * hostname getters simply read the chosen inner enum. After all constants exist, static
 * initialization builds a map from each gateway to the names of its constants, and getServerTypes
 * serves lookups from that map.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
public enum ECLServerType {

    // Production environment
    PROD(BmsEnv.PROD, CpiEnv.PROD),
    PROD_INTERNAL(BmsEnv.PROD, CpiEnv.PROD),

    // Demo/UAT environment
    DEMO(BmsEnv.UAT, CpiEnv.UAT),
    /**
     * Constants with no arguments, such as this one, go through the no-argument constructor. They
     * get the QA BMS host, the QA1_NA CPI hosts, the Converge gateway and no proxy bypass.
     */
    DEMO_INTERNAL,
    ALPHA(BmsEnv.UAT, CpiEnv.DEV),

    // Isec QA environment
    IT_ISEC_EXTERNAL(BmsEnv.QA, CpiEnv.QA1_NA),
    IT_ISEC_INTERNAL,

    // AFE teams IT testing.
    IT_ALPHA_AFE_EXTERNAL(BmsEnv.UAT, CpiEnv.QA1_NA),

    IT_AFE_EXTERNAL(BmsEnv.UAT, CpiEnv.QA1_NA),
    IT_AFE_INTERNAL,

    // The old label used for BMS UAT environment.
    UAT_EXTERNAL(BmsEnv.UAT, CpiEnv.QA1_NA),
    UAT,

    // Selected DEV environment.
    DEV,

    // CI environments.
    CI_01,
    CI_AFE,

    // eMoney server environments.
    EMONEY_PROD(BmsEnv.PROD, CpiEnv.PROD),
    EMONEY_STAGE,
    EMONEY_CRT(BmsEnv.UAT, CpiEnv.UAT),
    EMONEY_UAT(BmsEnv.UAT, CpiEnv.UAT),
    EMONEY_QA(BmsEnv.UAT, CpiEnv.QA1_NA),
    EMONEY_DEV(BmsEnv.UAT, CpiEnv.DEV),

    // eMoney hosted servers.
    EMONEY_PROD_HOSTED(true, BmsEnv.PROD, CpiEnv.PROD),
    EMONEY_CRT_HOSTED(true, BmsEnv.UAT, CpiEnv.UAT),
    EMONEY_UAT_HOSTED(true, BmsEnv.UAT, CpiEnv.UAT),
    EMONEY_QA_HOSTED(true, BmsEnv.UAT, CpiEnv.QA1_NA),
    EMONEY_DEV_HOSTED(true, BmsEnv.UAT, CpiEnv.DEV),

    // UG server types for Europe
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    UG_DEV_EU(false, BmsEnv.UAT, CpiEnv.DEV, ECLPaymentGatewayType.UnifiedGateway),
    /**
     * This group passes the four-argument form to select UnifiedGateway. These nine constants are
     * the only ones that do, so getServerTypes(UnifiedGateway) returns their nine names in
     * declaration order.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
    UG_QA1_EU(false, BmsEnv.UAT, CpiEnv.QA2_EU, ECLPaymentGatewayType.UnifiedGateway),
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
    UG_QA2_EU(false, BmsEnv.UAT, CpiEnv.QA2_EU, ECLPaymentGatewayType.UnifiedGateway),
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    UG_QA3_EU(false, BmsEnv.QA, CpiEnv.QA1_NA, ECLPaymentGatewayType.UnifiedGateway),
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    UG_QA4_EU(false, BmsEnv.UAT, CpiEnv.QA2_EU, ECLPaymentGatewayType.UnifiedGateway),
    // UG QA server type for North America
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    UG_QA6_NA(false, BmsEnv.UAT, CpiEnv.QA1_NA, ECLPaymentGatewayType.UnifiedGateway),
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    UG_UAT_EU(false, BmsEnv.UAT, CpiEnv.UAT, ECLPaymentGatewayType.UnifiedGateway),
   
    
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    UG_PROD_EU(false, BmsEnv.PROD, CpiEnv.PROD, ECLPaymentGatewayType.UnifiedGateway),
    // UG server types for Production NA
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    UG_PROD_NA(false, BmsEnv.PROD, CpiEnv.PROD, ECLPaymentGatewayType.UnifiedGateway),

    CONVERGE_SIMULATOR,

    PERF_TEST;

    private static final EnumSet<ECLServerType> AllTypes = EnumSet.allOf(ECLServerType.class);
    /**
     * Safe to build here because Java creates all enum constants before running the remaining
     * static initializers in textual order. buildServerTypesByGateway relies on every constant
     * already having its gatewayType.
     */
    private static final Map<ECLPaymentGatewayType, List<String>> serverTypesByGateway = ECLServerType.buildServerTypesByGateway();

    private final boolean bypassProxy;
    private final BmsEnv bmsEnv;
    private final CpiEnv cpiEnv;
    private final ECLPaymentGatewayType gatewayType;

    /**
     * Delegates down the chain so that defaults are applied in one place; the four-argument
     * constructor is the one that sets every field.
     */
    ECLServerType() {
        // default: BMS QA and CPI QA1 NA environments
        this(BmsEnv.QA, CpiEnv.QA1_NA);
    }

    ECLServerType(BmsEnv bmsEnv, CpiEnv cpiEnv) {
        this(false, bmsEnv, cpiEnv, ECLPaymentGatewayType.Converge);
    }

    ECLServerType(boolean bypassProxy, BmsEnv bmsEnv, CpiEnv cpiEnv) {
        this(bypassProxy, bmsEnv, cpiEnv, ECLPaymentGatewayType.Converge);
    }
    ECLServerType(boolean bypassProxy, BmsEnv bmsEnv, CpiEnv cpiEnv, ECLPaymentGatewayType gatewayType) {
        this.bypassProxy = bypassProxy;
        this.bmsEnv = bmsEnv;
        this.cpiEnv = cpiEnv;
        this.gatewayType = gatewayType;
    }

    /**
     * EnumSet iterates in ordinal order. A list is created the first time a gateway is seen and
     * each name is appended to it, so every list keeps declaration order.
     */
    private static Map<ECLPaymentGatewayType, List<String>> buildServerTypesByGateway() {
        Map<ECLPaymentGatewayType, List<String>> serverTypesByGateway = new HashMap<>();
        for (ECLServerType type : EnumSet.allOf(ECLServerType.class)) {
            List<String> serverTypes;

            if(serverTypesByGateway.containsKey(type.gatewayType)) {
                serverTypes = serverTypesByGateway.get(type.gatewayType);
            }
            else {
                serverTypes = new ArrayList<>();
                serverTypesByGateway.put(type.gatewayType, serverTypes);
            }
            serverTypes.add(type.name());
        }

        return serverTypesByGateway;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public static List<String> getServerTypes(ECLPaymentGatewayType gatewayType) {
        // Returns null for a gateway with no constants, since HashMap.get yields null for an
        // absent key. Otherwise it returns the list held in the map itself.
        return serverTypesByGateway.get(gatewayType);
    }

    public static EnumSet<ECLServerType> getEnumSet() {
        return AllTypes;
    }

    /**
     * True only for the five hosted constants built with true.
     */
    public boolean shouldBypassProxy() {
        return bypassProxy;
    }

    public String getBmsHostname() {
        return bmsEnv.hostname;
    }

    public String getCpiHostname() { return cpiEnv.hostname; }

    public String getCpiOAuthHostname() {
        return cpiEnv.oauthHostname;
    }

    public String getCpiPosHostname() {
        return cpiEnv.posHostname;
    }

    private enum BmsEnv {
        PROD("bms.prod.payments.example"),
        UAT("bms.uat.payments.example"),
        QA("bms.qa1.payments.example");

        private final String hostname;

        BmsEnv(String hostname) {
            this.hostname = hostname;
        }
    }

    /**
     * Each CPI environment bundles three host names (main, OAuth and POS) that are always chosen
     * together, so a server type cannot mix them across environments.
     */
    private enum CpiEnv {
        PROD("cpi.prod.payments.example", "auth.prod.payments.example", "pos.prod.payments.example"),
        UAT("cpi.uat.payments.example", "auth.uat.payments.example", "pos.uat.payments.example"),
        QA1_NA("cpi.qa1.payments.example", "auth.qa1.payments.example", "pos.qa1.payments.example"),
        QA2_EU("cpi.qa2.eu.payments.example", "auth.qa2.eu.payments.example", "pos.qa2.eu.payments.example"),
        DEV("cpi.dev1.payments.example", "auth.dev1.payments.example", "pos.dev1.payments.example");

        private final String hostname;
        private final String oauthHostname;
        private final String posHostname;

        CpiEnv(String hostname, String oauthHostname, String posHostname) {
            this.hostname = hostname;
            this.oauthHostname = oauthHostname;
            this.posHostname = posHostname;
        }
    }
}
