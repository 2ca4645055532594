/*
 * Holds a PAN token with its expiration date, provider and type, mapped to JSON by field name. The
 * nested Builder collects values in any order. Its build step checks a non-blank expiration date
 * for MMYY shape before copying all four values into a new object; the token, provider and type
 * are not checked and may be null. equals and hashCode cover the same four fields.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCommerceException;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.0.0")
@SupportedSince(Version = "6.8.0")
public class ECLPanToken
{
    @JsonProperty(value = "token")
    private String token;

    @JsonProperty(value = "tokenExpirationDate")
    private String tokenExpirationDate;

    @JsonProperty(value = "provider")
    private ECLPanTokenProviderType provider;

    @JsonProperty(value = "type")
    private ECLPanTokenType type;

    /**
     * Private, so code outside the class gets instances through Builder.build.
     */
    private ECLPanToken() { }

    public String getToken() { return token; }

    public String getTokenExpirationDate() { return tokenExpirationDate; }

    public ECLPanTokenProviderType getProvider() { return provider; }

    public ECLPanTokenType getType() { return type; }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass instead of using instanceof means a subclass instance never equals an
        // ECLPanToken, even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        final ECLPanToken that = (ECLPanToken) o;

        return Objects.equals(this.token, that.token) &&
                Objects.equals(this.tokenExpirationDate, that.tokenExpirationDate) &&
                this.provider == that.provider &&
                this.type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, tokenExpirationDate, provider, type);
    }

    public static class Builder
    {
        private String token;
        private String tokenExpirationDate;
        private ECLPanTokenProviderType provider;
        private ECLPanTokenType type;

        public Builder token(String value) {
            token = value;
            return this;
        }

        public Builder tokenExpirationDate(String value) {
            tokenExpirationDate = value;
            return this;
        }

        public Builder provider(ECLPanTokenProviderType value) {
            provider = value;
            return this;
        }

        public Builder type(ECLPanTokenType value) {
            type = value;
            return this;
        }

        /**
         * Only the last value given to each setter is used. An invalid expiry throws before any
         * object is returned.
         */
        public ECLPanToken build() throws ECLCommerceException {
            final ECLPanToken clazz = new ECLPanToken();

            // A null, empty or whitespace-only date is skipped, not rejected, and leaves the field
            // null. The untrimmed text is what gets validated and stored, so " 1225" fails the
            // length check.
            if(!ECLStringUtil.isNullOrEmpty(tokenExpirationDate, true)) {
                validateExpirationDate(tokenExpirationDate);
                clazz.tokenExpirationDate = tokenExpirationDate;
            }

            clazz.token = token;
            clazz.provider = provider;
            clazz.type = type;

            return clazz;
        }

        private void validateExpirationDate(String value) throws ECLCommerceException {
            // All three checks throw the same code and message; "725" fails here.
            if (value.length() != EXPIRY_LENGTH) {
                throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRY_MESSAGE);
            }
            int expiry;
            try {
                // Non-digit text such as "12AB" makes parseInt throw, and that is rethrown as the
                // expiry error.
                expiry = Integer.parseInt(value);
            } catch (Exception e) {
                throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRY_MESSAGE);
            }
            // Integer division keeps the first two digits: "0725" parses to 725, which gives month
            // 7 and passes, while "1325" gives 13 and throws. YY is never checked.
            int month = expiry / 100;
            if (month < 1 || month > 12) {
                throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRY_MESSAGE);
            }
        }
    }

    @JsonIgnore
    private static final String INVALID_EXPIRY_MESSAGE = "Invalid token expiration date, should be in format of MMYY.\n" +
            "\tThe contents must be 4-digit long string.\n" +
            "\tMM must be between 1 and 12 inclusive.\n";

    @JsonIgnore
    private static final int EXPIRY_LENGTH = 4;               //Number of digits/characters in the expiry MMYY format.
}
