package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

/**
 * Converge reply to an EMV key exchange: the CA public keys (one emv_key element each, read by
 * EmvUpdateKeysRequest) and the date that marks this key set.
 */
class ConvergeEmvUpdateKeysResponse extends ConvergeResponse
{
   public String ssl_key_date;

   private final List<ECLPublicKeyData> publicKeys = new ArrayList<>();

   void addPublicKey(ECLPublicKeyData key)
   {
      publicKeys.add(key);
   }

   List<ECLPublicKeyData> getPublicKeys()
   {
      return publicKeys;
   }

   String getKeyDate()
   {
      return ssl_key_date;
   }
}
