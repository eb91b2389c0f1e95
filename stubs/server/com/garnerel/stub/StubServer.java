// Stand-in for the content server (media.example) and the Baidu speech endpoints (aip.baidubce.com,
// vop.baidu.com), which cannot be had here. It serves HTTPS on port 443 and HTTP on port 80 of a
// loopback address (the JVM's hosts file maps those names to it) and answers every request the app
// makes from the data in stubs/data, speaking the client's protocol as btingURL.iEncode builds it.
package com.garnerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** JVM-wide marker: Robolectric may load this class once per sandbox class loader. */
    private static final String KEY = "com.garnerel.stub.StubServer.reset";
    private static final String ADD = "com.garnerel.stub.StubServer.add";
    static final Path DATA = Paths.get("stubs", "data");

    private StubServer() {}

    /** Starts the servers once per JVM; later calls do nothing. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(KEY) != null) return;
            try {
                load();
                bind();
            } catch (Exception e) {
                throw new IllegalStateException("stub server: " + e, e);
            }
            props.put(KEY, (Runnable) StubServer::load);
            props.put(ADD, (Consumer<String>) Users::add);
        }
    }

    /** Restores users, redeemed codes and orders from the data files. */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(KEY)).run();
    }

    /** Adds users, codes and purchases (JSON shaped like users.json) until the next reset. */
    @SuppressWarnings("unchecked")
    public static void add(String json) {
        start();
        ((Consumer<String>) System.getProperties().get(ADD)).accept(json);
    }

    private static void load() {
        Content.load();
        Users.load();
    }

    static JSONObject readData(String name) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stub data " + name + ": " + e, e);
        }
    }

    /** Binds 127.0.0.1, or the next free loopback address when another JVM holds the ports. */
    private static void bind() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub-server.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int i = 1; i < 255; i++) {
            InetAddress addr = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
            ServerSocket https = null;
            try {
                https = ssl.getServerSocketFactory().createServerSocket(443, 50, addr);
                ServerSocket http = new ServerSocket(80, 50, addr);
                serve(https);
                serve(http);
                pointHostsAt(addr.getHostAddress());
                return;
            } catch (BindException e) {
                if (https != null) https.close();
            }
        }
        throw new BindException("no free loopback address for ports 80 and 443");
    }

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /**
     * A plain HTTP/1.1 loop (one request per connection): the client's '~'-laced values such as
     * "~%~2~F~" are no valid URI, so a server that parses the request target as a URI refuses them.
     */
    private static void serve(ServerSocket server) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    POOL.execute(() -> exchange(s));
                } catch (Exception ignored) {
                    // next connection
                }
            }
        }, "stub-server-accept");
        t.setDaemon(true);
        t.start();
    }

    private static void exchange(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            if (request.length < 2) return;
            int length = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in))
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            byte[] body = in.readNBytes(length);
            String target = request[1];
            int q = target.indexOf('?');
            Reply r;
            try {
                r = route(q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1), body);
            } catch (Exception e) {
                r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            String reason = r.status == 200 ? "OK" : r.status == 401 ? "Unauthorized" : r.status == 404 ? "Not Found" : "Server Error";
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + r.status + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
                    + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** The JVM reads its hosts file (-Djdk.net.hosts.file) on each look-up: point the names at addr. */
    private static void pointHostsAt(String addr) throws Exception {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null || !Files.exists(Paths.get(file))) return;
        List<String> lines = Files.readAllLines(Paths.get(file));
        List<String> moved = lines.stream().map(l -> l.replaceFirst("^\\S+", addr)).collect(Collectors.toList());
        if (!moved.equals(lines)) Files.write(Paths.get(file), moved);
    }

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** The client's success answer: code 0 under the key "". */
    static JSONObject ok() {
        return new JSONObject(true).fluentPut("", 0);
    }

    /** The client's error answer: code under "", text under "err"; the app shows codes above 1000. */
    static JSONObject err(int code, String msg) {
        return new JSONObject(true).fluentPut("", code).fluentPut("err", msg);
    }

    private static Reply route(String path, String rawQuery, byte[] body) throws Exception {
        switch (path) {
            case "/wxapp/get.ashx": return json(get(query(rawQuery, true)));
            case "/wxapp/QrCode.ashx": return Images.qrCode(query(rawQuery, true));
            case "/wxapp/showpdf.aspx": return Content.pdfPage(query(rawQuery, true));
            case "/oauth/2.0/token":
                String form = new String(body, StandardCharsets.UTF_8);
                return Speech.token(query(rawQuery == null ? form : rawQuery + "&" + form, false));
            case "/server_api": return Speech.recognize(query(rawQuery, false), body);
            default:
                if (path.startsWith("/books/images/")) return Images.cover(path.substring("/books/images/".length()));
                return notFound();
        }
    }

    private static JSONObject get(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        switch (type) {
            case "GetBundles": return Content.bundles(q);
            case "GetBundleClass": return Content.bundleClass(q);
            case "GetDaily": return Content.daily(q);
            case "GetContentLrc": return Content.lrc(q);
            case "GetContentTxt": return Content.txt(q);
            case "GetContentExam": return Content.exam(q);
            case "GetWords": return Content.words(q);
            case "GetAndroidUser": return Users.androidUser(q);
            case "RegisterCode": return Users.redeem(q);
            case "GetUserPurchaseList": return Users.purchases(q);
            case "pay": return Users.pay(q);
            default: return err(1, "unknown type: " + type);
        }
    }

    /**
     * Parses a query as the client sends it. When stamped, the client's 10-digit timestamp is cut
     * from the end of the last value. Values built with iUrls.encodeURIComponent arrive with '~'
     * between all characters (the client never sends a literal '~': URLEncoder makes it %7E), so
     * every '~' is dropped before the value is URL-decoded.
     */
    static Map<String, String> query(String raw, boolean stamped) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        String[] parts = raw.split("&");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            int eq = parts[i].indexOf('=');
            String k = eq < 0 ? parts[i] : parts[i].substring(0, eq);
            String v = eq < 0 ? "" : parts[i].substring(eq + 1);
            if (stamped && i == parts.length - 1) v = v.replaceFirst("\\d{10}$", "");
            q.put(k, URLDecoder.decode(v.replace("~", ""), StandardCharsets.UTF_8));
        }
        return q;
    }

    static int intOf(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
