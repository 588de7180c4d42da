// Stand-in for an HTTP library that no registry serves: requests over HttpURLConnection.
package com.lidroid.xutils.http.client;

/**
 * Only GET exists here, unlike xUtils, which also offers POST and others.
 */
public class HttpRequest {
    public enum HttpMethod { GET }
}
