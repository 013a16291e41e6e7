// Stand-in for the game's score server (scoreboard.example), not the real service: a plain
// HTTP server on 127.0.0.1 for runs and tests on this machine. The game reaches it through Java's
// proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each upload arrives with the
// full URL in its request line. It keeps the names it was sent and answers "++" for a new name and
// "dd" for a name it already has. Run: java stubs/ScoreServer.java [port], default 8099.

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Set<String> names = new HashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String name = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            byte[] reply;
            synchronized (names) {
                reply = (names.add(name) ? "++" : "dd").getBytes(StandardCharsets.US_ASCII);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + new String(reply, StandardCharsets.US_ASCII));
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + port);
    }
}
