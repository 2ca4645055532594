// Stand-in for the ROAM reader SDK's DisplayTextCharset (charset of text written to a reader display); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum DisplayTextCharset {
    ASCII, EMVL9
}
