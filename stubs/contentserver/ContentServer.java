/*
 * Stand-in for the app's content host: the web server that the URLs in the shipped data (assets
 * backgrounds.json, filters.json, frames.json, newsticker.json, overlays.json, and the makeup JSON
 * in the storage stand-in) point at for thumbnails and full images. That host is not reachable
 * here, so this serves one local folder over HTTP on the loopback:
 *   system property "content.server.dir",  default src/test/resources/content
 *   system property "content.server.port", default 8765 (the port the shipped URLs name)
 * GET /a/b.png answers the file <dir>/a/b.png with its Content-Length, or 404.
 * Tests that download call start() and stop(); java -cp target/classes contentserver.ContentServer
 * runs it on its own.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentServer {
    public static final String DIR_PROPERTY = "content.server.dir";
    public static final String PORT_PROPERTY = "content.server.port";

    private static HttpServer server;

    private ContentServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File root = new File(System.getProperty(DIR_PROPERTY, "src/test/resources/content"));
        int port = Integer.getInteger(PORT_PROPERTY, 8765);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
