package cn.cydavex.blackbirdinternational.module.oss;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts multipart uploads of local files into one bucket, in parts of partSize bytes, each on a
 * background thread of its own.
 */
public class MultiPartUploadManager
{
    private final OSS oss;
    private final String bucket;
    private final int partSize;
    /**
     * In a cached pool each task takes an idle thread or a new one, so uploads run side by side;
     * resumed tasks run on this same pool.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public MultiPartUploadManager(OSS oss, String bucket, int partSize)
    {
        this.oss = oss;
        this.bucket = bucket;
        this.partSize = partSize;
    }

    /** Starts uploading localFile to object; the returned task can pause and resume it. */
    public PauseableUploadTask asyncUpload(String object, String localFile,
                                           OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
                                           OSSProgressCallback<PauseableUploadRequest> progressCallback)
    {
        PauseableUploadRequest request = new PauseableUploadRequest(bucket, object, localFile, partSize);
        PauseableUploadTask task = new PauseableUploadTask(oss, request, completedCallback, progressCallback, executor);
        // The task is returned as soon as it is queued, before any part is sent, so pause() can be
        // called on it at once.
        executor.execute(task);
        return task;
    }
}
