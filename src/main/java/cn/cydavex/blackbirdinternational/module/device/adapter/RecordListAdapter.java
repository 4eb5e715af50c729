/*
 * Binds a list of recorded items into rows. Each row shows a running number, a start time, a size
 * in kilobytes and an upload control that depends on the item's status. convert chooses, for each
 * status code, whether the row shows the action button with its label and coloured background or a
 * status text, and it gives the final row a borderless background. updateListStatus changes the
 * stored item in place and asks for one row to be rebound, so progress updates from elsewhere come
 * back through convert.
 */
package cn.cydavex.blackbirdinternational.module.device.adapter;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.bean.RecordItem;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class RecordListAdapter extends BaseMultiItemQuickAdapter<RecordItem, BaseViewHolder> {


    public RecordListAdapter(List<RecordItem> data) {
        super(data);
        // Only view type 0 is mapped to a layout, so every item is expected to report that type to
        // the multi-item base.
        addItemType(0, R.layout.device_three_item_record_upload);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordItem item) {
        Context context = helper.itemView.getContext();

        // Taps on the button and on the whole row content go to the adapter's child-click
        // listener, where the caller tells them apart by view id.
        helper.addOnClickListener(R.id.item_record_sync_btn);
        helper.addOnClickListener(R.id.item_record_line_content);
        // The number comes from the row's position rather than the item, so the first row reads 1.
        helper.setText(R.id.item_record_order_number, String.valueOf(helper.getLayoutPosition() + 1));
        helper.setText(R.id.item_record_date_time_text_view, item.getStartTimeDisplay());
        // Locale.US keeps a dot as the decimal separator. A size of 1536 gives 1536 / 1024.0 =
        // 1.5, shown as "1.50 Kb".
        helper.setText(R.id.item_record_size_text_view, String.format(Locale.US, "%.2f Kb", (item.getSize() / 1024.0d)));

        // Codes 0, 4, 5, 6 and 7 show the button, each with its own label and background. Codes 1,
        // 2, 3 and 11 hide the button and show a status text instead, and 1 and 2 put the progress
        // percent in front of that text. Any other code changes neither view, so both stay as the
        // recycled row last set them.
        if (item.getStatus() == 0) {
            helper.setText(R.id.item_record_sync_btn, R.string.app_upload);
            helper.setBackgroundRes(R.id.item_record_sync_btn, R.drawable.ripple_main_start_btn);

            helper.setVisible(R.id.item_record_sync_btn, true);
            helper.setGone(R.id.item_record_status_text_view, false);
        } else if (item.getStatus() == 1) {
            helper.setGone(R.id.item_record_sync_btn, false);
            helper.setVisible(R.id.item_record_status_text_view, true);
            helper.setText(R.id.item_record_status_text_view, item.getProgress() + "%" + context.getString(R.string.record_upload_has_receive));
        } else if (item.getStatus() == 11) {
            helper.setGone(R.id.item_record_sync_btn, false);
            helper.setVisible(R.id.item_record_status_text_view, true);
            helper.setText(R.id.item_record_status_text_view, R.string.record_upload_has_receive);
        } else if (item.getStatus() == 2) {
            helper.setGone(R.id.item_record_sync_btn, false);
            helper.setVisible(R.id.item_record_status_text_view, true);
            helper.setText(R.id.item_record_status_text_view, item.getProgress() + "%" + context.getString(R.string.record_upload_has_transform));
        } else if (item.getStatus() == 3) {
            helper.setGone(R.id.item_record_sync_btn, false);
            helper.setVisible(R.id.item_record_status_text_view, true);
            helper.setText(R.id.item_record_status_text_view, R.string.moment_circle_uploading);
        } else if (item.getStatus() == 4) {
            helper.setVisible(R.id.item_record_sync_btn, true);
            helper.setGone(R.id.item_record_status_text_view, false);
            helper.setText(R.id.item_record_sync_btn, R.string.record_upload_has_upload);
            helper.setBackgroundRes(R.id.item_record_sync_btn, R.drawable.ripple_round_btn_yellow);
        } else if (item.getStatus() == 5) {
            helper.setVisible(R.id.item_record_sync_btn, true);
            helper.setGone(R.id.item_record_status_text_view, false);
            helper.setText(R.id.item_record_sync_btn, R.string.record_upload_has_upload_error);
            helper.setBackgroundRes(R.id.item_record_sync_btn, R.drawable.ripple_round_btn_red);
        } else if (item.getStatus() == 6) {
            helper.setVisible(R.id.item_record_sync_btn, true);
            helper.setGone(R.id.item_record_status_text_view, false);
            helper.setText(R.id.item_record_sync_btn, R.string.record_upload_has_file_error);
            helper.setBackgroundRes(R.id.item_record_sync_btn, R.drawable.ripple_round_btn_red);
        } else if (item.getStatus() == 7) {
            helper.setVisible(R.id.item_record_sync_btn, true);
            helper.setGone(R.id.item_record_status_text_view, false);
            helper.setText(R.id.item_record_sync_btn, R.string.record_upload_has_file_parse_error);
            helper.setBackgroundRes(R.id.item_record_sync_btn, R.drawable.ripple_round_btn_red);
        }

        // The last row drops its bottom border, and every other row gets an inset bottom line.
        if (helper.getLayoutPosition() == getData().size() - 1) {
            helper.setBackgroundRes(R.id.item_record_line_content, R.drawable.qmui_s_list_item_bg_with_border_none);
        } else {
            helper.setBackgroundRes(R.id.item_record_line_content, R.drawable.qmui_s_list_item_bg_with_border_bottom_inset_left);
        }
    }

    /**
     * Positions outside the list are ignored. progress is cut to an int before the comparison, so
     * 42.3 followed by 42.8 both count as 42 and the second call changes nothing. Only a new whole
     * percent or a new status updates the item and rebinds that single row.
     */
    public void updateListStatus(int position, double progress, int status) {
        if ((position >= 0) && (position < getData().size())) {
            RecordItem item = getData().get(position);
            int seriesProgress = (int) progress;

            // only refresh the row when something visible changed
            if ((seriesProgress != item.getProgress()) || (status != item.getStatus())) {
                item.setProgress((int) progress);
                item.setStatus(status);
                notifyItemChanged(position);
            }
        }
    }

}
