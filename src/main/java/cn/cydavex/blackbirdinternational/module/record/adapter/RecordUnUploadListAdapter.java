/*
 * Binds records that are waiting for upload into list rows. Each row gets a start-time label built
 * from the local record id and a localized upload status. When a Record is attached, the row also
 * shows that record's score, distance, duration and average speed. The activity passed in supplies
 * every localized string, so the adapter needs that activity from construction onward.
 */
package cn.cydavex.blackbirdinternational.module.record.adapter;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.record.activity.UnUploadRecordListActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.UnUploadRecordInfo;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RecordUnUploadListAdapter extends BaseQuickAdapter<UnUploadRecordInfo, BaseViewHolder> {

    private UnUploadRecordListActivity activity;

    public RecordUnUploadListAdapter(int layoutResId, List<UnUploadRecordInfo> data, UnUploadRecordListActivity activity) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnUploadRecordInfo item) {
        String startTimeStr = activity.getString(R.string.record_un_upload_time) + convertLocalRecordIdToTimeFormat(item.getLocalRecordId());
        String uploadStatusStr = "";
        // Status 1 shows the uploaded text and 0 the not-uploaded text. Status -1 shows the error
        // text followed by the stored upload message. Any other value leaves the status text
        // empty.
        switch (item.getUploadStatus()) {
            case 1:
                uploadStatusStr = activity.getString(R.string.record_un_upload_has_upload);
                break;
            case 0:
                uploadStatusStr = activity.getString(R.string.record_un_upload_no_upload);
                break;
            case -1:
                uploadStatusStr = activity.getString(R.string.record_un_upload_has_error) + item.getUploadMessage();
                break;
        }
        helper.setText(R.id.tv_record_start, startTimeStr);
        helper.setText(R.id.tv_record_status, uploadStatusStr);
        Record record = item.getRecord();
        // Without an attached Record, this bind writes none of the four stat views.
        if (null != record) {
            helper.setText(R.id.tv_record_score, String.valueOf(record.getScore()));
            // Distance and average speed are divided by 1000.0 and rounded to two decimals. For
            // example, a distance of 12345 becomes 12.345 before rounding.
            helper.setText(R.id.tv_record_distance, String.valueOf(PublicUtils.doubleRound(record.getDistance() / 1000.0, 2)));
            helper.setText(R.id.tv_record_time, PublicUtils.secondToString2(record.getDuration()));
            helper.setText(R.id.tv_record_speed, String.valueOf(PublicUtils.doubleRound(record.getAvgSpeed() / 1000.0, 2)));
        }
    }

    /**
     * 20161031121645
     * TO
     * 2016-10-31 12:16:45
     *
     * @param localRecordId 本地记录id
     */
    private String convertLocalRecordIdToTimeFormat(String localRecordId) {
        // An id that is null or not exactly 14 characters gives an empty string, so the label
        // shows only its prefix. The characters themselves are not checked; the id is only cut at
        // offsets 4, 6, 8, 10 and 12, with separators inserted between the pieces.
        if (localRecordId == null || localRecordId.length() != 14) return "";
        return localRecordId.substring(0, 4)
                + '-' + localRecordId.substring(4, 6)
                + '-' + localRecordId.substring(6, 8)
                + ' ' + localRecordId.substring(8, 10)
                + ':' + localRecordId.substring(10, 12)
                + ':' + localRecordId.substring(12, 14);
    }
}
