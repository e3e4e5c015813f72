/*
 * HTTP verbs a request class can declare through HttpConfig.httpMethodType.
 */
package com.renvanix.http.base.serializer.http;

public enum HttpMethodType {
    GET,
    POST,
    PUT,
    DELETE
}
