package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the credential object for key/value pairs or other credentials needed later.
 */
@SupportedSince(Version="4.0.0")
public class ECLAccountCredential {
  /**
   * Holds its own copy of the entries. Later changes to the caller's map do not show here, but the
   * value objects themselves are shared.
   */
  private final HashMap<String, ECCSensitiveDataInterface> attributes = new HashMap<String, ECCSensitiveDataInterface>();

  /**
   * A null map makes putAll throw NullPointerException. Null keys and values are kept as given.
   */
  public ECLAccountCredential(Map<String, ECCSensitiveDataInterface> credentials) {
    attributes.putAll(credentials);
  }

  /**
   * Fetch back a stored value assuming it was set before.
   *
   * @param name of the attribute to read back.
   * @return value of the attribute, null means it was never set before.
   */
  public ECCSensitiveDataInterface getAttribute(String name) {
    // Null means the name is absent or was stored with a null value; the two cases look the same
    // here.
    return attributes.get(name);
  }
}
