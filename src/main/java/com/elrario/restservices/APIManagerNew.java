/*
 * Runs HTTP GET requests on a new background thread for each call and hands the response body,
 * read whole as UTF-8 text, to the caller's callback on the main thread. The single shared
 * instance owns the Handler bound to the main looper, so callbacks from every request are posted
 * to that same thread.
 */
package com.elrario.restservices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIManagerNew {
    static final String TAG = "APIManagerNew";
    private static final APIManagerNew instance = new APIManagerNew();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static APIManagerNew getInstance() {
        return instance;
    }

    /** Sends a GET off the main thread; the answer reaches the callback on the main thread. */
    public void requestGet(final String url, final ICallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = get(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRecieve(result);
                        }
                    });
                } catch (IOException e) {
                    // A failed request is only logged here; the callback is not called in that
                    // case.
                    Log.e(TAG, "GET " + url + " failed", e);
                }
            }
        }).start();
    }

    private String get(String url) throws IOException {
        // openConnection does not connect yet; getInputStream below sends the GET and throws
        // IOException on connection failure or an error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream; each pass copies just the n bytes read, which
            // may be fewer than 4096.
            for (int n; (n = input.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs after success and after IOException alike, releasing the connection.
            connection.disconnect();
        }
    }
}
