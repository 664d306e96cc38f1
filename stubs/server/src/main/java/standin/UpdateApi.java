/* Stand-in for SpigotMC's update API: answers a resource ID with the version it was started with. */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server on loopback. GET ...?resource=ID answers the version given for ID, or 404.
 * Start it with: PORT ID=VERSION [ID=VERSION ...]
 */
public final class UpdateApi {
    private UpdateApi() {
    }

    public static HttpServer start(int port, Map<String, String> versions) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            final String query = exchange.getRequestURI().getQuery();
            final String resource = query == null ? "" : query.replaceFirst("^(.*&)?resource=", "").replaceFirst("&.*$", "");
            final String version = versions.get(resource);
            final byte[] body = (version == null ? "Unknown resource " + resource : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        final Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            final String[] pair = args[i].split("=", 2);
            versions.put(pair[0], pair[1]);
        }
        final HttpServer http = start(Integer.parseInt(args[0]), versions);
        System.out.println("Update API stand-in on http://localhost:" + http.getAddress().getPort()
                + "/legacy/update.php?resource= answering " + versions);
    }
}
