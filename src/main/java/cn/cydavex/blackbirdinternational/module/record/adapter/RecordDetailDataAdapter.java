/*
 * Binds RecordDetailDataShow items into BaseQuickAdapter rows. Each row has a type label, an
 * optional time line and two or three name/value pairs. The italic asset font is loaded once in
 * the constructor and applied to the value views of every row. The item's dataNumber decides
 * whether the third pair appears.
 */
package cn.cydavex.blackbirdinternational.module.record.adapter;

import android.content.Context;
import android.graphics.Typeface;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordDetailDataShow;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 记录详细数据适配器
 */
public class RecordDetailDataAdapter extends BaseQuickAdapter<RecordDetailDataShow, BaseViewHolder> {
    private Typeface typeFace;

    public RecordDetailDataAdapter(Context context, int layoutResId, List<RecordDetailDataShow> data) {
        super(layoutResId, data);
        // Loaded once here so that convert reuses one Typeface for every row instead of reading
        // the asset on each bind. A missing font asset makes this constructor throw.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/brandon_blk_it.ttf");
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordDetailDataShow item) {
        helper.setText(R.id.tv_record_data_type, item.getType());
        AutofitTextView textViewA = helper.getView(R.id.tv_record_data_first_value);
        AutofitTextView textViewB = helper.getView(R.id.tv_record_data_two_value);
        AutofitTextView textViewC = helper.getView(R.id.tv_record_data_three_value);
        // The font is applied only when the row layout contains the first value view. The second
        // and third value views are set inside the same branch.
        if (textViewA != null) {
            textViewA.setTypeface(typeFace);
            textViewB.setTypeface(typeFace);
            textViewC.setTypeface(typeFace);
        }
        // setGone with false hides the view as GONE and with true makes it visible, so an empty
        // time removes the time line from the row.
        if (StringUtil.isEmpty(item.getTimeData())) {
            helper.setGone(R.id.tv_record_time, false);
        } else {
            helper.setGone(R.id.tv_record_time, true);
            helper.setText(R.id.tv_record_time, item.getTimeData());
        }
        helper.setText(R.id.tv_record_data_first_name, item.getFirstDataName());
        helper.setText(R.id.tv_record_data_first_value, item.getFirstDataValue());

        helper.setText(R.id.tv_record_data_two_name, item.getSecondDataName());
        helper.setText(R.id.tv_record_data_two_value, item.getSecondDataValue());
        //根据 dataNumber 控制第三组数值
        if (item.getDataNumber() == 2) {
            // A dataNumber of exactly 2 hides the whole third group. Any other value, for example
            // 3 or 0, shows it and fills in the third name and value.
            helper.setGone(R.id.ll_record_data_three, false);
        } else {
            helper.setGone(R.id.ll_record_data_three, true);
            helper.setText(R.id.tv_record_data_three_name, item.getThirdDataName());
            helper.setText(R.id.tv_record_data_three_value, item.getThirdDataValue());
        }
    }
}
