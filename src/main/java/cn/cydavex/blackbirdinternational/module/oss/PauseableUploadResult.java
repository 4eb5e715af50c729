/*
 * Builds a result for a finished multipart upload by copying seven fields from the library's
 * result: bucket, key, ETag, location, request id, response headers and status code. This lets the
 * completion callback be typed with PauseableUploadRequest and PauseableUploadResult. Only those
 * seven fields are copied.
 */
package cn.cydavex.blackbirdinternational.module.oss;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

public class PauseableUploadResult extends CompleteMultipartUploadResult
{
    public PauseableUploadResult(CompleteMultipartUploadResult result)
    {
        this.setBucketName(result.getBucketName());
        this.setObjectKey(result.getObjectKey());
        this.setETag(result.getETag());
        this.setLocation(result.getLocation());
        this.setRequestId(result.getRequestId());
        this.setResponseHeader(result.getResponseHeader());
        this.setStatusCode(result.getStatusCode());
    }
}
