/*
 * Starts a new request builder for a URL; nothing is sent until execute.
 */
package com.lorradex.net;

import com.lorradex.http.HttpRequestBuilder;

public final class HttpClient {

    private HttpClient() {
    }

    public static HttpRequestBuilder newRequest(String url) {
        return new HttpRequestBuilder(url);
    }
}
