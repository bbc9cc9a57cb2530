/*
 * Replacement for the app's backend, which cannot be had here. It is an HTTP proxy on this machine:
 * the app's fixed addresses reach it through the JVM proxy settings. It answers
 * POST .../edu/app/services and .../edu/app/uploadFile (JSON, see Api), the web pages and
 * placeholder images (see Pages), and CONNECT for the https requests, which it serves over TLS
 * with a certificate made at start (see Tls). State is kept in memory (see State).
 * Run alone: java server.WtktServer [port]  (README).
 */
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WtktServer {

    public static final int DEFAULT_PORT = 19780;
    private static WtktServer running;

    public final State state = new State();
    private final Api api = new Api(state);
    private final Pages pages = new Pages(state);
    private final ServerSocket serverSocket;
    private final Tls tls;

    private WtktServer(int port) throws Exception {
        // made before anything in this JVM uses TLS, so the certificate is trusted from the start
        tls = new Tls();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "wtkt-server");
        acceptor.setDaemon(true);
        acceptor.start();
        log("server listening on 127.0.0.1:" + port);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized WtktServer start(int port) throws Exception {
        if (running == null) {
            running = new WtktServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }

    /** The user as the app reads him (UserInfo's JSON). */
    public String userInfo(State.User user) {
        return api.userInfo(user).toString();
    }

    /** The server's log: every line it writes, SMS codes among them. */
    static void log(String line) {
        System.out.println("[wtkt-server] " + line);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "wtkt-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                log("accept failed: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Request request = Request.read(s.getInputStream());
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.method)) {
                // https through the proxy: tunnel established, then TLS with the run-time certificate
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Socket secure = tls.wrap(s);
                Request inner = Request.read(secure.getInputStream());
                if (inner != null) {
                    handle(inner, secure.getOutputStream(), true);
                }
                secure.close();
                return;
            }
            handle(request, s.getOutputStream(), false);
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    /** The API answers over TLS alone; a plain http request for it is not found. */
    private void handle(Request request, OutputStream out, boolean secure) throws IOException {
        URI uri = URI.create(request.target);
        String path = uri.getPath() == null ? "/" : uri.getPath();
        Response response;
        if (secure && "POST".equals(request.method) && (path.endsWith("/edu/app/services") || path.endsWith("/edu/app/uploadFile"))) {
            JsonObject answer = api.handle(new String(request.body, StandardCharsets.UTF_8), path.endsWith("/uploadFile"));
            response = new Response(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            response = pages.get(path, uri.getRawQuery());
        }
        log(request.method + " " + request.target + " -> " + response.status);
        response.write(out);
    }

    /** One HTTP/1.1 request: request line, headers and a Content-Length body. */
    static class Request {
        String method;
        String target;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            String[] parts = line.split(" ");
            Request request = new Request();
            request.method = parts[0];
            request.target = parts.length > 1 ? parts[1] : "/";
            for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            header.substring(colon + 1).trim());
                }
            }
            int length = Integer.parseInt(request.headers.getOrDefault("content-length", "0"));
            request.body = in.readNBytes(length);
            return request;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                if (c == '\n') {
                    return line.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
                }
                line.write(c);
            }
            return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
        }
    }

    /** A complete response; the connection is closed after it. */
    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        void write(OutputStream out) throws IOException {
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                    + "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    // Volley caches POST replies by URL alone: nothing may be cached
                    + "Cache-Control: no-store\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }
    }
}
