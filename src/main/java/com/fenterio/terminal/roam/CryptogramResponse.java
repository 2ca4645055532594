/*
 * A RuaResponse carrying EMV cryptogram information data that sends itself to a visitor's
 * visitCryptogramResponse.
 */
package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.utils.EMVTagHelper;

public class CryptogramResponse extends RuaResponse {

    public EMVTagHelper.CryptogramInformationData cryptogramInfo = null;

    @Override
    public void accept(final MessageVisitor visitor) {
        visitor.visitCryptogramResponse(this);
    }
}
