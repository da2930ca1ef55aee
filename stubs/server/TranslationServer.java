// Stand-in for the translation and speech service, which can't be had here: a small HTTP server on
// the JDK's own HttpServer. GET /translate?text=&src=&dst= answers the text translated word by word
// with stubs/glossary.txt, keeping spaces, punctuation and unknown words; GET /speak?lang=&text=
// answers the WAV that Debian's espeak-ng makes of the text. A request without them gets 400.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}]+");

    /**
     * Starts the server on the loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        // "fr" -> French to Arabic, "ar" -> Arabic to French
        Map<String, Map<String, String>> glossary = Map.of("fr", new HashMap<>(), "ar", new HashMap<>());
        for (String line : Files.readAllLines(Paths.get("stubs", "glossary.txt"))) {
            String[] pair = line.split("=");
            glossary.get("fr").putIfAbsent(pair[0], pair[1]);
            glossary.get("ar").putIfAbsent(pair[1], pair[0]);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> query = query(exchange);
            String text = query.get("text"), src = query.get("src");
            if (text == null || text.isEmpty() || !glossary.containsKey(src) || !glossary.containsKey(query.get("dst"))) {
                send(exchange, 400, "text, src and dst (fr or ar) are needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher word = WORD.matcher(text);
            StringBuilder out = new StringBuilder();
            while (word.find()) {
                String found = glossary.get(src).get(word.group().toLowerCase(Locale.ROOT));
                word.appendReplacement(out, Matcher.quoteReplacement(found != null ? found : word.group()));
            }
            word.appendTail(out);
            send(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/speak", exchange -> {
            Map<String, String> query = query(exchange);
            String text = query.get("text"), lang = query.get("lang");
            if (text == null || text.isEmpty() || !glossary.containsKey(lang)) {
                send(exchange, 400, "text and lang (fr or ar) are needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Process espeak = new ProcessBuilder("espeak-ng", "-v", lang, "--stdout", "--stdin").start();
            try (OutputStream in = espeak.getOutputStream()) {
                in.write(text.getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, 200, espeak.getInputStream().readAllBytes());
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
