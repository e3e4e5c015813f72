/*
 * Content type value that RequestHttpSerializer passes to RequestBuilder.contentType.
 */
package com.renvanix.http.base.serializer.http;

public enum HttpType {
    DEFAULT,
    JSON;
}
