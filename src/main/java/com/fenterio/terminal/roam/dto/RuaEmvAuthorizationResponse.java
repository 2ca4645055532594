/*
 * Authorization outcome fixed at construction, plus EMV tag values keyed by upper-cased tag name
 * so that lookups ignore case.
 */
package com.fenterio.terminal.roam.dto;

import java.util.HashMap;
import java.util.Map;

public class RuaEmvAuthorizationResponse
{
  private final Map<String, String> emvTags = new HashMap<>();

  private final boolean authorized;

  public RuaEmvAuthorizationResponse(boolean authorized)
  {
    this.authorized = authorized;
  }

  /**
   * gets an emv tag's value.
   */
  public String getEmvTagValue(final String upperCaseTagName)
  {
    // Upper-cases the argument before lookup, so after putEmvTagValue("abc", value) both "abc" and
    // "ABC" find the value; a null name throws here.
    return this.emvTags.get(upperCaseTagName.toUpperCase());
  }

  public boolean hasEmvTag(final String upperCaseTagName)
  {
    return this.emvTags.containsKey(upperCaseTagName.toUpperCase());
  }

  public boolean isAuthorized()
  {
    return authorized;
  }

  public void putEmvTagValue(final String upperCaseTagName,
                             final String value)
  {
    // A null or empty value removes the tag instead of storing it, so hasEmvTag returns false
    // afterwards.
    if (value != null && !value.isEmpty())
    {
      this.emvTags.put(upperCaseTagName.toUpperCase(),
                       value);
    }
    else
    {
      // tags are stored upper case
      this.emvTags.remove(upperCaseTagName == null ? null : upperCaseTagName.toUpperCase());
    }
  }
}
