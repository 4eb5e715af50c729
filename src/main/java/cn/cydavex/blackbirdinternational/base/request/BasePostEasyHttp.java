/*
 * Sends a POST through EasyHttp using settings gathered by the nested Builder, with the same
 * structure as the GET wrapper. Each RequestParameter is added as a POST param and also written
 * into a cache key made of the base URL, url and name=value pairs, and cachePolicy picks
 * FIRSTCACHE or FIRSTREMOTE. execute() returns a Disposable and reports through the supplied
 * callback or, failing that, a default one that posts the body to the handler. execute(Class)
 * returns an Observable of the requested type and uses the key only when isNeedCache is set.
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
import com.zhouyou.http.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BasePostEasyHttp {

    private static String TAG = "BasePostEasyHttp";
    private String url;
    private List<RequestParameter> parameter;
    private SimpleCallBack simpleCallBack;
    private boolean cachePolicy;
    private boolean isNeedCache;
    private Handler handler;
    /**
     * Cache key buffer: for example, base + "user/save" with parameters a=1 and b=2 becomes base +
     * "user/save&a=1&b=2", with no "?" between path and parameters.
     */
    private StringBuilder cacheUrl;

    public BasePostEasyHttp(Builder builder) {
        this.url = builder.url;
        this.parameter = builder.parameter;
        this.simpleCallBack = builder.simpleCallBack;
        this.cachePolicy = builder.cachePolicy;
        this.isNeedCache = builder.isNeedCache;
        this.handler = builder.handler;
        cacheUrl = new StringBuilder();
    }


    public Disposable execute() {
        PostRequest getRequest = EasyHttp.post(url);
        cacheUrl.append(EasyHttp.getBaseUrl() + url);
        // The parameters are sent as POST params; the key joins each name and value with separators.
        for (RequestParameter requestParameter : parameter) {
            cacheUrl.append('&').append(requestParameter.getName()).append('=').append(requestParameter.getValue());
            getRequest.params(requestParameter.getName(), requestParameter.getValue());
        }
        // The cache key is applied in both branches and only the mode differs: cached copy first,
        // or network first with the cache as fallback.
        if (cachePolicy) {
            getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(cacheUrl.toString());
        } else {
            getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(cacheUrl.toString());
        }
        // The handler-based default runs only when no callback was given to the builder.
        return getRequest.execute(null == simpleCallBack ? getSimpleCallBack() : simpleCallBack);
    }

    /**
     * Default callback that turns the outcome into a message with what = 200: obj holds the
     * response on success and is null on failure, which is how the handler has to distinguish
     * them. With no handler it only logs.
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
        PostRequest getRequest = EasyHttp.post(url);
        cacheUrl.append(EasyHttp.getBaseUrl() + url);
        for (RequestParameter requestParameter : parameter) {
            cacheUrl.append('&').append(requestParameter.getName()).append('=').append(requestParameter.getValue());
            getRequest.params(requestParameter.getName(), requestParameter.getValue());
        }
        // The key is optional here, unlike in execute(), where it is always set.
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
     * Builder defaults leave both cache flags off, giving a network-first request with no explicit
     * key in execute(Class); url and parameter must be set, as parameter is iterated without a
     * null check.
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

        public BasePostEasyHttp.Builder parameter(List<RequestParameter> val) {
            parameter = val;
            return this;
        }

        public BasePostEasyHttp.Builder url(String val) {
            url = val;
            return this;
        }

        public BasePostEasyHttp.Builder cachePolicy(boolean val) {
            cachePolicy = val;
            return this;
        }

        public BasePostEasyHttp.Builder isNeedCache(boolean val) {
            isNeedCache = val;
            return this;
        }

        public BasePostEasyHttp.Builder callback(SimpleCallBack val) {
            simpleCallBack = val;
            return this;
        }

        public BasePostEasyHttp.Builder setHandler(Handler val) {
            handler = val;
            return this;
        }

        public BasePostEasyHttp build() {
            return new BasePostEasyHttp(this);
        }
    }
}
