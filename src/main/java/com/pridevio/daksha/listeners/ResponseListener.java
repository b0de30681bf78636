/*
 * Callback receiving one request's reply body as a plain string.
 */
package com.pridevio.daksha.listeners;

public interface ResponseListener {
    void onResponse(String response);
}
