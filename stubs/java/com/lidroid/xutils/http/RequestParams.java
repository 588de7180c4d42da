// Stand-in for an HTTP library that no registry serves: a request's parameters (the app passes none).
package com.lidroid.xutils.http;

/**
 * Empty here; xUtils's RequestParams holds query, body and header parameters.
 */
public class RequestParams {
}
