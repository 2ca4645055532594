/*
 * Stores static network settings as five strings. Each one is checked with the INET_HOST rule,
 * which accepts a string only if URI parsing gives back the same host. Equality and hashing cover
 * all five fields.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;
import java.util.Objects;

@SupportedSince (Version = "5.2.0")
public class ECLInetStaticSettings implements Serializable
{
	public final String address;			// String representing the address.
	public final String netMask;			// String representing address's mask.
	public final String gateway;			// String representing gateway's address.
	public final String dns1;				// String representing primary Domain Name System server's address.
	public final String dns2;				// String representing secondary Domain Name System server's address.

	public ECLInetStaticSettings(final String inetAddress, final String inetNetMask,final String inetGateway,
									final String inetDns1, final String inetDns2)
    {
		this.address = inetAddress;
		this.netMask = inetNetMask;
		this.gateway = inetGateway;
		this.dns1 = inetDns1;
		this.dns2 = inetDns2;
	}

    public boolean isValid()
    {
        try {
            // The address is required: unlike the others it is validated even when null. A null
            // address makes isValid return false.
            ECLConnectionParameter.INET_HOST.validate(address);
            if (netMask != null) ECLConnectionParameter.INET_HOST.validate(netMask);
            if (gateway != null) ECLConnectionParameter.INET_HOST.validate(gateway);
            if (dns1 != null) ECLConnectionParameter.INET_HOST.validate(dns1);
            if (dns2 != null) ECLConnectionParameter.INET_HOST.validate(dns2);
        } catch (Exception e)
        {
            // Checks stop at the first bad field and report false without saying which field
            // failed.
            return false;
        }
        return true;
    }

    @Override
	public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ECLInetStaticSettings that = (ECLInetStaticSettings) o;
        return Objects.equals(address, that.address) && Objects.equals(netMask, that.netMask)
                && Objects.equals(gateway, that.gateway) && Objects.equals(dns1, that.dns1)
                && Objects.equals(dns2, that.dns2);
    }

    @Override
	public int hashCode()
    {
        return Objects.hash(address, netMask, gateway, dns1, dns2);
    }
    
    @Override
	public String toString()
    {
        // The hash code follows the @ sign, so objects with equal settings print identically.
        return "ECLInetStaticSettings[@" + hashCode() + "]:address("+address+"), netMask("+netMask+"), gateway("+gateway+"), dns1("+dns1+"), dns2("+dns2+")";
    }
}
