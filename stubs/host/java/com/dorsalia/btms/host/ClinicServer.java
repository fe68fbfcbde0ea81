/*
 * Stand-in for the clinic server (tablet-api), on 127.0.0.1: the six POSTs of net/ApiService.
 * It checks each signed body's md5 and sign the way helper/NetHelper makes them, keeps the readings it
 * accepts, issues STS credentials for "sts", and answers "get_device_use_status" from what it holds.
 * Every answer is a Result ({"status":0} or an error status and "msg").
 */
package com.dorsalia.btms.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClinicServer {
    public static final String PATH = "/tablet-api/";
    private static final int STATUS_BAD_SIGNATURE = 401;
    private static final int STATUS_BAD_REQUEST = 400;

    private final PrintStream out;
    private final List<JsonObject> readings = new ArrayList<>();
    private HttpServer server;

    public ClinicServer(PrintStream out) {
        this.out = out;
    }

    /** Starts on a free port and answers the base URL the app's API is to use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> readings() {
        return new ArrayList<>(readings);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject answer;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            answer = answer(call, body);
        } catch (RuntimeException e) {
            answer = error(STATUS_BAD_REQUEST, "bad request: " + e.getMessage());
        }
        out.println("server: POST " + call + " -> " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized JsonObject answer(String call, JsonObject body) {
        switch (call) {
            case "readings": {
                JsonArray list = body.getAsJsonArray("readings");
                JsonObject checked = checkSignature(body, list.toString());
                if (checked != null) {
                    return checked;
                }
                for (JsonElement reading : list) {
                    readings.add(reading.getAsJsonObject());
                }
                return ok();
            }
            case "spiro3-readings":
            case "spiro3-cmd102-readings": {
                // the md5 covers the whole body as it was before signing: sign "" and no md5
                JsonObject unsigned = body.deepCopy();
                unsigned.remove("md5");
                unsigned.addProperty("sign", "");
                JsonObject checked = checkSignature(body, unsigned.toString());
                if (checked != null) {
                    return checked;
                }
                readings.add(body);
                return ok();
            }
            case "sts": {
                if (!body.has("token") || body.get("token").getAsString().isEmpty()) {
                    return error(STATUS_BAD_SIGNATURE, "not logged in");
                }
                JsonObject sts = ok();
                sts.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
                sts.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                sts.addProperty("SecurityToken", UUID.randomUUID().toString());
                sts.addProperty("Expiration", java.time.Instant.now().plusSeconds(3600).toString());
                return sts;
            }
            case "get_device_use_status": {
                String mac = body.has("device_mac") ? body.get("device_mac").getAsString() : "";
                int used = 0;
                for (JsonObject reading : readings) {
                    if (reading.has("device_mac") && reading.get("device_mac").getAsString().equals(mac)) {
                        used = 1;
                    }
                }
                JsonObject status = ok();
                status.addProperty("use_status", used);
                return status;
            }
            default:
                return error(404, "no such call " + call);
        }
    }

    /** Null when md5 is the MD5 of the signed text and sign the MD5 of app_deviceid + time + md5. */
    private static JsonObject checkSignature(JsonObject body, String signedText) {
        String md5 = body.get("md5").getAsString();
        if (!md5.equals(md5(signedText))) {
            return error(STATUS_BAD_SIGNATURE, "md5 mismatch");
        }
        String sign = md5(body.get("app_deviceid").getAsString() + body.get("time").getAsString() + md5);
        if (!sign.equals(body.get("sign").getAsString())) {
            return error(STATUS_BAD_SIGNATURE, "sign mismatch");
        }
        return null;
    }

    static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        return result;
    }

    private static JsonObject error(int status, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("msg", msg);
        return result;
    }
}
