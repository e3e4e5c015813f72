/*
 * Reports an HTTP failure whose body held error info: the message is built from status and reason,
 * and the type, message and detail come from ErrorInfo.
 */
package com.renvanix.http.error;

import com.renvanix.http.HttpTypes.ErrorType;
import com.renvanix.http.base.response.HttpResult.ErrorInfo;

public class ErrorResponseException extends ApiException {

    public final ErrorType errorType;
    public final String errorMessage;
    public final String errorDetail;

    public ErrorResponseException(int statusCode, String reasonPhrase, ErrorInfo errorInfo) {
        super(String.format("%s: %d. %s: %s", "HTTP RESULT", statusCode, "Error reason", reasonPhrase));
        // A code that matches no ErrorType constant gives UNKNOWN.
        this.errorType = ErrorType.of(errorInfo.code);
        // Note the crossover: errorMessage takes details and errorDetail takes description.
        this.errorMessage = errorInfo.details;
        this.errorDetail = errorInfo.description;
    }
}
