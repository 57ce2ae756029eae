// Stand-in for the Wi-Fi SD card (a device): serves a local folder over HTTP the way the card's
// web page does, a folder as a page of links (sub-folders ending in "/") and a file as its bytes.
// WifiSdcardWebActivity browses it when ApiUrls.wifiSdcardUrl is set to url().
package wifisdcard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WifiSdcard {

    private final File root;
    private final HttpServer server;

    /** Serves root on 127.0.0.1; port 0 picks a free port. */
    public WifiSdcard(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(root, path).getCanonicalFile();
        byte[] body;
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.exists()) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else if (file.isDirectory()) {
            StringBuilder page = new StringBuilder("<html><body><a href=\"../\">..</a><br>\n");
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    String name = URLEncoder.encode(child.getName(), "UTF-8").replace("+", "%20") + (child.isDirectory() ? "/" : "");
                    page.append("<a href=\"").append(name).append("\">").append(child.getName()).append("</a><br>\n");
                }
            }
            body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        } else {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs alone: java wifisdcard.WifiSdcard <folder> [port] */
    public static void main(String[] args) throws IOException {
        WifiSdcard card = new WifiSdcard(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Wi-Fi SD card stand-in at " + card.url());
    }
}
