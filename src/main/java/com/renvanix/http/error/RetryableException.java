/*
 * WrappedException subtype with no members beyond its default constructor.
 */
package com.renvanix.http.error;

public class RetryableException extends WrappedException {

}
