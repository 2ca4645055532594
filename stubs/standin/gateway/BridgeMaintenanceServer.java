// Stand-in for the bridge maintenance system (BMS), a server that can't be had here: a small HTTP
// server on 127.0.0.1 that answers the SDK's XML "<BridgeRequest>" POSTs to /bridge/api/getuuid,
// /bridge/api/getactions and /bridge/api/actionresult with "<BridgeResponse>" XML. It checks the
// Basic credentials it was started with (401 otherwise), gives each bridge name one bridge id,
// lists a download action per file it was given, serves those files under /files/, and keeps the
// action results it is sent.
package standin.gateway;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class BridgeMaintenanceServer extends StandInHttpServer<BridgeMaintenanceServer> {
    private static final String API = "/bridge/api/";

    private final String authorization;
    private final Map<String, String> bridgeIds = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> actionResults = new ArrayList<>();

    public BridgeMaintenanceServer(String username, String password) {
        authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The base URL of the bridge API, ending in "/bridge/api/". */
    public String getApiUrl() {
        return getBaseUrl() + API.substring(1);
    }

    /** Offers a file for download to every bridge. */
    public synchronized void addFile(String name, byte[] contents) {
        files.put(name, contents);
    }

    /** "actionId result status" of each ActionResult received. */
    public synchronized List<String> getActionResults() {
        return new ArrayList<>(actionResults);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        String type = "application/xml";
        synchronized (this) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                reply = new byte[0];
            } else if (path.startsWith("/files/") && files.containsKey(path.substring("/files/".length()))) {
                reply = files.get(path.substring("/files/".length()));
                type = "application/octet-stream";
            } else if (path.startsWith(API)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answer(path.substring(API.length()), body).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                reply = new byte[0];
            }
        }
        reply(exchange, status, type, reply);
    }

    private String answer(String operation, String body) {
        switch (operation) {
            case "getuuid": {
                String name = field(body, "BridgeName");
                if (name == null || name.isEmpty()) {
                    return response("40", "Invalid BridgeName", "");
                }
                if (field(body, "CustomerName") == null || field(body, "CustomerName").isEmpty()) {
                    return response("40", "CustomerName element missing", "");
                }
                if (field(body, "LocationName") == null || field(body, "LocationName").isEmpty()) {
                    return response("40", "LocationName element missing", "");
                }
                String id = bridgeIds.computeIfAbsent(name, n -> UUID.randomUUID().toString());
                return response("0", "OK", "<BridgeID>" + id + "</BridgeID>");
            }
            case "getactions": {
                if (!bridgeIds.containsValue(field(body, "BridgeID"))) {
                    return response("40", "Invalid bridge id", "");
                }
                StringBuilder actions = new StringBuilder("<Actions>");
                int n = 0;
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    CRC32 crc = new CRC32();
                    crc.update(file.getValue());
                    actions.append("<Action><actionId>").append(++n).append("</actionId><fileName>").append(xml(file.getKey()))
                            .append("</fileName><actionName>").append(xml(file.getKey())).append("</actionName><actionType>download</actionType>")
                            .append("<actionStatus>pending</actionStatus><url>").append(getBaseUrl()).append("files/").append(xml(file.getKey()))
                            .append("</url><fileSize>").append(file.getValue().length).append("</fileSize><fileCrc>")
                            .append(Long.toHexString(crc.getValue())).append("</fileCrc></Action>");
                }
                return response("0", "OK", actions.append("</Actions>").toString());
            }
            case "actionresult": {
                if (!bridgeIds.containsValue(field(body, "BridgeID"))) {
                    return response("40", "Invalid bridge id", "");
                }
                actionResults.add(field(body, "ActionID") + " " + field(body, "Result") + " " + field(body, "Status"));
                return response("0", "OK", "");
            }
            default:
                return response("1", "Error processing request", "");
        }
    }

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static String response(String status, String text, String rest) {
        return "<BridgeResponse><Status>" + status + "</Status><StatusText>" + text + "</StatusText>" + rest + "</BridgeResponse>";
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
