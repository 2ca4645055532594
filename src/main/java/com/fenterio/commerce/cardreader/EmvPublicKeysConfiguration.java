/*
 * Turns a JSON document of EMV public keys into ECLPublicKeyData objects grouped by key. Jackson
 * calls the private constructor with raw entries parsed into the nested EmvPublicKeyData type, and
 * each entry is converted with the map key it sits under.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLPublicKeyData;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EmvPublicKeysConfiguration {

    private final String dateUpdated;
    private final Map<String, List<ECLPublicKeyData>> keyData;

    @JsonCreator
    private EmvPublicKeysConfiguration(@JsonProperty("dateUpdated") String dateUpdated,
                                       @JsonProperty("keyData") Map<String, List<EmvPublicKeyData>> keyData) {
        this.dateUpdated = dateUpdated;

        // LinkedHashMap keeps the groups in the order the incoming map iterates them.
        this.keyData = new LinkedHashMap<>();
        // keyData must be present: a null map fails here with NullPointerException, while an empty
        // object gives an empty map.
        keyData.forEach((key, publicKeys) -> {
            // For example, two entries under key "A" become two ECLPublicKeyData objects, each
            // built with "A" first and then that entry's index, modulus, exponent and hash.
            List<ECLPublicKeyData> convertedPublicKeys = publicKeys.stream()
                    .map(publicKey -> new ECLPublicKeyData(key, publicKey.index, publicKey.modulus, publicKey.exponent, publicKey.hash))
                    .collect(Collectors.toList());
            this.keyData.put(key, convertedPublicKeys);
        });
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public Map<String, List<ECLPublicKeyData>> getKeyData() {
        return keyData;
    }

    /**
     * Used only while reading the JSON; callers of this class see only the converted objects.
     */
    private static class EmvPublicKeyData {
        private final String index;
        private final String modulus;
        private final String exponent;
        private final String hash;

        @JsonCreator
        private EmvPublicKeyData(@JsonProperty("index") String index,
                                 @JsonProperty("modulus") String modulus,
                                 @JsonProperty("exponent") String exponent,
                                 @JsonProperty("hash") String hash) {
            this.index = index;
            this.modulus = modulus;
            this.exponent = exponent;
            this.hash = hash;
        }
    }
}
