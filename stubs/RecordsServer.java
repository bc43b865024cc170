// Stands in for the two servers the MIDlet calls over HTTP, which cannot be had here:
//  - the records server, http://records.example/record_data/record_api.php (RecordUploader):
//    answers "1" when sid, serial and uid are present (uid not empty or "null"), or, without uid
//    (opid FET), when the page URL's query brought at least one more parameter; "0" otherwise.
//    Every upload it receives is printed to stdout.
//  - CHT's subscriber look-up, http://online.emome.net/membersvc/AuthCS?serviceId=... (Authorize):
//    answers <subno>09NNNNNNNN</subno>, the number derived from the serviceId asked for.
// The emulator reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
// the URLs in the code stay as they are. Java SE only: java stubs/RecordsServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordsServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RecordsServer::handle);
        server.start();
        System.out.println("records stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        // As a proxy the request URI is absolute (http://host/path?query).
        URI uri = exchange.getRequestURI();
        Map<String, String> params = query(uri.getRawQuery());
        String body;
        int status = 200;
        if (uri.getPath().endsWith("/record_data/record_api.php")) {
            body = upload(params) ? "1" : "0";
            System.out.println("upload " + body + " " + uri.getRawQuery());
        } else if (uri.getPath().endsWith("/membersvc/AuthCS")) {
            String id = params.get("serviceId");
            body = id == null || id.isEmpty() ? "<result></result>" : "<result><subno>" + subscriber(id) + "</subno></result>";
            System.out.println("AuthCS " + body);
        } else {
            status = 404;
            body = "not found";
        }
        System.out.flush();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static boolean upload(Map<String, String> params) {
        if (!present(params.get("sid")) || !present(params.get("serial"))) {
            return false;
        }
        if (params.containsKey("uid")) {
            return present(params.get("uid"));
        }
        return params.size() > 2; // FET: the page URL's query stands for the uid
    }

    static boolean present(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    /** A mobile number of 10 digits, the same for the same serviceId. */
    static String subscriber(String serviceId) {
        long n = serviceId.hashCode() & 0xffffffffL;
        return "09" + String.format("%08d", n % 100000000L);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (!pair.isEmpty()) {
                    params.put(pair, "");
                }
            }
        }
        return params;
    }
}
