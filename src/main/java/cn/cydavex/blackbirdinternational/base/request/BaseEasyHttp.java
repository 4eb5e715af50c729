/*
 * Wraps an EasyHttp GET request that is configured through the nested Builder and run by one of
 * two execute methods. Both add each RequestParameter as a query param and append it to a cache
 * key that starts with the base URL plus url, then choose FIRSTCACHE or FIRSTREMOTE from
 * cachePolicy. execute() returns a Disposable and reports through either the supplied callback or
 * a default one that forwards the body to the handler; execute(Class) instead returns an
 * Observable of the given type and sets the cache key only when isNeedCache is true.
 */
package cn.cydavex.blackbirdinternational.base.request;

import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BaseEasyHttp {

    private static String TAG = "BaseEasyHttp";
    private String url;
    private List<RequestParameter> parameter;
    private SimpleCallBack simpleCallBack;
    private boolean cachePolicy;
    private boolean isNeedCache;
    private Handler handler;
    /**
     * Cache-key buffer, created empty in the constructor and appended to by whichever execute
     * method runs.
     */
    private StringBuilder cacheUrl;

    public BaseEasyHttp(Builder builder) {
        this.url = builder.url;
        this.parameter = builder.parameter;
        this.simpleCallBack = builder.simpleCallBack;
        this.cachePolicy = builder.cachePolicy;
        this.isNeedCache = builder.isNeedCache;
        this.handler = builder.handler;
        cacheUrl = new StringBuilder();
    }


    public Disposable execute() {
        GetRequest getRequest = EasyHttp.get(url);
        cacheUrl.append(EasyHttp.getBaseUrl() + url);
        // Each parameter name and value goes into the key with separators, e.g. base+url+"&a=1&b=2".
        for (RequestParameter requestParameter : parameter) {
            cacheUrl.append('&').append(requestParameter.getName()).append('=').append(requestParameter.getValue());
            getRequest.params(requestParameter.getName(), requestParameter.getValue());
        }
        // FIRSTCACHE reads the cache first and goes to the network only when nothing is cached;
        // FIRSTREMOTE asks the network first and falls back to the cache on failure. The key is
        // set in both branches.
        if (cachePolicy) {
            getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(cacheUrl.toString());
        } else {
            getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(cacheUrl.toString());
        }
        // A callback given to the builder replaces the handler-based default entirely, so
        // setHandler has no effect in that case.
        return getRequest.execute(null == simpleCallBack ? getSimpleCallBack() : simpleCallBack);
    }

    /**
     * Success and failure both send what = 200 to the handler: a success carries the response
     * string in obj, while a failure sends an empty message whose obj is null, so obj is the only
     * way to tell them apart. Nothing is sent when no handler was set.
     */
    private SimpleCallBack getSimpleCallBack() {
        return new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, "HttpGet  request  onSuccess result :" + s);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = s;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.e(TAG, "HttpGet  request   onFail :" + e.getMessage());
                if (handler != null) {
                    handler.sendEmptyMessage(200);
                }
            }

        };
    }


    public Observable execute(Class clazz) {
        GetRequest getRequest = EasyHttp.get(url);
        cacheUrl.append(EasyHttp.getBaseUrl() + url);
        for (RequestParameter requestParameter : parameter) {
            cacheUrl.append('&').append(requestParameter.getName()).append('=').append(requestParameter.getValue());
            getRequest.params(requestParameter.getName(), requestParameter.getValue());
        }
        // Unlike execute(), the key is applied only when requested; otherwise no cache key is set
        // here.
        if (isNeedCache) {
            getRequest.cacheKey(cacheUrl.toString());
        }
        if (cachePolicy) {
            getRequest.cacheMode(CacheMode.FIRSTCACHE);
        } else {
            getRequest.cacheMode(CacheMode.FIRSTREMOTE);
        }
        return getRequest.execute(clazz);
    }

    /**
     * Both cache flags start false, so a request is network-first by default; parameter has no
     * default and must be set, possibly to an empty list, because both execute methods iterate it.
     */
    public static final class Builder {
        private String url;
        private List<RequestParameter> parameter;
        private SimpleCallBack simpleCallBack;
        private boolean cachePolicy = false;
        private boolean isNeedCache = false;
        private Handler handler;

        public Builder() {
        }

        public Builder parameter(List<RequestParameter> val) {
            parameter = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder cachePolicy(boolean val) {
            cachePolicy = val;
            return this;
        }

        public Builder isNeedCache(boolean val) {
            isNeedCache = val;
            return this;
        }

        public Builder callback(SimpleCallBack val) {
            simpleCallBack = val;
            return this;
        }

        public Builder setHandler(Handler val) {
            handler = val;
            return this;
        }

        public BaseEasyHttp build() {
            return new BaseEasyHttp(this);
        }
    }
}
