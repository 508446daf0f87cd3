/*
 * Stand-in for the maker's login servers. tokenLogin.nhn checks an IdP's credentials against
 * data.properties and turns its token into an access token; the login server gives each identity
 * (snsCd plus the UC account) a member number and maps identities onto members; the certification
 * page is a plain page. All kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

final class LoginApi {

    /** access token to {identity, secret} */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();
    /** identity to member number */
    private static final Map<String, Long> MEMBERS = new ConcurrentHashMap<String, Long>();
    private static final AtomicLong LAST_MEMBER_NO = new AtomicLong(100000000L);

    static void register(HttpServer server) {
        server.createContext("/toast/tokenLogin.nhn", LoginApi::tokenLogin);
        server.createContext("/hsp/login", LoginApi::member);
        server.createContext("/hsp/map", LoginApi::member);
        server.createContext("/certification", exchange -> StandInServer.reply(exchange, 200, "text/html",
                "<html><body><h1>Identity certification</h1><p>token: "
                        + StandInServer.params(exchange).get("token") + "</p></body></html>"));
    }

    private static void tokenLogin(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String idp = "login." + params.get("snsCd") + ".";
        String token = params.get("snsToken");
        String error = null;
        for (String key : new String[] {"clientId", "snsClientId", "snsClientSecret"}) {
            if (error == null && !String.valueOf(params.get(key)).equals(StandInServer.DATA.getProperty(idp + key))) {
                error = "INVALID_" + key.toUpperCase();
            }
        }
        if (error == null && (token == null || token.isEmpty())) {
            error = "EMPTY_SNSTOKEN";
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("errorType", error == null ? "success" : error);
        if (error == null) {
            String accessToken = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            TOKENS.put(accessToken, new String[] {params.get("snsCd") + ":" + token.split(":")[0], secret});
            answer.put("access_token", accessToken);
            answer.put("access_token_secret", secret);
            answer.put("expires_in", StandInServer.DATA.getProperty("login.expiresIn"));
        }
        StandInServer.reply(exchange, 200, "application/json", new JSONObject(answer).toString());
    }

    /**
     * login: the token's identity gets its member number, a new one the first time. map: the
     * identity goes to memberNo, unless overwrite isn't "Y" and it belongs to another member.
     */
    private static void member(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String[] token = TOKENS.get(String.valueOf(params.get("accessToken")));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        int code = 0;
        String message = "success";
        if (token == null || !token[1].equals(params.get("accessTokenSecret"))
                || !StandInServer.DATA.getProperty("login.toast.channelId").equals(params.get("channelId"))) {
            code = 1;
            message = "INVALID_TOKEN";
        } else if (exchange.getRequestURI().getPath().endsWith("/login")) {
            answer.put("memberNo", MEMBERS.computeIfAbsent(token[0], identity -> LAST_MEMBER_NO.incrementAndGet()));
        } else {
            long memberNo = Long.parseLong(String.valueOf(params.get("memberNo")));
            Long mapped = MEMBERS.get(token[0]);
            if (!MEMBERS.containsValue(memberNo)) {
                code = 2;
                message = "UNKNOWN_MEMBER";
            } else if (mapped != null && mapped != memberNo && !"Y".equals(params.get("overwrite"))) {
                code = 3;
                message = "ALREADY_MAPPED_TO_ANOTHER_MEMBER";
            } else {
                MEMBERS.put(token[0], memberNo);
            }
        }
        answer.put("resultCode", code);
        answer.put("resultMessage", message);
        StandInServer.reply(exchange, 200, "application/json", new JSONObject(answer).toString());
    }
}
