/*
 * Binds sync-record rows for a list of DeviceThreeHistoryActivity items, showing either final ride
 * figures or a three-step progress indicator. convert picks the layout branch from the item's sync
 * status. It then always rewrites the upload-status text from the upload status, falling back to a
 * failure message drawn from the sync status or to an empty string. convertPayloads handles
 * partial refreshes by redrawing only the progress text and bar. The nested status classes hold
 * the integer codes that the item's getters are compared against.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.three.adapter;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeHistoryActivity;
import cn.cydavex.blackbirdinternational.util.PublicUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DeviceThreeSyncRecordListAdapter extends BaseMultiItemQuickAdapter<DeviceThreeHistoryActivity, BaseViewHolder> {


    public DeviceThreeSyncRecordListAdapter(List<DeviceThreeHistoryActivity> data) {
        super(data);
        // Both item types map to the same layout, so the row type does not change how a record is
        // drawn.
        addItemType(0, R.layout.device_three_item_sync_record);
        addItemType(1, R.layout.device_three_item_sync_record);
        // Colors are resolved once from the application context and reused for every row's step
        // labels.
        colorBlue = AppApplication.getContext().getResources().getColor(R.color.record_blue);
        colorGrey = AppApplication.getContext().getResources().getColor(R.color.sync_record_grey);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceThreeHistoryActivity item) {
        holder.setText(R.id.item_sync_record_datetime, item.getDisplayTime());
        if (item.getStatus() == SyncRecordStatus.COMPLETED) {
            // For finished records the step-progress block is hidden; with this library,
            // setGone(id, false) sets the view to GONE.
            holder.setGone(R.id.item_sync_record_step_layout, false);
            holder.setText(R.id.itm_sync_record_score, String.valueOf(item.getScore()));
            // Distance and average speed are divided by 1000 and rounded by doubleRound to two
            // places; for example, a distance of 12345 becomes 12.345 before rounding.
            holder.setText(R.id.itm_sync_record_distance, String.valueOf(PublicUtils.doubleRound(item.getDistance() / 1000.0, 2)));
            holder.setText(R.id.itm_sync_record_duration, String.valueOf(PublicUtils.secondToString2(item.getDuration())));
            holder.setText(R.id.itm_sync_record_avgSpeed, String.valueOf(PublicUtils.doubleRound(item.getAvgSpeed() / 1000.0, 2)));
        } else {
            // Unfinished records swap the other way: the step layout is shown and the step_other
            // view is hidden, until a failure case shows it again.
            holder.setGone(R.id.item_sync_record_step_other, false);
            holder.setVisible(R.id.item_sync_record_step_layout, true);
            // Shows the total number of records in the adapter, not this row's position.
            holder.setText(R.id.item_sync_record_current_count, String.valueOf(getData().size()));
            switch (item.getStatus()) {
                case SyncRecordStatus.RECEIVING:
                    showReceiving(holder, item);
                    break;
                case SyncRecordStatus.PARSING:
                    showParsing(holder, item);
                    break;
                case SyncRecordStatus.CREATING:
                    showCreating(holder, item);
                    break;
                // Failure statuses write their message into the upload-status text view, and the
                // upload-status chain below rewrites that same view afterwards.
                case SyncRecordStatus.SHORT_RECORD:
                    String invalidRecord = mContext.getString(R.string.sync_invalid_record);
                    showFailCase(holder, invalidRecord);
                    break;
                case SyncRecordStatus.TIMEOUT:
                    String timeout = mContext.getString(R.string.sync_receive_timeout);
                    showFailCase(holder, timeout);
                    break;
                case SyncRecordStatus.ERROR_FILE:
                    String record = mContext.getString(R.string.sync_file_corruption);
                    showFailCase(holder, record);
                    break;
                default:
                    break;
            }
            // Metrics are unknown until the record completes, so placeholders fill all four
            // fields.
            holder.setText(R.id.itm_sync_record_score, "---");
            holder.setText(R.id.itm_sync_record_distance, "---");
            holder.setText(R.id.itm_sync_record_duration, "---");
            holder.setText(R.id.itm_sync_record_avgSpeed, "---");

        }
        // Upload status takes precedence over sync status for this text: a record with status
        // TIMEOUT but upload status FAILED shows the upload-fail message. Codes with no branch,
        // such as NOT_READY or FILE_NOT_FIND, fall through to the sync-status checks and then to
        // an empty string.
        if (item.getUploadStatus() == SyncRecordUploadStatus.UPLOADING) {
            holder.setText(R.id.item_sync_record_upload_status_textivew, mContext.getString(R.string.moment_circle_uploading));
        } else if (item.getUploadStatus() == SyncRecordUploadStatus.SUCCESS) {
            holder.setText(R.id.item_sync_record_upload_status_textivew, mContext.getString(R.string.app_upload_success));
        } else if (item.getUploadStatus() == SyncRecordUploadStatus.FAILED) {
            holder.setText(R.id.item_sync_record_upload_status_textivew, mContext.getString(R.string.app_upload_fail));
        }else if (item.getUploadStatus() == SyncRecordUploadStatus.ADD_UN_UPLOAD_LIST) {
            holder.setText(R.id.item_sync_record_upload_status_textivew, mContext.getString(R.string.sync_add_non_uploaded_records));
        }else if (item.getUploadStatus() == SyncRecordUploadStatus.SPEED_OUT) {
            holder.setText(R.id.item_sync_record_upload_status_textivew, mContext.getString(R.string.sync_data_exception));
        }else if (item.getStatus() == SyncRecordStatus.TIMEOUT) {
            holder.setText(R.id.item_sync_record_upload_status_textivew,  mContext.getString(R.string.sync_receive_timeout));
        }else if (item.getStatus() == SyncRecordStatus.ERROR_FILE) {
            holder.setText(R.id.item_sync_record_upload_status_textivew,  mContext.getString(R.string.sync_file_corruption));
        }else if (item.getStatus() == SyncRecordStatus.SHORT_RECORD) {
            holder.setText(R.id.item_sync_record_upload_status_textivew,  mContext.getString(R.string.sync_invalid_record));
        }else {
            holder.setText(R.id.item_sync_record_upload_status_textivew, "");
        }
    }

    /**
     * Shows the step_other view, hides the step layout and puts the failure message into the
     * upload-status text.
     */
    private void showFailCase(BaseViewHolder holder, String record) {
        holder.setVisible(R.id.item_sync_record_step_other, true);
        holder.setGone(R.id.item_sync_record_step_layout, false);
        holder.setText(R.id.item_sync_record_upload_status_textivew, record);
    }

    /**
     * Final step: all three step labels are blue and the progress comes from the item.
     */
    private void showCreating(BaseViewHolder holder, DeviceThreeHistoryActivity item) {
        holder.setTextColor(R.id.item_sync_record_step1, colorBlue);
        holder.setTextColor(R.id.item_sync_record_step2, colorBlue);
        holder.setTextColor(R.id.item_sync_record_step3, colorBlue);
        updateProgress(holder, item.getProgress());
    }

    /**
     * The label is the number followed by the sync_progress string, e.g. 45 gives "45" plus that
     * string; the bar receives the same value.
     */
    private void updateProgress(BaseViewHolder holder, int progress) {
        holder.setText(R.id.item_sync_record_progress_textview, progress + mContext.getString(R.string.sync_progress));
        holder.setProgress(R.id.item_sync_record_progressbar, progress);
    }

    /**
     * Second step: steps 1 and 2 are blue and step 3 is grey. The item's own progress is reset to
     * 0 here, so the model changes during binding and the bar restarts from zero.
     */
    private void showParsing(BaseViewHolder holder, DeviceThreeHistoryActivity item) {
        holder.setTextColor(R.id.item_sync_record_step1, colorBlue);
        holder.setTextColor(R.id.item_sync_record_step2, colorBlue);
        holder.setTextColor(R.id.item_sync_record_step3, colorGrey);
        item.setProgress(0);
        updateProgress(holder, 0);

    }

    /**
     * First step: only step 1 is blue, and the progress shown is the item's current value.
     */
    private void showReceiving(BaseViewHolder holder, DeviceThreeHistoryActivity item) {
        holder.setTextColor(R.id.item_sync_record_step1, colorBlue);
        holder.setTextColor(R.id.item_sync_record_step2, colorGrey);
        holder.setTextColor(R.id.item_sync_record_step3, colorGrey);
        updateProgress(holder, item.getProgress());
    }

    @Override
    protected void convertPayloads(BaseViewHolder holder, DeviceThreeHistoryActivity item, List<Object> payloads) {
        holder.setText(R.id.item_sync_record_progress_textview, item.getProgress() + mContext.getString(R.string.sync_progress));
        holder.setProgress(R.id.item_sync_record_progressbar, item.getProgress());
    }

    /**
     * Sync lifecycle codes compared against getStatus(); INIT matches no case in convert's switch,
     * so such rows show the step layout with no step color or progress set by this adapter.
     */
    public static class SyncRecordStatus {
        public static final int INIT = 0;
        public static final int RECEIVING = 1;
        public static final int PARSING = 2;
        public static final int CREATING = 3;
        public static final int COMPLETED = 4;
        public static final int TIMEOUT = 5;
        public static final int ERROR_FILE = 6;
        public static final int SHORT_RECORD = 7;
    }

    /**
     * Upload codes compared against getUploadStatus(); NOT_READY and FILE_NOT_FIND have no text of
     * their own in convert.
     */
    public static class SyncRecordUploadStatus {

        public static final int NOT_READY = -1;
        public static final int UPLOADING = 100;
        public static final int SUCCESS = 101;
        public static final int FAILED = 102;
        public static final int FILE_NOT_FIND = 103;
        public static final int ADD_UN_UPLOAD_LIST = 104;// 已添加至未同步列表
        public static final int SPEED_OUT = 105;// 数据超过阈值
    }

    /**
     * Blue marks steps that have been reached, and grey marks those still pending.
     */
    private int colorBlue;
    private int colorGrey;
}
