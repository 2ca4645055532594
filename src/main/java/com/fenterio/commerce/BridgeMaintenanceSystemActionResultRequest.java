/*
 * Builds the XML body that reports the outcome of one BMS action. The constructor fixes the
 * operation, bridge, action and result and derives a status code. getContent renders them with a
 * fresh transfer timestamp on each call, and the server's reply is not read.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BridgeMaintenanceSystemActionResultRequest extends TransportRequest {
    private static final int TIMEOUT_SECONDS = 30;

    protected ActionsResponse response;

    public String OP;
    public String BridgeID;
    private String actionId;
    private ECLBmsActionResultType result;
    private String status;

    public BridgeMaintenanceSystemActionResultRequest(String BridgeID, String actionId, ECLBmsActionResultType result)
    {
        super(TIMEOUT_SECONDS, "application/xml");

        OP = "ActionResult";
        this.BridgeID = BridgeID;
        this.actionId = actionId;
        this.result = result;

        // SUCCESS and INSTALLED map to status "0"; every other result, null included, maps to
        // "40".
        if(result == ECLBmsActionResultType.SUCCESS || result == ECLBmsActionResultType.INSTALLED) {
            this.status = "0";
        } else {
            this.status = "40";
        }
    }

    /**
     * Copies every field, including the already derived status, after the base class copies its
     * own state.
     */
    public BridgeMaintenanceSystemActionResultRequest(BridgeMaintenanceSystemActionResultRequest bmsAction)
    {
        super(bmsAction);

        this.OP = bmsAction.OP;
        this.BridgeID = bmsAction.BridgeID;
        this.actionId = bmsAction.actionId;
        this.result = bmsAction.result;
        this.status = bmsAction.status;
    }

    @Override
    public byte[] getContent() {
        String content =  "<BridgeRequest>" +
                "<OP>" + OP + "</OP>" +
                "<BridgeID>" + BridgeID + "</BridgeID>" +
                "<ActionID>" + actionId + "</ActionID>" +
                "<Result>" + result.actionStr + "</Result>" +
                "<Status>" + status + "</Status>" +
                "<TransferDate>" + currentTransferDate() + "</TransferDate>" +
                "</BridgeRequest>";

        // Encoded as UTF-8 bytes; the body carries no XML declaration.
        return content.getBytes(StandardCharsets.UTF_8);
    }

    private String currentTransferDate(){
        // Local time in the JVM's default zone, to the second; a new formatter is made on each
        // call because SimpleDateFormat is not thread-safe.
        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(new Date());
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        // The response body is not used
    }
}
