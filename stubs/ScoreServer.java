import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the game's online score server, which is not rebuilt: it answers /score.php on
 * this machine, at the port given as its argument, prints each entry it receives (name, score,
 * email, head, mode) and answers 200 with a line naming it. The game reaches it through Java's
 * http.proxyHost and http.proxyPort settings; the URL in the code stays as it is.
 */
public class ScoreServer implements HttpHandler {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on port " + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score.php", new ScoreServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        StringBuffer entry = new StringBuffer("received");
        String query = exchange.getRequestURI().getRawQuery();
        String[] fields = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < fields.length; i++) {
            entry.append(" ").append(URLDecoder.decode(fields[i], "UTF-8"));
        }
        System.out.println(entry);
        byte[] body = (entry + "\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
