/*
 * Stand-in for the game/platform server (not rebuilt here): a small HTTP server on this machine
 * that answers every URL the app calls over HTTP, computing each answer from the request, and
 * keeps each request it was sent so a run can read it back. Pages shown in the WebView are not
 * served. Run it alone with: mvn -q exec:java -Dexec.mainClass=server.PlatformServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers HTTP requests on localhost through one shared handler. Each request is first logged in
 * calls with its method, endpoint name (the last path segment), Cookie header and parameters,
 * where body parameters override query parameters of the same key. The endpoint name then selects
 * a JSON reply, a 302 redirect to a response URL, or a generated PNG for paths under /image/, and
 * any other name gets a 404. The sns_id cookie value, or an empty string when absent, sets the
 * appStart and sessionCheck replies. start creates the server only once per process, so later
 * callers share its call log and popupIds.
 */
public class PlatformServer implements HttpHandler {
    /** The port the app's URL strings name (res/values/strings.xml). */
    public static final int PORT = 18080;

    private static PlatformServer running;

    /** One request as the server received it. */
    public static class Call {
        public final String method;
        public final String name;
        public final String cookie;
        public final Map<String, String> params;

        Call(String method, String name, String cookie, Map<String, String> params) {
            this.method = method;
            this.name = name;
            this.cookie = cookie;
            this.params = params;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** Ids of the popup banners the platform currently shows. */
    public final List<String> popupIds = Collections.synchronizedList(new ArrayList<String>(Arrays.asList("11", "12")));

    public static synchronized PlatformServer start(int port) throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            running = new PlatformServer();
            http.createContext("/", running);
            http.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("platform stand-in listening on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    /** The calls made to one endpoint (the last part of its path), oldest first. */
    public List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        calls.add(new Call(exchange.getRequestMethod(), name, cookie, params));

        String snsId = cookieValue(cookie, "sns_id");
        String here = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
        if (path.startsWith("/image/")) {
            send(exchange, 200, "image/png", image(name));
        } else if (name.equals("appStart")) {
            json(exchange, "{\"sns_id\":\"" + snsId + "\",\"log_flag\":\"" + (snsId.equals("") ? "0" : "1") + "\"}");
        } else if (name.equals("terminalRegist")) {
            redirect(exchange, here + "/response?status=" + (has(params, "terminal_key") ? "0" : "1"));
        } else if (name.equals("popupBanner")) {
            String banner = has(params, "app_id")
                    ? "{\"status\":\"0\",\"popup_ids\":[\"" + String.join("\",\"", popupIds) + "\"]}"
                    : "{\"status\":\"1\",\"popup_ids\":[]}";
            redirect(exchange, here + "/response?" + banner);
        } else if (name.equals("sessionCheck")) {
            String status = snsId.equals("") ? "0" : "1";
            json(exchange, "{\"status\":\"" + status + "\",\"member_status\":\"" + status + "\"}");
        } else if (name.equals("adIdRegist")) {
            boolean ok = has(params, "sns_id") && has(params, "ad_id") && has(params, "terminal_key") && has(params, "install_date");
            json(exchange, "{\"result\":\"" + (ok ? "1" : "0") + "\"}");
        } else if (name.equals("deviceTime")) {
            json(exchange, "{\"status\":\"" + (has(params, "device_time") ? "1" : "0") + "\"}");
        } else if (name.equals("fcmToken")) {
            json(exchange, "{\"status\":\"" + (has(params, "sns_id") && has(params, "token") ? "1" : "0") + "\"}");
        } else if (name.equals("problemReport")) {
            json(exchange, "{\"status\":\"" + (has(params, "kind") ? "1" : "0") + "\"}");
        } else if (name.equals("accd")) {
            String uid = has(params, "uid") ? params.get("uid") : "";
            json(exchange, "{\"accd\":\"" + (uid.equals("") ? "" : Integer.toHexString(uid.hashCode())) + "\"}");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private static boolean has(Map<String, String> params, String key) {
        return params.containsKey(key) && !params.get(key).equals("");
    }

    private static String cookieValue(String cookie, String key) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(key)) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.equals("")) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A small solid image whose colour follows the requested name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", location.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
