/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: why a
 * request failed (no network, a timeout, or a reply outside 2xx), as its message.
 */
package com.zhouyou.http.exception;

/**
 * There is no error code here, unlike the library's ApiException, which carries one (getCode).
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    public static ApiException of(Throwable e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(e);
    }
}
