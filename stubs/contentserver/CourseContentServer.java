// Stand-in for the app's content server: serves the course list JSON, route CSVs and help and privacy pages from stubs/content/.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CourseContentServer {

    /** Files are served by URL path below this directory, relative to the working directory (the repo root). */
    public static final Path ROOT = Paths.get("stubs", "content").toAbsolutePath().normalize();

    /** Listens on 127.0.0.1:port (0 = any free port; read it back with getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = ROOT.resolve("." + exchange.getRequestURI().getPath()).normalize();
                boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(ROOT) && Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : "Not Found".getBytes("UTF-8");
                String type = !found ? "text/plain" : file.toString().endsWith(".json") ? "application/json"
                        : file.toString().endsWith(".html") ? "text/html" : "text/csv";
                exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** Runs the server until killed; the port is the first argument, 80 by default. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
