package cn.cydavex.blackbirdinternational.module.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

/**
 * Makes the OSS client the app uploads images with. Its temporary credentials come from the app
 * server's auth address (which carries the user's ticket); the client asks it again whenever they
 * run out.
 */
public class OssUtil
{
    /** The object storage service the image buckets live on. */
    public static final String ENDPOINT = "https://oss.storage.example";

    public static OSS getOss(Context context, String authUrl)
    {
        OSSCredentialProvider credentialProvider = new OSSAuthCredentialsProvider(authUrl);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 s for connecting and 15 s for each socket read.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        // At most 5 requests at a time on this client; a failed request is tried up to 3 times (2
        // retries).
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        return new OSSClient(context, ENDPOINT, credentialProvider, conf);
    }
}
