/*
 * Stands in for the EasyHttp library (com.zhouyou.http), written from the app's calls: what GET
 * and POST requests share (parameters, headers, cache key and mode, and the two ways to execute).
 */
package com.zhouyou.http.request;

import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    private final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private String cacheKey;
    private CacheMode cacheMode;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return self();
    }

    /** The key this request's response is cached under; without one nothing is cached. */
    public R cacheKey(String key) {
        cacheKey = key;
        return self();
    }

    public R cacheMode(CacheMode mode) {
        cacheMode = mode;
        return self();
    }

    /** The OkHttp request for the full URL (base joined, host setting applied). */
    protected abstract Request.Builder newRequest(HttpUrl url);

    /**
     * Runs the request off the main thread and calls back on the main thread. A callback typed
     * CacheResult&lt;...&gt; gets the body with whether it came from the cache; otherwise the body.
     */
    @SuppressWarnings("unchecked")
    public <T> Disposable execute(CallBack<T> callBack) {
        boolean wrap = wantsCacheResult(callBack);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(callBack::onStart);
        }
        return load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callBack.onSuccess((T) (wrap ? result : result.data)),
                        e -> callBack.onError(ApiException.of(e)),
                        callBack::onCompleted);
    }

    /** The body as clazz (the app asks for String), loaded off the main thread, observed on it. */
    public <T> Observable<T> execute(Class<T> clazz) {
        return load()
                .map(result -> clazz.cast(result.data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<CacheResult<String>> load() {
        return Observable.fromCallable(this::loadNow);
    }

    /**
     * FIRSTCACHE: a cached body under the key is the answer, else the network. FIRSTREMOTE: the
     * network, else (on failure) the cached body. A network answer is stored under the key.
     */
    private CacheResult<String> loadNow() throws Exception {
        boolean caching = cacheKey != null && cacheMode != null;
        if (caching && cacheMode == CacheMode.FIRSTCACHE) {
            String cached = EasyHttp.readCache(cacheKey);
            if (cached != null) {
                return new CacheResult<>(true, cached);
            }
        }
        try {
            String body = EasyHttp.fetch(newRequest(EasyHttp.resolve(url)).headers(headers.build()).build());
            if (caching) {
                EasyHttp.writeCache(cacheKey, body);
            }
            return new CacheResult<>(false, body);
        } catch (Exception e) {
            if (caching && cacheMode == CacheMode.FIRSTREMOTE) {
                String cached = EasyHttp.readCache(cacheKey);
                if (cached != null) {
                    return new CacheResult<>(true, cached);
                }
            }
            throw e;
        }
    }

    /** Whether the callback's type argument is CacheResult. */
    private static boolean wantsCacheResult(CallBack<?> callBack) {
        for (Class<?> c = callBack.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType
                    && CallBack.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
                return raw == CacheResult.class;
            }
        }
        return false;
    }
}
