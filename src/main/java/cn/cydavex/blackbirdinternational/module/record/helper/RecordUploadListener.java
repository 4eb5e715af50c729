/*
 * Receives upload progress for each local file path: a start, then a success with its result or a
 * failure with status and message, plus a final success count.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;

/**
 * 记录上传监听器
 */
public interface RecordUploadListener {

    void uploadingBegin(String localPath);

    void uploadingSuccess(String localPath, RecordUploadResult record);

    void uploadingFailed(String localPath, String status, String message);

    void uploadingFinished(int successCount);
}
