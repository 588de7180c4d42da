// Stand-in for an HTTP library that no registry serves: the handle of one request.
package com.lidroid.xutils.http;

/**
 * Empty here; xUtils's HttpHandler can cancel its request.
 */
public class HttpHandler<T> {
}
