// Stand-in for an HTTP library that no registry serves: requests over HttpURLConnection.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
