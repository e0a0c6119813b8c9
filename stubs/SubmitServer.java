// Stand-in for the app's submit server, the one that AddUSSD.doLogin posts a new code to: the
// real server can't be had here. It serves POST /globeussd/submit.php on 127.0.0.1, decodes the
// form, prints and keeps each submission, and answers a GET on the same path with what it has
// received, one submission a line. Start it with: java stubs/SubmitServer.java <port>
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubmitServer {

    public static HttpServer start(int port) throws IOException {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/globeussd/submit.php", exchange -> {
            String reply;
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> fields = new LinkedHashMap<>();
                for (String pair : form.split("&")) {
                    String[] field = pair.split("=", 2);
                    fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                            field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
                }
                received.add(fields.toString());
                System.out.println("received " + fields);
                reply = "OK\n";
            } else {
                reply = String.join("\n", received);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("submit server stand-in on http://127.0.0.1:" + args[0] + "/globeussd/submit.php");
    }
}
