/*
 * Runtime annotation on request classes that sets the HTTP method, the content type, the scheme,
 * and which credentials and path prefix RequestHttpSerializer adds. Its defaults match that
 * serializer's fallback config.
 */
package com.renvanix.http.base.serializer.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpConfig {

    boolean needUserId() default false;

    HttpMethodType httpMethodType() default HttpMethodType.GET;

    HttpType httpType() default HttpType.DEFAULT;

    boolean needApiPath() default true;

    boolean needApiKey() default true;

    boolean needToken() default false;

    boolean https() default true;

}
