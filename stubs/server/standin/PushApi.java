/*
 * Stand-in for the maker's push server, which can't be had: register keeps what it is sent for
 * each appKey and uid (a later register updates it), query answers the stored agreements. It also
 * stands in for the server of a push's images: image draws a plain PNG of the asked size.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class PushApi {

    private static final Map<String, Map<String, String>> REGISTRATIONS = new ConcurrentHashMap<>();

    static void register(HttpServer server) {
        server.createContext("/push/register", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            for (String key : StandInServer.DATA.getProperty("push.required").split(",")) {
                if (params.get(key) == null || params.get(key).isEmpty()) {
                    StandInServer.reply(exchange, 400, "text/plain", "no " + key);
                    return;
                }
            }
            REGISTRATIONS.computeIfAbsent(params.get("appKey") + "/" + params.get("uid"), k -> new ConcurrentHashMap<>()).putAll(params);
            StandInServer.reply(exchange, 200, "text/plain", "registered");
        });
        server.createContext("/push/query", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            Map<String, String> stored = registration(params.get("appKey"), params.get("uid"));
            if (stored == null) {
                StandInServer.reply(exchange, 404, "text/plain", "not registered");
                return;
            }
            StandInServer.reply(exchange, 200, "application/json", "{\"isAdAgreement\":" + Boolean.parseBoolean(stored.get("isAdAgreement"))
                    + ",\"isNightAdAgreement\":" + Boolean.parseBoolean(stored.get("isNightAdAgreement")) + "}");
        });
        server.createContext("/push/image", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")),
                    BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    /**
     * What the last registers sent for appKey and uid, null when none came.
     */
    public static Map<String, String> registration(String appKey, String uid) {
        return REGISTRATIONS.get(appKey + "/" + uid);
    }
}
