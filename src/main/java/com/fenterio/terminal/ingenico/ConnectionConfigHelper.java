package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.ECLInetBootProtocol;
import com.fenterio.commerce.datatype.ECLInetStaticSettings;
import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helper methods to assist in the initialization and validation of ECLCardReaderConfiguration used
 * for discovering and connecting to devices
 */
abstract class ConnectionConfigHelper {
    private static Pattern ipv4Pattern;
    private static Pattern ipv6Pattern;
    private static Pattern ipv6CompressedPattern;

    static {
        //initialization of pattern matchers to validate the host/IP entry for IP devices
        try
        {
            ipv4Pattern = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])", Pattern.CASE_INSENSITIVE);
            // Five to eight hex groups of one to four digits joined by one or two colons, so
            // "fe80::1:2:3:4" passes.
            ipv6Pattern = Pattern.compile("([0-9a-f]{1,4}:{1,2}){4,7}([0-9a-f]){1,4}", Pattern.CASE_INSENSITIVE);
            // Exactly one "::" with optional hex groups on either side, which covers short forms
            // such as "::1" and "fe80::".
            ipv6CompressedPattern = Pattern.compile("^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$", Pattern.CASE_INSENSITIVE);
        }
        catch (PatternSyntaxException ex)
        {
            // Syntax error in the regular expression
        }
    }

    /**
     * Converts a given ECLCardReaderConfiguration to the configuration string structure needed for Inet connections
     * @param config the configuration to be used to connect to this IP terminal
     * @return the config string for initialization of the IP connection
     */
    static String toConfigString(ECLCardReaderConfiguration config)
    {
        StringBuilder configStringBuilder;
        ECLInetAddress inetAddress = config.getInetAddress();

        // USB, or any type without an Inet address, gets the fixed USB section, and host, port and
        // TLS settings are never read.
        if (config.getConnectionType() == ECLConnectionType.USB || inetAddress == null) {
            configStringBuilder = new StringBuilder();

            configStringBuilder.append("[USB_CDC]\n").append("Enabled=true\n").append("UseManagerSettings=false\n");
            configStringBuilder.append("[RCC-OD]\n").append("Interface=USB_CDC\n");

            return configStringBuilder.toString();
        }

        ECLInetBootProtocol bootProtocol = config.getInetBootProtocol();

        configStringBuilder = new StringBuilder();

        // Any boot protocol other than STATIC, including null, is written as DHCP.
        configStringBuilder.append("[ETHERNET]\n").append("Enabled=true\n").append("UseManagerSettings=false\n").append("BootProtocol=").append(bootProtocol == ECLInetBootProtocol.STATIC ? "Static" : "DHCP").append("\n");
        configStringBuilder.append("[RCC-OD]\n").append("Interface=ETHERNET\n");
        // serverMode true writes Type=Client, matching validate, which demands a host only in that
        // mode.
        configStringBuilder.append("Type=").append(inetAddress.serverMode ? "Client" : "Server").append("\n");
        // A null host leaves the IPAddress line out entirely; otherwise surrounding whitespace is
        // trimmed.
        configStringBuilder.append(inetAddress.host == null ? "" : "IPAddress=" + inetAddress.host.trim() + "\n");
        configStringBuilder.append("Port=").append(inetAddress.port).append("\n");

        ECLEncryptionScheme encryptionScheme = inetAddress.encryptionScheme;

        // Every scheme except NONE, null included, selects TLSv1_2; validate rejects a null scheme
        // beforehand.
        configStringBuilder.append("SSLMode=").append(encryptionScheme == ECLEncryptionScheme.NONE ? "None" : "TLSv1_2").append("\n");
        configStringBuilder.append("PKCS12File=SERVER.PFX\n");

        // STATIC boot without static settings writes no Static section; validate reports that case
        // as an invalid IP address.
        if (bootProtocol == ECLInetBootProtocol.STATIC) {
            ECLInetStaticSettings staticSettings = config.getInetStaticSettings();

            if (staticSettings != null)
            {
                configStringBuilder.append("[ETHERNET.Static]\n");
                configStringBuilder.append("Address=").append(staticSettings.address).append("\n");
                // Optional entries are written only when non-null.
                configStringBuilder.append(staticSettings.netMask == null ? "" : "NetMask=" + staticSettings.netMask + "\n");
                configStringBuilder.append(staticSettings.gateway == null ? "" : "Gateway=" + staticSettings.gateway + "\n");
                configStringBuilder.append(staticSettings.dns1 == null ? "" : "DNS1=" + staticSettings.dns1 + "\n");
                configStringBuilder.append(staticSettings.dns2 == null ? "" : "DNS2=" + staticSettings.dns2 + "\n");
            }
        }

        return configStringBuilder.toString();
    }

    /**
     * Validates the ECLInetAddress used for connection to the terminal
     * @param config Configuration being validated prior to establishing IP connection.
     * @return An ECLCommerceError describing the specific details of the input configuration data for which the validation error occurred.
     */
    static ECLCommerceError validate(ECLCardReaderConfiguration config)
    {
        // Expects a non-null config, which validateConnectionType checks. Returns null when every
        // check passes.
        ECLInetAddress inetAddress = config.getInetAddress();

        if (inetAddress == null)
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);

        if (inetAddress.encryptionScheme == null)
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);

        // In server mode the host need only be non-blank, so a host name is accepted; otherwise a
        // host is optional but must be an address literal if given.
        if (inetAddress.serverMode)
        {
            if (ECLStringUtil.isNullOrEmpty(inetAddress.host, true))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidHost);
        }
        else {
            if (!ECLStringUtil.isNullOrEmpty(inetAddress.host, true) && !isValidAddress(inetAddress.host))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidHost);
        }

        if (!inetAddress.hasValidPort())
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidPort);

        // Checks run in order and the first failure is returned, so an invalid address hides later
        // netmask or DNS errors.
        if (config.getInetBootProtocol() == ECLInetBootProtocol.STATIC)
        {
            ECLInetStaticSettings staticSettings = config.getInetStaticSettings();

            // static boot without static settings has no address to use
            if (staticSettings == null)
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidIpAddress);

            if (ECLStringUtil.isNullOrEmpty(staticSettings.address, true) || !isValidAddress(staticSettings.address))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidIpAddress);

            // Optional static fields are checked only when non-blank.
            if (!ECLStringUtil.isNullOrEmpty(staticSettings.netMask, true) && !isValidAddress(staticSettings.netMask))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidNetMask);

            if (!ECLStringUtil.isNullOrEmpty(staticSettings.gateway, true) && !isValidAddress(staticSettings.gateway))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidGateway);

            if (!ECLStringUtil.isNullOrEmpty(staticSettings.dns1, true) && !isValidAddress(staticSettings.dns1))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidDns1);

            if (!ECLStringUtil.isNullOrEmpty(staticSettings.dns2, true) && !isValidAddress(staticSettings.dns2))
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalidDns2);
        }

        return null;
    }

    /**
     * Validates the ECLCardReaderConfiguration used for connection to the terminal
     * @param config Configuration being validated prior to establishing connection.
     * @return An ECLCommerceError describing the specific details of the input configuration data for which the validation error occurred.
     */
    static ECLCommerceError validateConnectionType(ECLCardReaderConfiguration config)
    {
        ECLConnectionType connectionType;

        if (config == null)
            return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);

        connectionType = config.getConnectionType();

        switch (connectionType)
        {
            case USB:
                return null;
            case IP:
                return validate(config);

            default:
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateInvalid);
        }
    }

    /**
     * Checks to see if a host/IP address pattern is valid
     * @param pattern the entry to validate
     * @return A boolean indicating if the host/IP entry is valid
     */
    private static boolean isValidAddress(String pattern)
    {
        // Needs a non-null string; IPv4 is tried first, then both IPv6 forms.
        return ipv4Pattern.matcher(pattern).matches() || ipv6Pattern.matcher(pattern).matches() || ipv6CompressedPattern.matcher(pattern).matches();
    }
}
