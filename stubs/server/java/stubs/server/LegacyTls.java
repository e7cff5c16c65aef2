package stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The address the legacy index hands out (127.0.0.1:18443). The two norvator clients switch pairing, login and
 * unregister to https on the same host and port as their plain calls, so this port takes both: a connection that
 * opens with a TLS handshake goes to an HttpsServer (self-signed certificate stubs/server/legacy-tls.p12, password
 * "stubserver"), any other to a plain HttpServer; both serve the legacy API. Clients trust the certificate through
 * javax.net.ssl.trustStore=stubs/server/legacy-truststore.p12 (same password, type PKCS12).
 */
final class LegacyTls {

    static final int PORT = Integer.getInteger("stub.tls.port", 18443);
    private static final char[] PASSWORD = "stubserver".toCharArray();

    static void start(LegacyApi api) throws IOException {
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (HttpServer s : new HttpServer[] {tls, plain}) {
            s.createContext("/", api::serve);
            s.start();
        }
        ServerSocket front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress("127.0.0.1", PORT));
        int tlsPort = tls.getAddress().getPort(), plainPort = plain.getAddress().getPort();
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    daemon(() -> relay(client, tlsPort, plainPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static SSLContext sslContext() throws IOException {
        Path store = Paths.get(System.getProperty("stubs.server.dir", "stubs/server"), "legacy-tls.p12");
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            // the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own TLS cannot start
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Passes the bytes of one connection to the TLS or the plain server, by its first byte (0x16 opens TLS). */
    private static void relay(Socket client, int tlsPort, int plainPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            int first = in.read();
            if (first < 0) {
                return;
            }
            try (Socket up = new Socket("127.0.0.1", first == 0x16 ? tlsPort : plainPort)) {
                up.getOutputStream().write(first);
                Thread back = daemon(() -> {
                    copy(up, c);
                });
                copy(c, up);
                back.join();
            }
        } catch (IOException | InterruptedException ignored) {
            // one side went away
        }
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "legacy-tls");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
