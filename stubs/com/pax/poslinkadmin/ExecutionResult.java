/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the outcome of one command: successful when the terminal answered (its answer in response()), else the link's error in message().
 */
package com.pax.poslinkadmin;

import com.pax.posmodel.BaseResponse;

public class ExecutionResult<T extends BaseResponse> {
    private final T response;
    private final String message;

    private ExecutionResult(T response, String message) {
        this.response = response;
        this.message = message;
    }

    public static <T extends BaseResponse> ExecutionResult<T> answered(T response) {
        return new ExecutionResult<>(response, "OK");
    }

    public static <T extends BaseResponse> ExecutionResult<T> failed(String message) {
        return new ExecutionResult<>(null, message);
    }

    public boolean isSuccessful() { return response != null; }
    public T response() { return response; }
    public String message() { return message; }
}
