/*
 * Stand-in for the OkGo HTTP library, written for this project on top of OkHttp 3.
 * The result handed to a callback: the converted body on success, the exception on failure.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private T body;
    private Throwable exception;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.body = body;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    /** The converted body; null when the call failed. */
    public T body() {
        return body;
    }

    /** The failure; null when the call succeeded. */
    public Throwable getException() {
        return exception;
    }
}
