/*
 * Pairs an operation's ECLCommerceError.Codes result with the object it produced; the builders'
 * build() methods leave that object null unless the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class OperationResultHolder<BuiltObject> {

  /******************************************************************************************************************
   * INSTANCE VARIABLES.
   ******************************************************************************************************************
   */

  public ECLCommerceError.Codes resultCode;

  /**
   * Written through the wrapper serializer, so the JSON records the object's runtime class names
   * alongside its properties.
   */
  @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
  public BuiltObject builtObject;

  /******************************************************************************************************************
   * CONSTRUCTOR.
   ******************************************************************************************************************
   */

  public OperationResultHolder(
      ECLCommerceError.Codes resultCode,
      BuiltObject builtObject
  ) {
    this.resultCode = resultCode;
    this.builtObject = builtObject;
  }
}
