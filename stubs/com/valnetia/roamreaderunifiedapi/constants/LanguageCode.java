// Stand-in for the ROAM reader SDK's LanguageCode (reader display language); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum LanguageCode {
    ENGLISH
}
