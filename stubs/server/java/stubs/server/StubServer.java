/*
 * Stand-in for the app's servers (the program's JSON API, its sign-in/OTP services, the update file, and the legacy
 * .aspx API of the two norvator parts). Runs on this machine only: JDK HttpServer, data files in stubs/server/data.
 * Start: StubServer.main (port 18080, or the first argument), or StubServer.startOnce() from a test.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StubServer {

    public static final int PORT = 18080;

    private static HttpServer server;

    public static synchronized void startOnce() throws IOException {
        if (server == null) {
            try {
                server = start(Integer.getInteger("stub.port", PORT));
            } catch (java.net.BindException e) {
                // another Robolectric sandbox of this test run (its own copy of this class) serves the port
            }
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JsonApi json = new JsonApi();
        LegacyApi legacy = new LegacyApi();
        s.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().endsWith(".aspx")) {
                    legacy.handle(exchange);
                } else {
                    json.handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        s.createContext("/Members/", LegacyAccount::handle);
        s.start();
        LegacyTls.start(legacy);
        return s;
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
