/*
 * One static helper strips the per-user query parameters from a URL, and returns null for null.
 */
package com.imageloader.core.url;

/**
 * Turns a media URL into its cache key: the URL without the per-user api_key and user_id
 * parameters, so the key, and the file named after its hash, stays the same across users and
 * logins (the bundled images are found under it too).
 */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    public static String encode(String url) {
        // Example: a.jpg?api_key=K&size=2 loses ?api_key=K and becomes a.jpg&size=2. The second
        // step then turns that first & into ?, giving a.jpg?size=2.
        return url == null ? null : url.replaceAll("[?&](api_key|user_id)=[^&]*", "").replaceFirst("^([^?]*)&", "$1?");
    }
}
