package com.renvanix.http.base;

/** Response to an API call; stateless */
public abstract class ApiResult {
}
