/*
 * Sits in front of android-async-http's request sending under Robolectric. When easyhttp.host is
 * set, the request's absolute URI is passed through EasyHttp.resolve before the library's own
 * sendRequest runs. When it is unset, requests go out unchanged.
 */
package cn.cydavex.blackbirdinternational;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zhouyou.http.EasyHttp;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The same setting as EasyHttp's ("easyhttp.host") for the app's android-async-http calls, which name
 * absolute URLs: every request goes to the server stand-in when the setting is there.
 */
@Implements(AsyncHttpClient.class)
public class ShadowAsyncHttpClient {

    /**
     * The instance being shadowed, injected by Robolectric.
     */
    @RealObject
    private AsyncHttpClient real;

    /**
     * Robolectric routes the library's sendRequest here for each instance it shadows.
     */
    @Implementation
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                        String contentType, ResponseHandlerInterface handler, Context context) {
        // Only HttpRequestBase exposes setURI, so other HttpUriRequest kinds keep their URL.
        if (request instanceof HttpRequestBase && System.getProperty(EasyHttp.HOST_PROPERTY) != null) {
            ((HttpRequestBase) request).setURI(URI.create(EasyHttp.resolve(request.getURI().toString()).toString()));
        }
        // The @Direct reflector runs the original method body. Calling real.sendRequest instead
        // would come back into this shadow and recurse.
        return reflector(ClientReflector.class, real).sendRequest(client, httpContext, request, contentType, handler, context);
    }

    @ForType(AsyncHttpClient.class)
    interface ClientReflector {
        @Direct
        RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                  String contentType, ResponseHandlerInterface handler, Context context);
    }
}
