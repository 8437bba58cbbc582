/*
 * Stand-in for the ad exchange at ads.exchange.example, which can't be had here. It serves the
 * SDK's own URLs over HTTPS on 127.0.0.1:443: stubs/hosts maps the name to this machine for a JVM
 * started with -Djdk.net.hosts.file, and the build makes its certificate (exchange.keystore and
 * exchange.password name it; the JVM trusts it through javax.net.ssl.trustStore).
 * Each answer is built from the request. The placement id p chooses it: "noad" gives a NO_AD error,
 * "invalid" an answer that is not an ad, "video" an ad type that banners don't show, "status-N" an
 * HTTP status N, "empty-N" that status with no body; otherwise /advast answers a VAST ad (with a video close button when p contains
 * "close"), and /adm an image ad when p starts with "image", else an html ad. The sizes come from
 * w and h. It also serves each creative PNG at the asked size, answers the burl and the click URL,
 * and records every request so a test can read what the SDK sent. Tests and the example start and
 * stop it in-process.
 */
package exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdExchangeServer {
    public static final String ORIGIN = "https://ads.exchange.example";

    private final HttpsServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private AdExchangeServer(HttpsServer server) {
        this.server = server;
    }

    public static AdExchangeServer start() throws Exception {
        char[] password = System.getProperty("exchange.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("exchange.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AdExchangeServer exchange = new AdExchangeServer(server);
        server.createContext("/", exchange::handle);
        server.start();
        return exchange;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every URL the SDK has requested so far, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The requests made to one path, such as "/adm" or "/burl". */
    public List<String> requests(String path) {
        List<String> found = new CopyOnWriteArrayList<>();
        for (String url : requests) {
            if (url.startsWith(ORIGIN + path + "?") || url.equals(ORIGIN + path)) {
                found.add(url);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(ORIGIN + path + (query != null ? "?" + query : ""));
        Map<String, String> params = parse(query);
        String placement = params.getOrDefault("p", "");
        int width = Integer.parseInt(params.getOrDefault("w", "1"));
        int height = Integer.parseInt(params.getOrDefault("h", "1"));

        if (path.equals("/creative.png")) {
            send(exchange, 200, "image/png", png(width, height));
        } else if (path.equals("/burl") || path.equals("/click")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (!path.equals("/adm") && !path.equals("/advast")) {
            send(exchange, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
        } else if (placement.startsWith("status-")) {
            send(exchange, Integer.parseInt(placement.substring(7)), "text/plain",
                    ("refused with " + placement).getBytes(StandardCharsets.UTF_8));
        } else if (placement.startsWith("empty-")) {
            send(exchange, Integer.parseInt(placement.substring(6)), "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json",
                    answer(path, placement, width, height).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String answer(String path, String placement, int width, int height) {
        String crid = "crid-" + placement;
        String priced = "\"width\":" + width + ",\"height\":" + height
                + ",\"price\":2,\"currency\":\"EUR\",\"cid\":\"cid-1\",\"crid\":\"" + crid + "\"";
        String burl = "\"burl\":\"" + ORIGIN + "/burl?crid=" + crid + "\"";
        if (placement.equals("noad")) {
            return "{\"type\":\"error\",\"errorCode\":\"NO_AD\",\"subErrorCode\":\"1\"}";
        } else if (placement.equals("invalid")) {
            return "{\"status\":\"no ad here\"}";
        } else if (placement.equals("video")) {
            return "{\"type\":\"video\"}";
        } else if (path.equals("/advast")) {
            String vast = "<VAST version=\\\"3.0\\\"><Ad id=\\\"" + crid + "\\\"/></VAST>";
            return "{\"type\":\"vast\",\"adm\":\"" + vast + "\"," + priced
                    + ",\"videoCloseButton\":" + placement.contains("close") + "}";
        } else if (placement.startsWith("image")) {
            return "{\"type\":\"image\",\"adm\":\"" + ORIGIN + "/creative.png?w=" + width + "&h=" + height
                    + "\",\"clickUrl\":\"" + ORIGIN + "/click?crid=" + crid + "\",\"imageWidth\":" + width
                    + ",\"imageHeight\":" + height + "," + burl + "," + priced + "}";
        } else {
            String html = "<html><body><a href='" + ORIGIN + "/click?crid=" + crid + "'>Ad " + width
                    + "x" + height + "</a></body></html>";
            return "{\"type\":\"html\",\"adm\":\"" + html + "\"," + burl + "," + priced + "}";
        }
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x2E7D32));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
