package cn.cydavex.blackbirdinternational.module.record.bean;

/**
 * A row of the list of records not uploaded yet: the uploader's status of the record and the record
 * read from its file (null when the file cannot be read).
 */
public class UnUploadRecordInfo {

    private String localRecordId;
    /**
     * 1 uploaded, 0 not uploaded, -1 failed (see uploadMessage).
     */
    private int uploadStatus;
    /**
     * The reason for the failure when uploadStatus is -1.
     */
    private String uploadMessage;
    /**
     * Null when the record's file could not be read; the row still carries the id and the upload
     * status.
     */
    private Record record;

    public String getLocalRecordId() {
        return localRecordId;
    }

    public void setLocalRecordId(String localRecordId) {
        this.localRecordId = localRecordId;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(String uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }
}
