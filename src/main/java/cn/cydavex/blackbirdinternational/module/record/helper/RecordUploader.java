/*
 * Keeps an in-memory queue of local ride records that have no server id yet (database rows with
 * recordid = 0) and uploads them one at a time over HTTP, reporting each step to a single
 * listener. checkUploadRecord fills the queue from the database. startUploadingOneRecord sends one
 * chosen entry, while startAutoUploadingRecord starts a chain where each finished request calls
 * doUploadTask again until no waiting, valid entry is left. Before sending, isUploadRecordOK
 * checks storage, the file and the parsed contents, and marks failing entries as failed. The
 * shared isUploadingRecord flag lets only one request run at a time; a successful response writes
 * the server record id back into the Record row.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.segment.service.RecordSegmentTopNotify;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RecordUploader {

    private static final String TAG = "RecordUploader";
    /**
     * Cap on how many pending database rows one checkUploadRecord call adds to the queue; with 25
     * rows pending, only the first 10 returned by the query are queued.
     */
    private static final int MAX_UPLOAD_ONCE = 10;

    /**
     * afterUpload stores its resultCode (1 or -1) directly as the entry status, so SUCESS and
     * FAILED must keep the values 1 and -1.
     */
    public static final int UPLOAD_STATUS_SUCESS = 1;
    public static final int UPLOAD_STATUS_WAIT = 0;
    public static final int UPLOAD_STATUS_FAILED = -1;

    /**
     * Codes returned by isRecordParsingOK; 0 means the parsed record passed every check.
     */
    private static final int RECORD_ERROR_NULL = -1;
    private static final int RECORD_ERROR_NOT_START = -2; // 未开始
    private static final int RECORD_ERROR_CHECK_TAG_ERROR = -3; // 数据验证位错误
    private static final int RECORD_ERROR_SPEED_ABNORM = -4; // 异常速度数据

    // 异常速度判定阈值（平均速度与距离）
    private static final int RECORD_OVER_SPEED_1 = 50000;
    /**
     * Two threshold pairs in the record's own units: each pair fails a record only when both its
     * speed and its distance limits are exceeded.
     */
    private static final int RECORD_OVER_DISTANCE_1 = 10000;

    private static final int RECORD_OVER_SPEED_2 = 48000;
    private static final int RECORD_OVER_DISTANCE_2 = 30000;

    /**
     * Shared by public callers and the HTTP callbacks; CopyOnWriteArrayList iterators walk a
     * snapshot, so the loops below can remove entries while iterating without a
     * ConcurrentModificationException.
     */
    private List<UploadRecordRef> uploadList;
    /**
     * True from the start of validation until the response handler or a failure path clears it;
     * both start methods and doUploadTask check it, so only one request is in flight.
     */
    private boolean isUploadingRecord;
    private RecordUploadListener listener;
    private Context context;
    /**
     * While true, every finished upload calls doUploadTask for the next waiting entry; it is
     * cleared when no uploadable entry remains or the two-argument upload finds no network.
     */
    private boolean isAutoUploading = false;
    /**
     * Successful uploads since the last start call; passed to uploadingFinished.
     */
    private int uploadNumber = 0;

    private static RecordUploader instance;

    /**
     * Created on the first call; the context given on later calls is ignored.
     */
    public static RecordUploader getInstance(Context context) {
        if (instance == null) {
            instance = new RecordUploader(context);
        }
        return instance;
    }

    private RecordUploader(Context context) {
        // The application context is kept because the single instance outlives any one screen and
        // only uses the context for strings, network checks and preferences.
        this.context = context.getApplicationContext();
        isUploadingRecord = false;
        uploadList = new CopyOnWriteArrayList<UploadRecordRef>();
    }

    public boolean getIsUploadingRecord() {
        return isUploadingRecord;
    }

    public List<UploadRecordRef> getUploadRecordRef() {
        return uploadList;
    }

    public void setRecordUploadListener(RecordUploadListener l) {
        listener = l;
    }

    /**
     * Rebuilds the queue and returns how many entries it holds. The queue is cleared only when no
     * upload is running, so an entry that is being sent keeps its object and status across a
     * refresh.
     */
    public int checkUploadRecord() {
        if (!isUploadingRecord) {
            uploadList.clear();
        }
        // 首先检查是否有没上传的(只查询recordid=0的)
        List<Record> recordList = LitePal.where("recordid = 0").find(Record.class);

        // 不能一次加入太多记录
        int len;
        if (recordList.size() > MAX_UPLOAD_ONCE) {
            len = MAX_UPLOAD_ONCE;
        } else {
            len = recordList.size();
        }

        // 添加未上传的记录到上传列表
        for (int j =0; j < len; j++){
            Record record = recordList.get(j);
            // New entries start with status WAIT and a retry count of 0.
            UploadRecordRef item = new UploadRecordRef(record.getLocalRecordId(), record.getRecordFileName(), 0);
            if (!findUploadRecordInList(item)){
                uploadList.add(item);
            }
        }
        // 去除上传完成的记录
        for (UploadRecordRef item : uploadList) {
            if (item.getUploadingStatus() == UPLOAD_STATUS_SUCESS) {
                uploadList.remove(item);
            }
        }

        return uploadList.size();
    }

    /**
     * 上传一条记录
     *
     * @param recordId  本地记录id
     */
    public void startUploadingOneRecord(String recordId) {
        // 如果在上传过程中，则不能开始
        if (isUploadingRecord){
            return;
        }
        // The flag is set before validation. Each branch that does not reach a network call clears
        // it again and reports uploadingFinished with a count of 0.
        isUploadingRecord = true;
        uploadNumber = 0;

        // 获取记录文件名
        UploadRecordRef item = getUploadRecordRefFromList(recordId);

        Record record = LitePal
                .where("localrecordid = ?", recordId)
                .findFirst(Record.class);

        // 验证记录是否可以上传
        if (item == null || item.getUploadingStatus() == UPLOAD_STATUS_SUCESS) {
            isUploadingRecord = false;
            if (listener != null) {
                listener.uploadingFinished(uploadNumber);
            }
        } else {
            if (isUploadRecordOK(item)) {
                // 新数据
                if (record.getFittime() != null && record.getSn() != null && record.getDeviceType() != null) {
                    doUploadRecordNetwork(item.getLocalRecordId(), item.getRecordFileName(),
                            record.getDeviceType(), record.getSn(), record.getFittime());
                } else {
                    // 旧数据
                    doUploadRecordNetwork(item.getLocalRecordId(), item.getRecordFileName());
                }
            } else {
                isUploadingRecord = false;
                if (listener != null) {
                    listener.uploadingFinished(uploadNumber);
                }
            }
        }
    }

    /**
     * 上传未上传的所有记录
     */
    public void startAutoUploadingRecord() {
        // 网络没连接
        if (!NetUtil.isConnectInternet(context)) {
            // Returns without touching any flag or calling the listener, so callers get no
            // uploadingFinished when offline.
            return;
        }

        isAutoUploading = true;
        uploadNumber = 0;
        // The upload count is reset before the chain starts, so uploadingFinished at the end
        // reports only this run.
        doUploadTask();
    }

    /**
     * Sends the first entry that is waiting and passes validation. When none is left, it clears
     * both flags and reports the total, which ends the chain. Each afterUpload clears
     * isUploadingRecord before calling this, so a call made while a request is in flight does
     * nothing.
     */
    private void doUploadTask() {
        // 如果没在上传
        if (!isUploadingRecord) {
            isUploadingRecord = true;
            // 找出一个等待上传且可以上传的记录
            UploadRecordRef item = fetchRecordUpload();
            if (item != null) {
                Record record = LitePal
                        .where("localrecordid = ?",
                                item.getLocalRecordId())
                        .findFirst(Record.class);
                // The same three-field test as in startUploadingOneRecord chooses which upload
                // variant is used.
                if (record.getFittime() != null && record.getDeviceType() != null && record.getSn() != null){
                    doUploadRecordNetwork(item.getLocalRecordId(), item.getRecordFileName(),
                            record.getDeviceType(), record.getSn(), record.getFittime());
                } else {
                    // 上传文件
                    doUploadRecordNetwork(item.getLocalRecordId(), item.getRecordFileName());
                }
            } else {
                isUploadingRecord = false;
                isAutoUploading = false;
                if (listener != null) {
                    listener.uploadingFinished(uploadNumber);
                }
            }
        }
    }

    /**
     * 判断一个记录是否在上传列表
     */
    private boolean findUploadRecordInList(UploadRecordRef item) {
        for (UploadRecordRef cur : uploadList) {
            // The match is decided by UploadRecordRef.equals.
            if (item.equals(cur)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param recordId 本地记录id
     */
    public UploadRecordRef getUploadRecordRefFromList(String recordId) {
        for (UploadRecordRef cur : uploadList) {
            // Linear search by local id; returns the first match, or null when the id is not
            // queued.
            if (cur.getLocalRecordId().equals(recordId)) {
                return cur;
            }
        }
        return null;
    }

    private UploadRecordRef fetchRecordUpload() {
        // This search has side effects: every waiting entry it checks is validated, and each one
        // that fails is reported to the listener and marked FAILED before the search moves on.
        for (UploadRecordRef item : uploadList) {
            if (item.getUploadingStatus() == UPLOAD_STATUS_WAIT) {
                if (isUploadRecordOK(item)) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * 检查记录是否可以上传
     */
    public boolean isUploadRecordOK(UploadRecordRef upItemRef) {
        // 检查文件是否存在，文件大小是否为0
        // 检查文件是否正确（数据为0）
        if (upItemRef.getRecordFileName().contains(Environment.getExternalStorageDirectory().getPath())
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Files under the external storage path cannot be read while that storage is not
            // mounted, so the entry fails with code "-1" before any file access.
            String msg = context.getString(R.string.record_upload_can_not_access_sd);

            if (listener != null) {
                listener.uploadingFailed(upItemRef.getLocalRecordId(), "-1", msg);
            }
            setUploadRecordStatus(upItemRef.getLocalRecordId(), UPLOAD_STATUS_FAILED, msg);

            return false;
        }

        File file = new File(upItemRef.getRecordFileName());
        // A missing path, a directory or an empty file all fail with the same not-found message.
        if (!file.exists() || file.isDirectory() || file.length() == 0) {

            String msg = context.getString(R.string.record_upload_can_not_find_file);
            LogUtil.i(TAG, msg);

            if (listener != null) {
                listener.uploadingFailed(upItemRef.getLocalRecordId(), "-1", msg);
            }
            setUploadRecordStatus(upItemRef.getLocalRecordId(), UPLOAD_STATUS_FAILED, msg);
            return false;
        }

        // 检查记录数据是否有效正确
        int recordPass = isRecordParsingOK(upItemRef.getRecordFileName());
        // Any negative code fails the entry. Speed and check-tag errors get the data-error text;
        // not-started and null records keep the generic file-error text.
        if (recordPass < 0) {
            String msg = context.getString(R.string.record_upload_file_error);

            switch (recordPass) {
                case RecordUploader.RECORD_ERROR_SPEED_ABNORM:
                    msg = context.getString(R.string.record_upload_data_error);
                    break;
                case RecordUploader.RECORD_ERROR_CHECK_TAG_ERROR:
                    msg = context.getString(R.string.record_upload_data_error);
                    break;
                case RecordUploader.RECORD_ERROR_NOT_START:
                    break;
                case RecordUploader.RECORD_ERROR_NULL:
                    break;
            }
            LogUtil.i(TAG, msg);

            if (listener != null) {
                listener.uploadingFailed(upItemRef.getLocalRecordId(), "-1", msg);
            }
            setUploadRecordStatus(upItemRef.getLocalRecordId(), UPLOAD_STATUS_FAILED, msg);
            return false;
        }

        // A record that passes is reset to WAIT with an empty message, which clears an earlier
        // failure and lets it be picked up again.
        setUploadRecordStatus(upItemRef.getLocalRecordId(), UPLOAD_STATUS_WAIT, "");
        return true;

    }

    /**
     * 检查记录是否正确
     *
     * @param recordFile 记录文件名
     * @return 正确返回0，错误返回错误码
     */
    private int isRecordParsingOK(String recordFile) {

        // Parses the whole file from disk; this same parse is repeated later in the upload methods
        // to read the track.
        final Record record = SportRecord.readRecordFromFile(recordFile, true);
        if (record == null) {
            return RECORD_ERROR_NULL;
        }

        // 未开始
        if (record.getStartTime() == 0 || record.getEndTime() == 0) {
            // A record with no start time or no end time is treated as never started.
            return RECORD_ERROR_NOT_START;
        }

        // 数据验证位错误
        if (record.getCheckTag() > 0 && record.getCheckTag() !=
                record.getStartTime() + record.getDistance() + record.getScore()) {
            // A check tag of 0 or less skips this check. Otherwise it must equal startTime +
            // distance + score; for example, start 1000, distance 500 and score 20 need a tag of
            // 1520.
            return RECORD_ERROR_CHECK_TAG_ERROR;
        }

        // 异常速度数据 1
        if (record.getAvgSpeed() > RECORD_OVER_SPEED_1 && record.getDistance() > RECORD_OVER_DISTANCE_1) {
            // Example: average speed 49000 with distance 35000 passes this pair but fails the next
            // one; 49000 with distance 20000 passes both pairs.
            return RECORD_ERROR_SPEED_ABNORM;
        }

        // 异常速度数据 2
        if (record.getAvgSpeed() > RECORD_OVER_SPEED_2 && record.getDistance() > RECORD_OVER_DISTANCE_2) {
            return RECORD_ERROR_SPEED_ABNORM;
        }

        return 0;
    }

    /**
     * 设置上传任务的状态
     */
    public void setUploadRecordStatus(String recordId, int status, String statusMessage) {
        // Only the first entry with that id is changed; an id that is not queued is ignored.
        for (UploadRecordRef item : uploadList) {
            if (item.getLocalRecordId().equals(recordId)) {
                item.setUploadingStatusWithMessage(status, statusMessage);
                break;
            }
        }
    }

    /**
     * 去除上传列表中的任务
     */
    public void removeUploadRecord(String recordId) {
        // Removes the first entry with that id; an id that is not queued leaves the list
        // unchanged.
        synchronized (uploadList) {
            for (UploadRecordRef fileRef : uploadList) {
                if (fileRef.getLocalRecordId().equals(recordId)) {
                    uploadList.remove(fileRef);
                    break;
                }
            }
        }
    }

    /**
     * 上传文件
     *
     * @param localRecordId 记录id
     * @param fileName      文件名（全路径）
     */
    private void doUploadRecordNetwork(final String localRecordId, final String fileName) {

        // 检查网络是否正常，若异常则上传失败
        if (!NetUtil.isConnectInternet(context)) {

            // With no network, the flag is cleared, failure "-2" is reported, the auto-upload
            // chain stops, and uploadingFinished reports the count so far.
            isUploadingRecord = false;
            String msg = context.getString(R.string.app_network_error);
            if (listener != null) {
                listener.uploadingFailed(localRecordId, "-2", msg);
            }

            // 自动上传出错后，停止上传更多记录
            if (isAutoUploading) {
                isAutoUploading = false;
            }
            if (listener != null) {
                listener.uploadingFinished(uploadNumber);
            }

            return;
        }

        // 开始上传
        if (listener != null) {
            // Listener order for one request: uploadingBegin, then uploadingSuccess or
            // uploadingFailed, then uploadingFinished unless the auto chain continues.
            listener.uploadingBegin(localRecordId);
        }

        LogUtil.i(TAG, "uploading..." + localRecordId);

        // 打包文件上传
        File file = new File(fileName);
        AsyncHttpClient client = new AsyncHttpClient();
        // The request times out after 25 seconds.
        client.setTimeout(25 * 1000);
        RequestParams params = new RequestParams();

        try {
            String fileZip = fileName + ".zip";
            // Sends a zipped copy, written next to the original as name + ".zip", when zipping
            // succeeds, and the raw file otherwise; afterUpload deletes that zip path in every
            // outcome.
            if (FileUtil.zipOneFile(fileName, fileZip)) {
                File fileZipFile = new File(fileZip);
                params.put("RecordFile", fileZipFile);
            } else {
                params.put("RecordFile", file);
            }

        } catch (FileNotFoundException e) {

            String msg = context.getString(R.string.record_upload_can_not_find_file);
            LogUtil.i(TAG, msg);

            // If the file to send is gone, the entry is marked FAILED; during auto upload the
            // chain moves on to the next entry, otherwise the run ends.
            isUploadingRecord = false;
            if (listener != null) {
                listener.uploadingFailed(localRecordId, "-1", msg);
            }
            setUploadRecordStatus(localRecordId, UPLOAD_STATUS_FAILED, msg);

            if (isAutoUploading) {
                doUploadTask();
            } else {
                if (listener != null) {
                    listener.uploadingFinished(uploadNumber);
                }
            }

            return;
        }

        // 分段信息
        String matchSegmentIds = "";
        // The parsed track is matched against known segments. A non-empty result S is appended as
        // "&matchSegmentIds=" + S; an empty result adds nothing.
        Record record = SportRecord.readRecordFromFile(fileName, true);
        if (record != null && !StringUtil.isEmpty(record.getTrack())) {
            SegmentMatchService service = SegmentMatchService.getInstance(context);
            matchSegmentIds = service.checkSegmentMatch(record.getTrack());
            LogUtil.e(TAG, "matchedSegmentIds:" + matchSegmentIds);

            if (!StringUtil.isEmpty(matchSegmentIds)) {
                matchSegmentIds = "&matchSegmentIds=" + matchSegmentIds;
            } else {
                matchSegmentIds = "";
            }
        }

        // 上传到服务器
        client.post("https://client.cycling-records.example/bk_uploadRecord?ton="
                + LitePal.findFirst(User.class).getToken()
                + "&localRecordId=" + localRecordId + matchSegmentIds
                + "&timestamp=" + System.currentTimeMillis(), params, new JsonHttpResponseHandler() {

            // The URL carries the token of the first stored User, the local id, any segment
            // parameter and the current time in milliseconds. Both failure callbacks map transport
            // errors to result -1 and error "-2", with no result object.
            @Override
            public void onFailure(Throwable error, JSONObject obj) {
                super.onFailure(error, obj);
                afterUpload(-1, "-2", context.getString(R.string.record_upload_net_error), null);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                afterUpload(-1, "-2", context.getString(R.string.record_upload_net_error), null);
            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                super.onSuccess(responseJson);

                // The defaults assume success and each failure branch sets resultCode to -1. The
                // finally block always calls afterUpload, so the flag is cleared and the chain
                // goes on even when the response cannot be parsed.
                String errorCode = "-3";
                String msg = "";
                RecordUploadResult result = null;
                int resultCode = 1;
                try {
                    // getString throws JSONException when status or func is missing; that is
                    // reported as service error "-3".
                    String status = responseJson.getString("status");
                    String func = responseJson.getString("func");
                    if ("ok".equals(status)) {
                        // 判断是否是服务端传上来的消息
                        if ("uploadRecord".equals(func)) {
                            // 解析json中的信息
                            try {
                                // Any exception while parsing the result or writing recordid back,
                                // including a null result, turns into "-3". So resultCode 1 is
                                // only kept when result is non-null.
                                result = RecordUploadResult.parseFramJSON(responseJson);

                                // 设置上传成功的状态
                                ContentValues values = new ContentValues();
                                values.put("recordid", result.getRecordId());
                                LitePal.updateAll(Record.class, values, "localrecordid = ?", localRecordId);
                                // The count rises only after the database row has its server id.
                                uploadNumber++;


                                errorCode = "0";
                            } catch (Exception e) {
                                errorCode = "-3";
                                msg = context.getString(R.string.record_upload_service_error);
                                resultCode = -1;
                            }
                        } else {
                            // An ok status with a different func carries no result, so it is
                            // handled as a service error.
                            msg = context.getString(R.string.record_upload_service_error);
                            resultCode = -1;
                        }
                    } else {
                        // Every server error code is reported to the listener as "-5"; only the
                        // message tells an already-uploaded record (310003) apart from other
                        // errors.
                        errorCode = responseJson.getString("errorCode");

                        // 重复上传同一记录
                        if ("310003".equals(errorCode)) {
                            errorCode = "-5";
                            msg = context.getString(R.string.record_upload_has_file);
                        } else {
                            // 错误原因
                            errorCode = "-5";
                            msg = context.getString(R.string.record_upload_net_error);
                        }
                        resultCode = -1;
                    }
                } catch (JSONException e) {
                    // 服务器返回信息异常
                    errorCode = "-3";
                    msg = context.getString(R.string.record_upload_service_error);
                    resultCode = -1;
                } finally {
                    afterUpload(resultCode, errorCode, msg, result);
                }
            }

            // Runs once per request on every outcome. It deletes the zip, clears the flag, and
            // stores resultCode as the entry status (1 becomes SUCESS, -1 becomes FAILED) before
            // notifying the listener.
            private void afterUpload(int resultCode, final String errorCode, String msg, RecordUploadResult result) {
                FileUtil.deleteFileByPath(fileName + ".zip");
                isUploadingRecord = false;

                // 通知上传完成
                setUploadRecordStatus(localRecordId, resultCode, msg);
                if (listener != null) {
                    if (resultCode == 1) {
                        // result is non-null here because resultCode stays 1 only after a
                        // successful parse.
                        LogUtil.i(TAG, "upload ok!" + result.getRecordId());
                        // The segment notification request is only triggered when a listener is
                        // set.
                        listener.uploadingSuccess(localRecordId, result);

                        //触发服务器获取消息
                        RecordSegmentTopNotify
                                .getInstance(AppApplication.getContext())
                                .getRecordSegmentInfoForNotify(result.getRecordId());
                    } else {
                        LogUtil.e(TAG, msg);
                        listener.uploadingFailed(localRecordId, errorCode, msg);
                    }
                }

                // 继续上传任务
                if (isAutoUploading) {
                    doUploadTask();
                } else {
                    if (listener != null) {
                        listener.uploadingFinished(uploadNumber);
                    }
                }

                // Medal id and post-action URL are saved whenever the result carries them, whether
                // or not a listener is set.
                if (result != null && !StringUtil.isEmpty(result.getMedalId())) {
                    ShareUtil.saveOneMedalId(context, result.getMedalId());
                }

                if (result != null && !StringUtil.isEmpty(result.getPostActionUrl())) {
                    ShareUtil.savePostActionUrl(context, result.getPostActionUrl());
                }

            }
        });
    }

    /**
     * 上传文件
     *
     * @param localRecordId 记录id
     * @param fileName      文件名（全路径）
     */
    public void doUploadRecordNetwork(final String localRecordId, final String fileName, String deviceType, String snCode, String fitTime) {

        // Offline handling here reports a finished count of 0 and leaves isAutoUploading as it is.
        if (!NetUtil.isConnectInternet(context)) {
            isUploadingRecord = false;
            String msg = context.getString(R.string.app_network_error);
            if (listener != null) {
                listener.uploadingFailed(localRecordId, "-2", msg);
            }
            if (listener != null) {
                listener.uploadingFinished(0);
            }
            return;
        }

        // 开始上传
        if (listener != null) {
            listener.uploadingBegin(localRecordId);
        }

        LogUtil.i(TAG, "uploading..." + localRecordId);

        // 打包文件上传
        File file = new File(fileName);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(25 * 1000);
        RequestParams params = new RequestParams();

        try {
            String fileZip = fileName + ".zip";

            if (FileUtil.zipOneFile(fileName, fileZip)) {
                File fileZipFile = new File(fileZip);
                params.put("RecordFile", fileZipFile);
            } else {
                params.put("RecordFile", file);
            }

        } catch (FileNotFoundException e) {

            String msg = context.getString(R.string.record_upload_can_not_find_file);
            LogUtil.i(TAG, msg);

            // If the file is gone, this path clears the flag and reports the failure, then returns
            // without changing the entry status or calling uploadingFinished.
            isUploadingRecord = false;
            if (listener != null) {
                listener.uploadingFailed(localRecordId, "-1", msg);
            }
            return;
        }
        // 单独处理deviceType
        try {
            // Rebuilds deviceType by decoding its default-charset bytes as UTF-8; the result is
            // then put into the URL as is.
            deviceType = new String(deviceType.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 分段信息
        String matchSegmentIds = "";
        Record record = SportRecord.readRecordFromFile(fileName, true);
        if (record != null && !StringUtil.isEmpty(record.getTrack())) {
            SegmentMatchService service = SegmentMatchService.getInstance(context);
            matchSegmentIds = service.checkSegmentMatch(record.getTrack());
            LogUtil.e(TAG, "matchedSegmentIds:" + matchSegmentIds);

            if (!StringUtil.isEmpty(matchSegmentIds)) {
                matchSegmentIds = "&matchSegmentIds=" + matchSegmentIds;
            } else {
                matchSegmentIds = "";
            }
        }

        // 上传到服务器
        client.post("https://client.cycling-records.example/bk_uploadRecord?ton="
                + LitePal.findFirst(User.class).getToken()
                + "&localRecordId=" + localRecordId + matchSegmentIds
                + "&deviceType=" + deviceType + "&sn=" + snCode + "&fittime=" + fitTime, params, new JsonHttpResponseHandler() {

            // This request adds deviceType, sn and fittime to the URL instead of the timestamp;
            // the failure mapping matches the two-argument upload.
            @Override
            public void onFailure(Throwable error, JSONObject obj) {
                super.onFailure(error, obj);
                afterUpload(-1, "-2", context.getString(R.string.record_upload_net_error), null);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                afterUpload(-1, "-2", context.getString(R.string.record_upload_net_error), null);
            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                super.onSuccess(responseJson);

                // Builds the result the same way as the two-argument handler: only status "ok"
                // with func "uploadRecord" and a parsable result counts as success.
                String errorCode = "-3";
                String msg = "";
                RecordUploadResult result = null;
                int resultCode = 1;
                try {
                    String status = responseJson.getString("status");
                    String func = responseJson.getString("func");
                    if ("ok".equals(status)) {
                        // 判断是否是服务端传上来的消息
                        if ("uploadRecord".equals(func)) {
                            // 解析json中的信息
                            try {
                                result = RecordUploadResult.parseFramJSON(responseJson);

                                // 设置上传成功的状态
                                ContentValues values = new ContentValues();
                                values.put("recordid", result.getRecordId());
                                LitePal.updateAll(Record.class, values, "localrecordid = ?", localRecordId);
                                // Counted only after recordid has been written back for this local
                                // id.
                                uploadNumber++;


                                errorCode = "0";
                            } catch (Exception e) {
                                errorCode = "-3";
                                msg = context.getString(R.string.record_upload_service_error);
                                resultCode = -1;
                            }
                        } else {
                            msg = context.getString(R.string.record_upload_service_error);
                            resultCode = -1;
                        }
                    } else {
                        // Server errors become "-5" here too; only the message differs for 310003.
                        errorCode = responseJson.getString("errorCode");

                        // 重复上传同一记录
                        if ("310003".equals(errorCode)) {
                            errorCode = "-5";
                            msg = context.getString(R.string.record_upload_has_file);
                        } else {
                            // 错误原因
                            errorCode = "-5";
                            msg = context.getString(R.string.record_upload_net_error);
                        }
                        resultCode = -1;
                    }
                } catch (JSONException e) {
                    // 服务器返回信息异常
                    errorCode = "-3";
                    msg = context.getString(R.string.record_upload_service_error);
                    resultCode = -1;
                } finally {
                    afterUpload(resultCode, errorCode, msg, result);
                }
            }

            // Same cleanup and notification as the two-argument afterUpload, including the
            // auto-upload continuation; the success log line leaves out the record id.
            private void afterUpload(int resultCode, final String errorCode, String msg, RecordUploadResult result) {
                FileUtil.deleteFileByPath(fileName + ".zip");
                isUploadingRecord = false;

                // 通知上传完成
                setUploadRecordStatus(localRecordId, resultCode, msg);
                if (listener != null) {
                    if (resultCode == 1) {
                        LogUtil.i(TAG, "upload ok!");
                        listener.uploadingSuccess(localRecordId, result);

                        //触发服务器获取消息
                        RecordSegmentTopNotify
                                .getInstance(AppApplication.getContext())
                                .getRecordSegmentInfoForNotify(result.getRecordId());
                    } else {
                        LogUtil.e(TAG, msg);
                        listener.uploadingFailed(localRecordId, errorCode, msg);
                    }
                }

                // 继续上传任务
                if (isAutoUploading) {
                    doUploadTask();
                } else {
                    if (listener != null) {
                        listener.uploadingFinished(uploadNumber);
                    }
                }

                // Stored through ShareUtil on success, independently of the listener.
                if (result != null && !StringUtil.isEmpty(result.getMedalId())) {
                    ShareUtil.saveOneMedalId(context, result.getMedalId());
                }
                if (result != null && !StringUtil.isEmpty(result.getPostActionUrl())) {
                    ShareUtil.savePostActionUrl(context, result.getPostActionUrl());
                }
            }
        });
    }
}
