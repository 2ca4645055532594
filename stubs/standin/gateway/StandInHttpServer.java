// The HTTP plumbing that the gateway stand-ins of this folder share (ConvergeGatewayServer,
// BridgeMaintenanceServer, UnifiedGatewayServer): a com.sun.net.httpserver server on a free port of
// 127.0.0.1 that hands every request to the stand-in and writes the reply it makes.
package standin.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public abstract class StandInHttpServer<S extends StandInHttpServer<S>> {
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    @SuppressWarnings("unchecked")
    public synchronized S start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return (S) this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL that the simulator.url settings take; paths are appended to it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    abstract void handle(HttpExchange exchange) throws IOException;

    /** Sends the reply: its status, its content type and its bytes (none when empty). */
    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
