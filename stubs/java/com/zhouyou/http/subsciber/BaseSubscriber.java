/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: an Observer
 * of a request's Observable that reports failures as ApiException.
 */
package com.zhouyou.http.subsciber;

import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public final void onError(Throwable e) {
        onError(ApiException.of(e));
    }

    public abstract void onError(ApiException e);

    @Override
    public void onComplete() {
    }
}
