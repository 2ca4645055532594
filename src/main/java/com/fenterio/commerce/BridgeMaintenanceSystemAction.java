/*
 * Holds one Bridge Maintenance System action as plain string fields, with accessors for download
 * details and value equality over all ten fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Objects;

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

    public boolean isDownload(){
        // Case-insensitive, so "Download" counts; actionType must be set, because a null value
        // throws NullPointerException.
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
        // Objects.equals treats two nulls as equal, so actions with the same unset fields match.
        if( Objects.equals(actionId, that.actionId) &&
            Objects.equals(fileName, that.fileName) &&
            Objects.equals(actionName, that.actionName) &&
            Objects.equals(actionDescription, that.actionDescription) &&
            Objects.equals(actionStatus, that.actionStatus) &&
            Objects.equals(actionType, that.actionType) &&
            Objects.equals(url, that.url) &&
            Objects.equals(fileSize, that.fileSize) &&
            Objects.equals(fileCrc, that.fileCrc) &&
            Objects.equals(actionParameter, that.actionParameter) ) {
            return( true );
        } else {
            return( false );
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal actions hash alike; a new
        // field must be added to both methods.
        return Objects.hash(actionId, fileName, actionName, actionDescription, actionStatus,
                actionType, url, fileSize, fileCrc, actionParameter);
    }
}
