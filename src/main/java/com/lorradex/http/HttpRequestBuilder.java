/*
 * Chained setters collect the URL, parameters, method, body and timeout. execute then opens one
 * HttpURLConnection, sends a query, form or body, and reads the answer through read into an
 * HttpResponse. Every exception inside execute becomes a response with code 0, so callers check
 * the response rather than catch.
 */
package com.lorradex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One blocking HTTP request over HttpURLConnection. Methods: 0 GET (parameters in the query),
 * 1 POST (parameters as a form), 2 POST with a raw body.
 */
public class HttpRequestBuilder {

    public static final int GET = 0;
    public static final int POST_FORM = 1;
    public static final int POST_BODY = 2;

    private final String url;
    /**
     * Insertion order is kept, so parameters are encoded in the order added; adding a key again
     * replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private int method = GET;
    private String contentType;
    private byte[] body;
    private int timeoutMs = 10_000;

    public HttpRequestBuilder(String url) {
        this.url = url;
    }

    public HttpRequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public HttpRequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpRequestBuilder setBody(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
        return this;
    }

    public HttpRequestBuilder setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /**
     * URL-encodes each pair as UTF-8 and joins the pairs with '&'; e.g. a="x y", b="1&2" gives
     * a=x+y&b=1%262. A null key or value makes URLEncoder throw, which execute turns into code 0.
     */
    private String encodedParams() throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.append(out.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return out.toString();
    }

    /** Sends the request and waits for the answer; a failure gives code 0 with its reason. */
    public HttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            String query = method == GET && !params.isEmpty() ? (url.contains("?") ? "&" : "?") + encodedParams() : "";
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // POST_BODY sends the body as set and POST_FORM the encoded parameters; any other
            // method has no payload and goes as a plain GET.
            byte[] payload = method == POST_BODY ? body
                    : method == POST_FORM ? encodedParams().getBytes(StandardCharsets.UTF_8) : null;
            if (payload != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", method == POST_BODY && contentType != null
                        ? contentType : "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload);
                }
            }
            int code = connection.getResponseCode();
            // For codes 400 and above the input stream throws, so the error stream is read
            // instead; a null stream reads as empty text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            return new HttpResponse(code, text, code >= 400 ? text : null);
        } catch (Exception e) {
            // Any failure, such as a URL that is not http(s) or a negative timeout, is answered.
            return new HttpResponse(0, null, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, ending the loop; the text is decoded as
            // UTF-8 whatever charset the server names.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
