/*
 * Shows a chart marker whose text is one of five section labels followed by the matching entry of
 * RecordChartFragment.sectionShowList, chosen by the touched entry's x value, and places that
 * marker centred above the touched point.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

import android.content.Context;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordChartFragment;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class XYMarkerView extends MarkerView {

    private TextView   tvContent;

    String[] sectionName = new String[5];

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     */
    public XYMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);

        tvContent = findViewById(R.id.tvContent);
        sectionName[0] = context.getString(R.string.record_data_heart_type1);
        sectionName[1] = context.getString(R.string.record_data_type2);
        sectionName[2] = context.getString(R.string.record_data_heart_type3);
        sectionName[3] = context.getString(R.string.record_data_heart_type4);
        sectionName[4] = context.getString(R.string.record_data_heart_type5);

    }

    // 每次需要更新markerView内容的时候回调
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The x value is truncated to an array index, so entries must sit at x 0 to 4 to fit the
        // five labels and the list must have at least index+1 items; an x of 2.9 becomes 2.
        int index = (int) e.getX();
        tvContent.setText(sectionName[index] + RecordChartFragment.sectionShowList.get(index));
        super.refreshContent(e, highlight);
    }

    // offset决定了MarkerView相对点击区域的位置，如下为居中
    @Override
    public MPPointF getOffset() {
        // A marker 200 wide and 80 high gives (-100, -80), which puts its bottom centre on the
        // touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
