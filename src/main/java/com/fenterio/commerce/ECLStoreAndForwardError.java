/*
 * Represents a store-and-forward failure as a category from Codes plus an optional numeric code
 * and message from the layer beneath, formatted into the strings ECCError asks for. Jackson builds
 * it through the annotated constructor and handles only the listed properties.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIncludeProperties({"code", "underlyingCode", "underlyingMessage", "nestedErrors"})
public class ECLStoreAndForwardError extends ECCError
{
    public enum Codes
    {
        Unspecified,
        DbConnectionFailure,
        InitializationFailure
    }

    @JsonProperty("code")
    private Codes code;

    @JsonProperty("underlyingCode")
    private int underlyingCode;

    @JsonProperty("underlyingMessage")
    private String underlyingMessage;

    // Leaves underlyingCode at 0 and underlyingMessage null, so the strings below end in -0 and
    // getDebugDescription returns null.
    ECLStoreAndForwardError(Codes code)
    {
        this.code = code;
    }

    @JsonCreator
    public ECLStoreAndForwardError(@JsonProperty("code") Codes code,
                                   @JsonProperty("underlyingCode") int underlyingCode,
                                   @JsonProperty("underlyingMessage") String underlyingMessage)
    {
        this.code = code;
        this.underlyingCode = underlyingCode;
        this.underlyingMessage = underlyingMessage;
    }

    @Override
    public String getDisplayCode()
    {
        // Uses the enum position: DbConnectionFailure with underlyingCode 14 gives 1-14, so
        // reordering Codes changes this string; a null code throws here.
        return String.format("%d-%d", code.ordinal(), underlyingCode);
    }

    @Override
    public String getSimpleDisplayString()
    {
        return String.format("%s-%d", code.name(), underlyingCode);
    }

    @Override
    public String getDescription(String prefix)
    {
        return String.format("%s ECLStoreAndForwardError %s-%d", prefix, code.name(), underlyingCode);
    }

    @Override
    public String getDebugDescription()
    {
        return underlyingMessage;
    }
}
