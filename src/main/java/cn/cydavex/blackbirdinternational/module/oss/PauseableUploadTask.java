/*
 * MultiPartUploadManager runs a task once on its executor, and resume queues it again; a lock on
 * the task guards running and done so that at most one upload() runs per task. The upload id and
 * the ETag list live in the task across runs, so a later run goes on from part partETags.size() +
 * 1 under the same upload id instead of starting anew. A pause returns between parts without any
 * callback; a failure reports through onFailure and keeps the state, so resume retries the failed
 * part.
 */
package cn.cydavex.blackbirdinternational.module.oss;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * One multipart upload: it starts the upload on OSS, sends the file's parts one after another
 * (reporting the bytes sent after each), and completes the upload with the parts' ETags. It can
 * be paused between parts and resumed where it stopped. The completion callback gets the result,
 * or the first error (the upload then stops).
 */
public class PauseableUploadTask implements Runnable
{
    private static final String TAG = "PauseableUploadTask";

    private final OSS oss;
    private final PauseableUploadRequest request;
    private final OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback;
    private final OSSProgressCallback<PauseableUploadRequest> progressCallback;
    private final Executor executor;

    /**
     * Filled in part order; its size is the number of parts done, which picks the next part, and
     * the whole list completes the upload.
     */
    private final List<PartETag> partETags = new ArrayList<>();
    /**
     * Null until the first run starts the upload; kept so that runs after a pause or a failure
     * send their parts under the same id.
     */
    private String uploadId;
    /**
     * Volatile because pause writes it from another thread without taking the lock, while the loop
     * reads it before each part.
     */
    private volatile boolean paused = false;
    /**
     * Guarded by this task's lock; true only while a run is inside upload.
     */
    private boolean running = false;
    /** Set once the upload is complete; nothing is sent again after that. */
    private boolean done = false;

    public PauseableUploadTask(OSS oss, PauseableUploadRequest request,
                               OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> completedCallback,
                               OSSProgressCallback<PauseableUploadRequest> progressCallback,
                               Executor executor)
    {
        this.oss = oss;
        this.request = request;
        this.completedCallback = completedCallback;
        this.progressCallback = progressCallback;
        this.executor = executor;
    }

    /** Stops the upload after the part being sent. */
    public void pause()
    {
        paused = true;
    }

    /** Goes on with a paused (or failed) upload from its next part. */
    public synchronized void resume()
    {
        // Once the upload is complete, resuming does nothing.
        if (done)
        {
            return;
        }
        paused = false;
        // If a run is still going, clearing paused lets its loop carry on; otherwise a new run is
        // queued.
        if (!running)
        {
            executor.execute(this);
        }
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            // A run queued while another is active, or after completion, returns at once, so two
            // runs never send parts of one upload together.
            if (running || done)
            {
                return;
            }
            running = true;
        }
        try
        {
            upload();
        } catch (ClientException e)
        {
            // Client errors, including the unreadable-file case, fill the first exception argument
            // and service errors the second; the other one is null.
            completedCallback.onFailure(request, e, null);
        } catch (ServiceException e)
        {
            completedCallback.onFailure(request, null, e);
        } finally
        {
            synchronized (this)
            {
                // Cleared in finally, so after a pause, an error or an unchecked exception resume
                // can start a new run.
                running = false;
            }
        }
    }

    private void upload() throws ClientException, ServiceException
    {
        File file = new File(request.getUploadFilePath());
        long fileLength = file.length();
        int partSize = request.getPartSize();
        // Rounds up: a 250000-byte file with 100000-byte parts gives (250000 + 99999) / 100000 = 3
        // parts. An empty file gives 0 parts, so the loop is skipped.
        int partCount = (int) ((fileLength + partSize - 1) / partSize);
        // Only the first run starts the upload on OSS.
        if (uploadId == null)
        {
            InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(
                    request.getBucketName(), request.getObjectKey());
            uploadId = oss.initMultipartUpload(init).getUploadId();
            LogUtil.d(TAG, "upload id " + uploadId + ", " + partCount + " parts");
        }
        try (RandomAccessFile input = new RandomAccessFile(file, "r"))
        {
            // part numbers start at 1; the parts already sent are in partETags
            for (int part = partETags.size() + 1; part <= partCount; part++)
            {
                if (paused)
                {
                    LogUtil.d(TAG, "paused before part " + part);
                    return;
                }
                // The long cast keeps (part - 1) * partSize from overflowing int for files over 2
                // GiB.
                long offset = (long) (part - 1) * partSize;
                // The last part is shorter: for part 3 of the file above, the offset is 200000 and
                // the length is min(100000, 50000) = 50000 bytes.
                byte[] content = new byte[(int) Math.min(partSize, fileLength - offset)];
                input.seek(offset);
                input.readFully(content);
                UploadPartRequest uploadPart = new UploadPartRequest(
                        request.getBucketName(), request.getObjectKey(), uploadId, part);
                uploadPart.setPartContent(content);
                UploadPartResult partResult = oss.uploadPart(uploadPart);
                // The ETag is added only after the part was accepted, so a failed part is not
                // counted and the next run sends it again.
                partETags.add(new PartETag(part, partResult.getETag()));
                if (progressCallback != null)
                {
                    // Reports the bytes up to the end of this part; after part 3 above that is
                    // 200000 + 50000 = 250000 of 250000.
                    progressCallback.onProgress(request, offset + content.length, fileLength);
                }
            }
        } catch (IOException e)
        {
            // The read error is wrapped so that run reports it through the client-exception
            // branch.
            throw new ClientException("cannot read " + file, e);
        }
        CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(
                request.getBucketName(), request.getObjectKey(), uploadId, partETags);
        CompleteMultipartUploadResult result = oss.completeMultipartUpload(complete);
        synchronized (this)
        {
            // Set under the lock before the success callback, so a resume or a queued run from
            // then on does nothing.
            done = true;
        }
        completedCallback.onSuccess(request, new PauseableUploadResult(result));
    }
}
