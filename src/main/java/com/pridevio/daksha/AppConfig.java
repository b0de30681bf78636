/*
 * Returns the server base URL, read from string resources through the held context on every call.
 */
package com.pridevio.daksha;

import android.content.Context;

public class AppConfig {
    private final Context context;

    public AppConfig(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        return context.getString(R.string.base_url);
    }
}
