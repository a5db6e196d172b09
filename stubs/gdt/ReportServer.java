/*
 * Stand-in for the action report server, which can't be had here: an HTTP server on localhost
 * that derives the AES key from the app key it is given, decrypts each report, prints one line
 * per event (set id, action type, extra info) and answers success. A report that it can't
 * decrypt or parse gets HTTP 400.
 */
package gdt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ReportServer {
    /** The decrypted events, in the order received. */
    public final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    private final SecretKeySpec key;
    private final HttpServer server;

    public ReportServer(int port, String appKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/report", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "{\"code\":0,\"msg\":\"success\"}";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.getDecoder().decode(body.getString("iv"))));
            JSONObject event = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(body.getString("data"))), StandardCharsets.UTF_8));
            System.out.println("report: " + body.getString("action_set_id") + " " + event.getString("action_type") + " " + event.optJSONObject("extra_info"));
            events.add(event);
        } catch (Exception e) {
            System.out.println("report rejected: " + e);
            status = 400;
            answer = "{\"code\":1,\"msg\":\"bad report\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
