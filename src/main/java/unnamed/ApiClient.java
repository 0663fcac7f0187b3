/*
 * Sends one JSON request per call over a new HttpsURLConnection and parses the reply. request
 * answers a JSONObject and requestArray answers a GET's JSONArray. Both go through send, which
 * sets timeouts and headers, writes any body, rejects non-2xx statuses with HttpException and
 * returns the trimmed body text. An empty reply becomes an empty object or array rather than a
 * parse error.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over HTTPS to the MDM and EDR servers, with the agent secret as a bearer token.
 */
public final class ApiClient {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public JSONObject request(String method, String url, JSONObject body, String secret) throws IOException, JSONException {
        String text = send(method, url, body, secret);
        // Because send trims, a body of only whitespace also counts as empty here.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public JSONArray requestArray(String url, String secret) throws IOException, JSONException {
        String text = send("GET", url, null, secret);
        return text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    /** Answers the response body; a status outside 2xx throws HttpException. */
    private String send(String method, String url, JSONObject body, String secret) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // 15 s to connect and 30 s per read; either timeout surfaces as an IOException.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.setRequestProperty("Accept", "application/json");
            // A null secret sends the request without an Authorization header.
            if (secret != null) {
                connection.setRequestProperty("Authorization", "Bearer " + secret);
            }
            if (body != null) {
                // Output is switched on only when there is a body, so a GET without a body stays a
                // plain request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // This call performs the exchange; the body of a failed status is never read.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new HttpException(status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } finally {
            // Runs on success and on failure alike, so each call releases its connection.
            connection.disconnect();
        }
    }
}
