/*
 * Stand-in for the ads server (the maker's server, not this app): an HTTP server on loopback that
 * answers /public_html/android_ads/get_all_ads.php with "success" and "table_ads" (pid, name,
 * image, link), read at each request from a data file of tab-separated rows, "success" 0 when it
 * has none, and serves the icons of a folder under /public_html/android_ads/image/icon/.
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsServer {

    private final HttpServer server;

    /**
     * Listens on the given loopback port, or a free one for 0.
     */
    public AdsServer(int port, final File dataFile, final File iconFolder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public_html/android_ads/get_all_ads.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder rows = new StringBuilder();
                for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
                    String[] cell = line.split("\t");
                    if (cell.length < 4) {
                        continue;
                    }
                    rows.append(rows.length() == 0 ? "" : ",")
                            .append("{\"pid\":").append(quote(cell[0]))
                            .append(",\"name\":").append(quote(cell[1]))
                            .append(",\"image\":").append(quote(cell[2]))
                            .append(",\"link\":").append(quote(cell[3])).append('}');
                }
                String reply = rows.length() == 0
                        ? "{\"success\":0,\"message\":\"No ads found\"}"
                        : "{\"success\":1,\"table_ads\":[" + rows + "]}";
                send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/public_html/android_ads/image/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File icon = new File(iconFolder, path.substring(path.lastIndexOf('/') + 1));
                if (icon.isFile()) {
                    send(exchange, 200, Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
