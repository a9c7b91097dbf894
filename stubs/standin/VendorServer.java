// Stands in for the vendor's two HTTP servers the app calls: the PDU check (check_api_url)
// and the ad list with its images (ad_api_url). Ads come from stubs/ads.json and stubs/ads/.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VendorServer {

    private final String address;
    private final int port;
    private final Path dataDir;
    private HttpServer server;

    /** dataDir holds ads.json and the ads/ folder of images. */
    public VendorServer(String address, int port, Path dataDir) {
        this.address = address;
        this.port = port;
        this.dataDir = dataDir;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getAddress() {
        return address;
    }

    /** The port actually bound once started (the configured one before). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod()) && !"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/check/") && path.length() > "/check/".length()) {
                // The entitlement check stays in force: no serial is ever cleared.
                send(ex, 200, "application/json",
                        "{\"result\":false}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ad/")) {
                send(ex, 200, "application/json", Files.readAllBytes(dataDir.resolve("ads.json")));
            } else if (path.startsWith("/ad/") && isImage(path.substring(4))) {
                send(ex, 200, "image/png",
                        Files.readAllBytes(dataDir.resolve("ads").resolve(path.substring(4))));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private boolean isImage(String name) {
        return name.matches("[A-Za-z0-9_-]+\\.png")
                && Files.isRegularFile(dataDir.resolve("ads").resolve(name));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
