// Stand-in for the quotes web service, which can't be reached from here. It listens on the
// loopback address and answers POST /?cat=<category> with one quote of that category, picked at
// random from quotes.json beside it, as {"quote": …, "author": …, "category": …}; 404 when it has
// none. Start it with: mvn -q compile exec:java -Dexec.mainClass=quoteservice.QuoteServer
package quoteservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class QuoteServer {
    /** The port of the quotes_api_url string. */
    public static final int PORT = 8731;

    public static HttpServer start(int port) throws IOException {
        final Gson gson = new Gson();
        final List<Map<String, String>> quotes = gson.fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/quoteservice/quotes.json")), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, String>>>() {}.getType());
        final Random random = new Random();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String category = null;
                for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                    if (parameter.startsWith("cat=")) category = parameter.substring("cat=".length());
                }
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> quote : quotes) {
                    if (quote.get("category").equals(category)) found.add(quote);
                }
                byte[] body = found.isEmpty() ? new byte[0]
                        : gson.toJson(found.get(random.nextInt(found.size()))).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(found.isEmpty() ? 404 : 200, found.isEmpty() ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }
}
