/*
 * doInBackground writes params as UTF-8 JSON to url by POST and reads the whole reply.
 * onPostExecute then hands it to the listener on the main thread. Any exception becomes "",
 * including the one getInputStream throws for an HTTP error status.
 */
package com.pridevio.daksha.network;

import android.content.Context;
import android.os.AsyncTask;

import com.pridevio.daksha.listeners.ResponseListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs a JSON body off the main thread; the listener gets the reply body, or "" when the request fails. */
public class JsonPostTask extends AsyncTask<Void, Void, String> {
    private final JSONObject params;
    private final String url;
    private final ResponseListener listener;

    public JsonPostTask(Context context, JSONObject params, String url, ResponseListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // getOutputStream refuses to send a body unless doOutput is set first.
            connection.setDoOutput(true);
            // Closing the stream completes the request body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Copies in 4096-byte chunks until read returns -1, so replies of any length are
                // kept whole.
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread, so the listener may touch views; it must not be null.
        listener.onResponse(response);
    }
}
