/*
 * Holds one queued upload: the local record id, the full path of the record file, a status code
 * with its message, and a retry count given at construction. RecordUploader reads and sets these
 * fields while it validates entries and handles responses.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

public class UploadRecordRef {

    /**
     * Must stay equal to RecordUploader.UPLOAD_STATUS_WAIT, because new entries start in this
     * state and the uploader looks for it.
     */
    private static final int UPLOAD_STATUS_WAIT = 0;

    private String localRecordId; // 本地记录id
    private String recordFileName;
    /**
     * Holds RecordUploader's codes: 1 uploaded, 0 waiting, -1 failed.
     */
    private int uploadingStatus; // 正在上传状态
    private String uploadingStatusMessage;
    private int retryTimes;

    public UploadRecordRef(String localRecordId, String recordFileName, int times) {
        super();
        this.localRecordId = localRecordId;
        this.recordFileName = recordFileName;
        this.retryTimes = times;
        this.uploadingStatus = UPLOAD_STATUS_WAIT;
        this.uploadingStatusMessage = "";
    }

    public String getLocalRecordId() {
        return localRecordId;
    }

    public void setLocalRecordId(String localRecordId) {
        this.localRecordId = localRecordId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public int getUploadingStatus() {
        return uploadingStatus;
    }

    public String getUploadingStatusMessage() {
        return uploadingStatusMessage;
    }

    /**
     * Status and message change together, so a message always belongs to the current status;
     * resets to waiting pass "".
     */
    public void setUploadingStatusWithMessage(int status, String message) {
        this.uploadingStatus = status;
        this.uploadingStatusMessage = message;
    }
}
