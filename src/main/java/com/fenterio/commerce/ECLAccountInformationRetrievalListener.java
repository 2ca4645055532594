package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Account Information retrieval listener.
 */
@SupportedSince(Version="3.0.0")
public interface ECLAccountInformationRetrievalListener {
    /**
     * Account information retrieval failed callback.
     *
     * @param account The account whose information retrieval failed.
     * @param error Error object containing the failure details.
     */
    void accountInformationRetrievalDidFail(ECLAccountInterface account, ECCError error);

    /**
     * Account information retrieval succeeded callback.
     *
     * @param account Account information is returned for.
     * @param info Account information object.
     */
    void accountInformationRetrievalDidSucceed(ECLAccountInterface account, ECLAccountInformation info);

  /**
   * Account information retrieval succeeded callback to obtain data from cache.
   *
   * @param account Account information is returned for.
   * @param info    Account information object.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
  void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface account, ECLAccountInformation info);
}
