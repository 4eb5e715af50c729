package cn.cydavex.blackbirdinternational;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.zhouyou.http.EasyHttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The same setting as EasyHttp's ("easyhttp.host") for the OSS SDK's request of temporary
 * credentials, which names an absolute auth URL: it goes to the server stand-in when the setting is there.
 */
@Implements(OSSAuthCredentialsProvider.class)
public class ShadowOSSAuthCredentialsProvider {

    @RealObject
    private OSSAuthCredentialsProvider real;

    @Implementation
    protected OSSFederationToken getFederationToken() throws ClientException {
        ProviderReflector provider = reflector(ProviderReflector.class, real);
        if (System.getProperty(EasyHttp.HOST_PROPERTY) != null) {
            // The field is changed on the provider itself, so the new URL stays for its later
            // calls.
            provider.setAuthServerUrl(EasyHttp.resolve(provider.getAuthServerUrl()).toString());
        }
        // @Direct runs the SDK's own method, not this shadow.
        return provider.getFederationToken();
    }

    @ForType(OSSAuthCredentialsProvider.class)
    interface ProviderReflector {
        /**
         * Reads and writes the private field by name. A rename in the SDK breaks both accessors.
         */
        @Accessor("mAuthServerUrl")
        String getAuthServerUrl();

        @Accessor("mAuthServerUrl")
        void setAuthServerUrl(String url);

        @Direct
        OSSFederationToken getFederationToken();
    }
}
