/*
 * Builds an EMV authorization confirmation whose TLV data comes from a TlvDataMapper held for the
 * mapper's lifetime. Tag parsing and the KSN and encrypted-track copying therefore follow
 * TlvDataMapper.buildTlvData exactly.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public class EmvConfirmationMapper
{
  public final TlvDataMapper tlvMapper;

  public EmvConfirmationMapper()
  {
    super();
    tlvMapper = new TlvDataMapper();
  }

  public RuaEmvAuthorizationConfirmation buildConfirmation(final Map<Parameter, Object> pParameters)
  {
    final RuaEmvAuthorizationConfirmation confirmation = new RuaEmvAuthorizationConfirmation();

    confirmation.setTlvData(tlvMapper.buildTlvData(pParameters));

    return confirmation;
  }
}
