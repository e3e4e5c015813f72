package com.renvanix.http;

/**
 * Holder for an HTTP kind enum that currently has no constants.
 */
public class HttpTypes {
    public enum Kind {
        ;
    }
}
