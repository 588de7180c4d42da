// Stand-in for an HTTP library that no registry serves: requests over HttpURLConnection.
// One request running on a background thread; cancel() drops its callback.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
