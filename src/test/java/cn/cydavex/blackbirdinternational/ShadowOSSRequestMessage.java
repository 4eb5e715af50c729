package cn.cydavex.blackbirdinternational;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alibaba.sdk.android.oss.internal.RequestMessage;
import com.zhouyou.http.EasyHttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The same setting as EasyHttp's ("easyhttp.host") for the OSS SDK's object requests: the URL it builds
 * for the app's endpoint ("https://HOST/key", the form it uses for a custom domain) goes to the server
 * stand-in when the setting is there.
 */
@Implements(RequestMessage.class)
public class ShadowOSSRequestMessage {

    @RealObject
    private RequestMessage real;

    @Implementation
    protected String buildCanonicalURL() throws Exception {
        // The SDK builds its own URL first, through @Direct to avoid recursion.
        String url = reflector(MessageReflector.class, real).buildCanonicalURL();
        // Without the property, the SDK's URL is returned as built.
        return System.getProperty(EasyHttp.HOST_PROPERTY) == null ? url : EasyHttp.resolve(url).toString();
    }

    @ForType(RequestMessage.class)
    interface MessageReflector {
        @Direct
        String buildCanonicalURL();
    }
}
