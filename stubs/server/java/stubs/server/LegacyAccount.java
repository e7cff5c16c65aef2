/*
 * Serves stored HTML files, not live account pages; only GET of a letters-only name finds one.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The account web pages of tv.norvator.app's logon dialog ("create account", "forgot password"): GET
 * /Members/Register and /Members/GetNewPassword answer the pages in stubs/server/data/legacy/members.
 */
class LegacyAccount {

    static void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/Members/".length());
            Path page = LegacyData.defaultDir().resolve("members").resolve(name + ".html");
            if (!"GET".equals(ex.getRequestMethod()) || !name.matches("[A-Za-z]+") || !Files.exists(page)) {
                StubServer.send(ex, 404, "text/plain", "");
            } else {
                StubServer.send(ex, 200, "text/html", new String(Files.readAllBytes(page), StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }
}
