/*
 * Sends HTTP requests through HttpClient and reports the result to an ITTHttpCallback on the
 * calling thread once execute returns. sendWithParams sends each parameter's string form using the
 * given method, and sendBytes posts a raw body with a content type and a timeout.
 */
package com.lorradex.request;

import android.text.TextUtils;

import com.lorradex.http.HttpRequestBuilder;
import com.lorradex.http.HttpResponse;
import com.lorradex.meta.SourceTag;
import com.lorradex.net.HttpClient;

import java.util.Map;

@SourceTag(ids = {0, 1, 745, 18})
public class RequestSender {

    // 按指定方法发起带参数的请求
    public static void sendWithParams(int httpMethod, String url, Map<String, Object> params, ITTHttpCallback callback) {
        HttpRequestBuilder builder = HttpClient.newRequest(url).setMethod(httpMethod);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue().toString());
            }
        }
        dispatchResponse(builder.execute(), callback);
    }

    // 发起二进制 body 请求
    public static void sendBytes(String url, byte[] payload, String contentType, int timeoutMs, ITTHttpCallback callback) {
        // A null payload fails through the callback before any request is built.
        if (payload == null) {
            if (callback != null) {
                callback.onError(new Exception("request data is null"));
            }
            return;
        }
        HttpRequestBuilder builder = HttpClient.newRequest(url).setMethod(HttpRequestBuilder.POST_BODY);
        builder.setTimeout(timeoutMs);
        builder.setBody(contentType, payload);
        dispatchResponse(builder.execute(), callback);
    }

    private static void dispatchResponse(HttpResponse response, ITTHttpCallback callback) {
        if (response != null && response.isSuccess()) {
            if (callback != null) callback.onResponse(response.getBody());
        } else {
            // The error text is the response's message if it is non-empty, otherwise its status
            // code, or empty when there is no response: e.g. code 404 with no message gives an
            // Exception whose message is "404".
            String errMsg = response != null ? response.getErrorMessage() : null;
            boolean hasError = !TextUtils.isEmpty(errMsg);
            if (callback != null) {
                String detail = hasError ? errMsg : (response != null ? String.valueOf(response.getCode()) : "");
                callback.onError(new Exception(detail));
            }
        }
    }
}
