/*
 * Stand-in for the maker's login, payment and push servers, which can't be had. It does their
 * work from its input, keeps what it is given in memory, and reads its own small data file
 * (stubs/server/data.properties: the IdP credentials and the product catalogue). It listens on
 * 127.0.0.1, on the port that the manifest's server settings name.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 * Tests and the example start it in-process with start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    static final Properties DATA = new Properties();
    private static HttpServer sServer;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server listening on http://127.0.0.1:" + port() + "/");
    }

    /**
     * Starts the server once in this process.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        try (InputStream in = new FileInputStream("stubs/server/data.properties")) {
            DATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        LoginApi.register(server);
        PaymentApi.register(server);
        PushApi.register(server);
        server.start();
        sServer = server;
    }

    /**
     * The port of the manifest's server settings.
     */
    static int port() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/").matcher(manifest);
        if (!matcher.find()) {
            throw new IOException("no server setting in the manifest");
        }
        return Integer.parseInt(matcher.group(1));
    }

    /**
     * The request's query parameters.
     */
    static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int idx = pair.indexOf('=');
                if (idx > 0) {
                    params.put(decode(pair.substring(0, idx)), decode(pair.substring(idx + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
