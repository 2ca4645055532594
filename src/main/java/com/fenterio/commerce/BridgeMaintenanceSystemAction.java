package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * One action returned by the BMS server. Size and CRC are kept as the strings received.
 */
@SupportedSince(Version = "5.5.0")
public class BridgeMaintenanceSystemAction {
    String actionId;
    String fileName;
    String actionName;
    String actionDescription;
    String actionStatus;
    String actionType;
    String url;
    String fileSize;
    String fileCrc;
    String actionParameter;

    /**
     * Case-insensitive. Throws NullPointerException if actionType was never set.
     */
    public boolean isDownload(){
        return actionType.equalsIgnoreCase("download");
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() { return fileSize; }

    public String getFileCrc() { return fileCrc; }

    public boolean equals(Object o) {
        if( this == o ) return( true );
        if( o == null || getClass() != o.getClass() ) return( false );
        BridgeMaintenanceSystemAction that = (BridgeMaintenanceSystemAction)o;
        if( actionId == that.actionId &&
            fileName == that.fileName &&
            actionName == that.actionName &&
            actionDescription == that.actionDescription &&
            actionStatus == that.actionStatus &&
            actionType == that.actionType &&
            url == that.url &&
            fileSize == that.fileSize &&
            fileCrc == that.fileCrc &&
            actionParameter == that.actionParameter ) {
            return( true );
        } else {
            return( false );
        }
    }
}
