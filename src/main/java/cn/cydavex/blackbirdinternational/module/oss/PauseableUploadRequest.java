/*
 * Holds the fixed inputs of one multipart upload for PauseableUploadTask: bucket and object key
 * address the upload on OSS, the path names the file read part by part, and partSize is the byte
 * length of every part but the last.
 */
package cn.cydavex.blackbirdinternational.module.oss;

import com.alibaba.sdk.android.oss.model.OSSRequest;

/**
 * A local file to be uploaded to an object of a bucket in parts of partSize bytes.
 */
public class PauseableUploadRequest extends OSSRequest
{
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    /**
     * Used as a divisor for the part count, so it must be above zero.
     */
    private final int partSize;

    public PauseableUploadRequest(String bucketName, String objectKey, String uploadFilePath, int partSize)
    {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
        this.partSize = partSize;
    }

    public String getBucketName()
    {
        return bucketName;
    }

    public String getObjectKey()
    {
        return objectKey;
    }

    public String getUploadFilePath()
    {
        return uploadFilePath;
    }

    public int getPartSize()
    {
        return partSize;
    }
}
