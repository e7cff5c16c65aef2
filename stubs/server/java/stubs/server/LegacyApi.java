package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** The legacy .aspx API of tv.norvator.app and app.norvator.tv.online. */
class LegacyApi {

    void handle(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 404, "text/plain", "");
    }
}
