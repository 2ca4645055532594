/*
 * Keeps a named set of EMV terminal capabilities in three groups, card input, CVM and security.
 * Each group is held in a TreeSet ordered by the enum's natural order and packed into a single
 * byte by summing the flags' bit values. The setters add to the existing sets rather than
 * replacing them. supportsPinCvm and supportsSignatureCvm answer YES or NO from the CVM group
 * alone.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalCvmCapabilityType;
import com.fenterio.commerce.datatype.EmvTerminalSecurityCapabilityType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoEmvTerminalCapabilities
{
    private String name = null;

    // holds the desired capabilities.
    private final Set<EmvTerminalCardInputCapabilityType> cardInputCapabilities = new TreeSet<>();
    private final Set<EmvTerminalCvmCapabilityType> cvmCapabilities = new TreeSet<>();
    private final Set<EmvTerminalSecurityCapabilityType> securityCapabilities = new TreeSet<>();


    public Set<EmvTerminalCardInputCapabilityType> getCardInputCapabilities()
    {
        return cardInputCapabilities;
    }


    /**
     * Each flag in the set is counted once, because the set holds no duplicates. When the flags'
     * values are distinct bits, the sum equals their bitwise OR; for example, values 0x40 and 0x20
     * give 0x60. byteValue keeps the low 8 bits, so a total above 127 comes back as a negative
     * byte with the same bit pattern. An empty set gives 0.
     */
    public byte getCardInputCapabilitiesAsByte()
    {
        Integer reg = Integer.valueOf(0);
        // sum of the bit values of all flags in the set
        if(cardInputCapabilities.isEmpty() == false)
        {
            for (EmvTerminalCardInputCapabilityType flag : cardInputCapabilities)
            {
                reg += flag.getBitValue();
            }
        }

        return reg.byteValue();
    }


    /**
     * Adds to the current flags as a union, so flags from earlier calls stay set; a null argument
     * throws NullPointerException.
     */
    public void setCardInputCapabilities(Set<EmvTerminalCardInputCapabilityType> flags)
    {
        cardInputCapabilities.addAll(flags);
    }


    /**
     * Packs the CVM flags the same way, as a sum of bit values truncated to a byte.
     */
    public byte getCvmCapabilitiesAsByte()
    {
        Integer reg = Integer.valueOf(0);
        // sum of the bit values of all flags in the set
        if(cvmCapabilities.isEmpty() == false)
        {
            for (EmvTerminalCvmCapabilityType flag : cvmCapabilities)
            {
                reg += flag.getBitValue();
            }
        }

        return reg.byteValue();
    }


    public void setCvmCapabilities(Set<EmvTerminalCvmCapabilityType> flags)
    {
        cvmCapabilities.addAll(flags);
    }


    /**
     * Packs the security flags the same way, as a sum of bit values truncated to a byte.
     */
    public byte getSecurityCapabilitiesAsByte()
    {
        Integer reg = Integer.valueOf(0);
        // sum of the bit values of all flags in the set
        if(securityCapabilities.isEmpty() == false)
        {
            for (EmvTerminalSecurityCapabilityType flag : securityCapabilities)
            {
                reg += flag.getBitValue();
            }
        }

        return reg.byteValue();
    }


    public void setSecurityCapabilities(Set<EmvTerminalSecurityCapabilityType> flags)
    {
        securityCapabilities.addAll(flags);
    }


    /**
     * YES if any of the three PIN verification methods is present, otherwise NO; never returns any
     * other state.
     */
    public ECLTriState supportsPinCvm()
    {
        if((cvmCapabilities.contains(EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_OFFLINE) == true) ||
                (cvmCapabilities.contains(EmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE) == true) ||
                (cvmCapabilities.contains(EmvTerminalCvmCapabilityType.PLAINTEXT_PIN_VERIFICATION_BY_ICC) == true))
        {
            return ECLTriState.YES;
        }
        return ECLTriState.NO;
    }


    /**
     * YES only when SIGNATURE_VERIFICATION is in the CVM set, otherwise NO.
     */
    public ECLTriState supportsSignatureCvm()
    {
        if(cvmCapabilities.contains(EmvTerminalCvmCapabilityType.SIGNATURE_VERIFICATION) == true)
        {
            return ECLTriState.YES;
        }
        return ECLTriState.NO;
    }

}
