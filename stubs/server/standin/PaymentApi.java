/*
 * Stand-in for the maker's payment server (see StandInServer). Prepare gives a product of the
 * catalogue (data.properties, payment.product.<id>=<price>|<name>) a new tx id and billing payment
 * sequence; add item gives a prepared tx id's item once; client status and log reports are kept
 * in memory. It also serves the plain payment agreement page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentApi {

    static final int UNKNOWN_PRODUCT = 655365;
    static final int NOT_PREPARED = 655366;
    static final int ALREADY_GIVEN = 655367;

    /** The client status reports received, each its parameters. */
    public static final List<Map<String, String>> CLIENT_STATUS = new CopyOnWriteArrayList<Map<String, String>>();
    /** The log reports received, each its parameters. */
    public static final List<Map<String, String>> LOGS = new CopyOnWriteArrayList<Map<String, String>>();

    private static final AtomicLong sTxIds = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);
    private static final Map<String, String> sPrepared = new ConcurrentHashMap<String, String>();
    private static final Set<String> sGiven = ConcurrentHashMap.newKeySet();

    static void register(HttpServer server) {
        server.createContext("/payment/prepare", PaymentApi::prepare);
        server.createContext("/payment/addItem", PaymentApi::addItem);
        server.createContext("/payment/clientStatus", exchange -> keep(exchange, CLIENT_STATUS));
        server.createContext("/payment/log", exchange -> keep(exchange, LOGS));
        server.createContext("/payment/agreement", exchange -> StandInServer.reply(exchange, 200, "text/html",
                "<html><body><h1>Payment agreement</h1><p>Purchases are charged to your UC account.</p></body></html>"));
    }

    private static void prepare(HttpExchange exchange) throws IOException {
        String productId = StandInServer.params(exchange).get("productId");
        String product = productId == null ? null : StandInServer.DATA.getProperty("payment.product." + productId);
        if (product == null) {
            answer(exchange, UNKNOWN_PRODUCT, "unknown product: " + productId, null);
            return;
        }
        long txId = sTxIds.incrementAndGet();
        sPrepared.put(String.valueOf(txId), productId);
        String[] priceAndName = product.split("\\|", 2);
        answer(exchange, 0, "prepared", Map.of("status", "PREPARED", "txId", txId,
                "billingPaymentSequence", "BPS" + txId, "price", priceAndName[0], "productName", priceAndName[1]));
    }

    /**
     * Gives the item of a tx id prepared for the same product, once.
     */
    private static void addItem(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String txId = params.get("txId");
        String prepared = txId == null ? null : sPrepared.get(txId);
        if (prepared == null || !prepared.equals(params.get("productId"))) {
            answer(exchange, NOT_PREPARED, "tx " + txId + " not prepared for " + params.get("productId"), null);
        } else if (!sGiven.add(txId)) {
            answer(exchange, ALREADY_GIVEN, "item already given for tx " + txId, null);
        } else {
            answer(exchange, 0, "item given", Map.of("status", "GIVEN"));
        }
    }

    /**
     * Keeps a report that names its client tx no and status.
     */
    private static void keep(HttpExchange exchange, List<Map<String, String>> reports) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        if (params.get("clientTxNo") == null || params.get("status") == null) {
            StandInServer.reply(exchange, 400, "text/plain", "clientTxNo and status are required");
            return;
        }
        reports.add(params);
        answer(exchange, 0, "kept", null);
    }

    private static void answer(HttpExchange exchange, int code, String message, Map<String, Object> values) throws IOException {
        Map<String, Object> json = new HashMap<String, Object>(values == null ? Map.of() : values);
        json.put("code", code);
        json.put("message", message);
        StandInServer.reply(exchange, 200, "application/json", new JSONObject(json).toString());
    }
}
