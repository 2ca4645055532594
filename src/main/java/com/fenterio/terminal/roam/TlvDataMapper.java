/*
 * Turns the EMV TLV hex string in a parameter map into a RuaTlvData by storing each parsed tag's
 * value under its tag. It then copies the KSN and encrypted track strings onto the result as they
 * are, null when absent. buildTlvData is the full mapping; parseEmvTlv does only the TLV part.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.TLV;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.fenterio.terminal.roam.util.TlvParser;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.List;
import java.util.Map;

public class TlvDataMapper
{

  public RuaTlvData buildTlvData(final Map<Parameter, Object> pParameters)
  {
    final RuaTlvData rData = parseEmvTlv(pParameters);
    
    rData.setEncryptionKsn((String) pParameters.get(Parameter.KSN));
    
    rData.setTrackAllEncrypted((String) pParameters.get(Parameter.EncryptedTrack));
    
    return rData;
  }
  
  public RuaTlvData parseEmvTlv(final Map<Parameter, Object> pParameters)
  {
    // Decode EMV Data TLV
    final List<TLV> tlvList = TlvParser.parseTlvHexString((String) pParameters.get(Parameter.EMVTLVData));

    final RuaTlvData rTlvData = new RuaTlvData();

    // If the parser returns null, the result simply has no EMV tags instead of failing.
    if (tlvList != null) {
      
      // Tags are stored in parse order, so the last value stored wins if putEmvTagValue overwrites
      // on a repeated tag.
      for (TLV tlv : tlvList) {
        rTlvData.putEmvTagValue(tlv.tag, tlv.value);
      }
    }
    
    return rTlvData;
  }
}
