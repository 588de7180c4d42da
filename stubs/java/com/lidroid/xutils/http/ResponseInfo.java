// Stand-in for an HTTP library that no registry serves: requests over HttpURLConnection.
package com.lidroid.xutils.http;

/**
 * Holds only the result here; xUtils's ResponseInfo also carries the status code.
 */
public class ResponseInfo<T> {
    public final T result;
    public ResponseInfo(T result) {
        this.result = result;
    }
}
