package com.renvanix.http.error;

/** Invalid JSON retruned from server */
public final class JsonParseException extends ResponseParseException {
}
