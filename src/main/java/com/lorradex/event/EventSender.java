package com.lorradex.event;

import com.lorradex.http.HttpRequestBuilder;
import com.lorradex.http.HttpResponse;
import com.lorradex.monitor.ErrorReporter;
import com.lorradex.net.HttpClient;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts each event as JSON to the upload URL; without one, events are dropped.
 */
public final class EventSender {

    private static final EventSender INSTANCE = new EventSender();

    /** Where events go; set by the host. */
    public static volatile String uploadUrl;

    public static EventSender getInstance() {
        return INSTANCE;
    }

    /** Blocking; call off the main thread. */
    public void send(JSONObject event) {
        String url = uploadUrl;
        if (url == null) {
            return;
        }
        HttpResponse response = HttpClient.newRequest(url).setMethod(HttpRequestBuilder.POST_BODY)
                .setBody("application/json", event.toString().getBytes(StandardCharsets.UTF_8)).execute();
        if (!response.isSuccess()) {
            ErrorReporter.report("event_upload", response.getCode() + " " + response.getErrorMessage(), null);
        }
    }
}
