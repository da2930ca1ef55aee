package translation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The network call to the translation service. Its base URL is the system property
 * "translation.url", http://localhost:8080 by default.
 */
public class TextTranslator {

    /**
     * Returns text translated from src to dst ("fr" or "ar"), or "" when the service can't be
     * reached or answers an error.
     */
    public static String translate(String text, String src, String dst) {
        // An empty body from request gives "".
        return new String(request("translate", "text", text, "src", src, "dst", dst), StandardCharsets.UTF_8);
    }

    /**
     * GETs path of the service with the given name and value pairs as its query. Returns the
     * answer's body, or no bytes on any failure.
     */
    static byte[] request(String path, String... params) {
        // Read at each call, so a property set after class loading, as the tests set it, still
        // applies.
        StringBuilder url = new StringBuilder(System.getProperty("translation.url", "http://localhost:8080"));
        url.append('/').append(path);

        // params alternate name and value, and only values are encoded. An odd count throws at
        // params[i + 1], before the try.
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();

            // getInputStream throws on an error status
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // Covers unreachable hosts and error statuses alike, so callers can't tell them from
            // an empty answer.
            return new byte[0];
        }
    }
}
