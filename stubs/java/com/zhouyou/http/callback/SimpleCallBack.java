/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: a CallBack
 * that needs only onSuccess and onError.
 */
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
