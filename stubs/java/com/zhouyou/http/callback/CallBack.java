/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: what a
 * request reports, on the main thread. T is String (the response body) or CacheResult<String>.
 */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {

    public abstract void onStart();

    /** After onSuccess; not after onError. */
    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
