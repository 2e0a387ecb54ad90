/*
 * Receives either an HTTP response body or the exception that took its place.
 */
package com.lorradex.request;

public interface ITTHttpCallback {

    void onResponse(String body);

    void onError(Exception e);
}
