/*
 * Stand-in for Aliyun OSS, on 127.0.0.1: it takes the OSS SDK's PUT of an object and keeps its bytes,
 * answering with the object's ETag as OSS does.
 */
package com.dorsalia.btms.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OssServer {
    private final PrintStream out;
    private final Map<String, byte[]> objects = new TreeMap<>();
    private HttpServer server;

    public OssServer(PrintStream out) {
        this.out = out;
    }

    /**
     * Starts on a free port and answers the endpoint the OSS client is to use. It is named "localhost":
     * the OSS client sends no Host header to an endpoint given as an IP address.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The objects kept, by path (bucket and key). */
    public synchronized Map<String, byte[]> objects() {
        return new TreeMap<>(objects);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only PUT is answered, and the request's signature is never checked, unlike OSS.
        if (!"PUT".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        byte[] bytes = body.toByteArray();
        synchronized (this) {
            objects.put(path, bytes);
        }
        out.println("oss: PUT " + path + " (" + bytes.length + " bytes)");
        exchange.getResponseHeaders().set("ETag", "\"" + ClinicServer.md5Hex(bytes).toUpperCase() + "\"");
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
