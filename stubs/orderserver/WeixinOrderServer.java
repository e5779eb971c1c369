/*
 * Answers HTTP on the loopback address through one handler: /order gets a 200 JSON order whose
 * fields come in TreeMap key order, signed with uppercase MD5 hex over lowercased key=value pairs
 * joined by '&' and ending in key= and the fixed merchant key, while any other path gets a 404
 * JSON error.
 */
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the WeChat order server behind WEIXINPAY "21" (WeixinOrderInfo.ORDER_URL), on
 * loopback. GET /order answers a new order: keys in mixed case, a fresh prepay id and nonce, the
 * current time and an MD5 sign over the other fields and the merchant key. Any other path
 * answers 404 {"retcode":-1,"retmsg":...}.
 * Run: java -cp target/classes orderserver.WeixinOrderServer PORT
 */
public class WeixinOrderServer {
    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER_1";
    public static final String PARTNER_ID = "1900000000";
    public static final String MERCHANT_KEY = "ORDER_SERVER_MERCHANT_KEY";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("order server on http://127.0.0.1:" + server.getAddress().getPort() + "/order");
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WeixinOrderServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        boolean known = "/order".equals(exchange.getRequestURI().getPath());
        String body = known ? newOrder() : "{\"retcode\":-1,\"retmsg\":\"no such path: " + exchange.getRequestURI().getPath() + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String newOrder() {
        Map<String, String> order = new TreeMap<>();
        order.put("appId", APP_ID);
        order.put("partnerId", PARTNER_ID);
        order.put("prepayId", "wx" + System.currentTimeMillis() + new BigInteger(40, RANDOM).toString(16));
        order.put("nonceStr", String.format("%032x", new BigInteger(128, RANDOM)));
        order.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : order.entrySet()) {
            signed.append(e.getKey().toLowerCase()).append('=').append(e.getValue()).append('&');
            json.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append("\",");
        }
        signed.append("key=").append(MERCHANT_KEY);
        return json.append("\"sign\":\"").append(md5(signed.toString())).append("\"}").toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
