// Stand-in for the ROAM reader SDK's FileVersionInfo: version of one file of the reader firmware.
package com.valnetia.roamreaderunifiedapi.data;

public class FileVersionInfo {
    public final String version;
    public final String verFlag;

    public FileVersionInfo(String version, String verFlag) {
        this.version = version;
        this.verFlag = verFlag;
    }
}
