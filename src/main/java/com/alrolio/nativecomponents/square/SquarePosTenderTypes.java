/*
 * Converts a React Native array of tender-type names into Square Point of Sale tender types,
 * keeping input order; a null or empty array gives an empty list.
 */
package com.alrolio.nativecomponents.square;

import com.facebook.react.bridge.ReadableArray;
import com.squareup.sdk.pos.ChargeRequest;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class SquarePosTenderTypes {

  static List<ChargeRequest.TenderType> parseTenderType(ReadableArray types) {
    if (types == null || types.size() == 0) return CollectionsKt.emptyList();

    List<ChargeRequest.TenderType> res = new ArrayList<>();
    for (int i = 0, size = types.size(); i < size; i++) {
      String type = types.getString(i);
      // A null entry fails the same way as an unknown name, so the caller gets either a full
      // mapping or an exception.
      if (type == null) throw new RuntimeException("Unsupported type: " + type);
      switch (type) {
        case "CASH":
          res.add(ChargeRequest.TenderType.CASH);
          break;
        // The name CREDIT_CARD maps to CARD, while the other names match their constants directly;
        // duplicate names are kept.
        case "CREDIT_CARD":
          res.add(ChargeRequest.TenderType.CARD);
          break;
        case "CARD_ON_FILE":
          res.add(ChargeRequest.TenderType.CARD_ON_FILE);
          break;
        case "OTHER":
          res.add(ChargeRequest.TenderType.OTHER);
          break;
        default:
          throw new RuntimeException("Unsupported type: " + type);
      }
    }

    return res;
  }
}
