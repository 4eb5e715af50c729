/*
 * Wraps an OSS client and one bucket for image downloads, single-request uploads and multipart
 * uploads, always targeting an object key in that bucket. Single uploads go straight to the
 * client. They carry server-callback parameters only when setCallbackAddress was called
 * beforehand. Multipart uploads are delegated to a MultiPartUploadManager that uses 256 KiB parts
 * and is created in the constructor or on first use. When input is rejected, the method logs a
 * warning and returns without invoking any callback.
 */
package cn.cydavex.blackbirdinternational.module.oss;

import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;

public class OssService
{
    private OSS oss;
    /**
     * Fixed at construction and used by every request this class builds.
     */
    private String bucket;

    // multi-part upload
    private static final int PART_SIZE = 256 * 1024;
    /**
     * Null until the constructor is given multiPartUpload true or the first multipart upload is
     * requested. PART_SIZE is 256 × 1024 = 262,144 bytes.
     */
    private MultiPartUploadManager multiPartUploadManager;

    // callback address
    private String callbackAddress;

    /**
     * multiPartUpload only decides whether the manager is created now. asyncMultiPartUpload
     * creates one later anyway, so passing false does not disable multipart uploads.
     */
    public OssService(OSS client, String bucket, boolean multiPartUpload)
    {
        oss = client;
        this.bucket = bucket;
        if (multiPartUpload)
        {
            multiPartUploadManager = new MultiPartUploadManager(client, bucket, PART_SIZE);
        }
    }

    // 设置回调地址，如果只要客户端回調，则不需要设置
    public void setCallbackAddress(String callbackAddress)
    {
        // Read each time asyncPutImage builds a request, so a new address applies only to uploads
        // started afterwards.
        this.callbackAddress = callbackAddress;
    }

    // 异步获取文件
    public void asyncGetImage(String object, OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback)
    {
        // For a null or empty key the method returns early, and completedCallback is never called.
        if (object == null || "".equals(object))
        {
            LogUtil.w("AsyncGetImage", "ObjectNull");
            return;
        }
        LogUtil.d("GetImage", "Start");
        GetObjectRequest get = new GetObjectRequest(bucket, object);

        // 异步拉取文件结果
        oss.asyncGetObject(get, completedCallback);
    }

    // 异步上传
    public void asyncPutImage(String object, String localFile, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback,
                              OSSProgressCallback<PutObjectRequest> progressCallback)
    {
        if ("".equals(object))
        {
            LogUtil.w("AsyncPutImage", "ObjectNull");
            return;
        }
        // The existence check and the upload request both use the path returned here rather than
        // localFile, so the returned file is the one sent.
        String file = FileUtil.convertHeic2Jpg(localFile);
        if (!new File(file).exists())
        {
            LogUtil.w("AsyncPutImage", "FileNotExist");
            LogUtil.w("LocalFile", file);
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, object, file);

        // In callbackBody, ${object} is an OSS system variable that the server replaces with the
        // uploaded object key before posting to callbackUrl.
        if (callbackAddress != null)
        {
            // 设置回调参数，参考服务端回调文档设置参数
            put.setCallbackParam(new HashMap<String, String>()
            {
                // Needed because the double-brace initializer creates an anonymous HashMap
                // subclass, which is Serializable.
                private static final long serialVersionUID = 9083314206923423935L;

                {
                    put("callbackUrl", callbackAddress);
                    put("callbackBody", "filename=${object}");
                }
            });
        }
        // With no progress callback, the request is sent without progress reporting.
        if (progressCallback != null)
        {
            put.setProgressCallback(progressCallback);
        }
        // 异步上传
        oss.asyncPutObject(put, completedCallback);
    }

    /**
     * Returns the task the caller uses to control the upload. It returns null for an empty key or
     * a missing local file, so callers must check for null. Unlike asyncPutImage, localFile is
     * checked and uploaded exactly as given, with no HEIC conversion.
     */
    public PauseableUploadTask asyncMultiPartUpload(String object, String localFile,
                                                    OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
                                                    OSSProgressCallback<PauseableUploadRequest> progressCallback)
    {
        if ("".equals(object))
        {
            LogUtil.w("AsyncMultiPartUpload", "ObjectNull");
            return null;
        }
        if (!new File(localFile).exists())
        {
            LogUtil.w("AsyncMultiPartUpload", "FileNotExist");
            LogUtil.w("LocalFile", localFile);
            return null;
        }
        LogUtil.d("MultiPartUpload", localFile);
        // Lazy creation lets multipart uploads work even when the constructor was told not to set
        // them up.
        if (multiPartUploadManager == null)
        {
            multiPartUploadManager = new MultiPartUploadManager(oss, bucket, PART_SIZE);
        }
        return multiPartUploadManager.asyncUpload(object, localFile, completedCallback, progressCallback);
    }
}
