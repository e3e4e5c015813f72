package com.renvanix.http;

/**
 * Holder for an HTTP kind enum that currently has no constants, and for the error types of an
 * error body.
 */
public class HttpTypes {
    public enum Kind {
        ;
    }

    public enum ErrorType {
        UNKNOWN;

        /**
         * The type named by an error body's code; a code that names none gives UNKNOWN.
         */
        public static ErrorType of(String code) {
            for (ErrorType type : values()) {
                if (type.name().equals(code)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
