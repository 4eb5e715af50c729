/*
 * Shows a popup above a tapped chart point with one of six power section labels and its value. The
 * constructor loads the six labels. Each redraw uses the entry's X as an index into those labels
 * and into the list held statically by RecordChartFragment. X must therefore be a whole number
 * from 0 to 5, and that list must follow the same order.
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

/**
 * 点击时的显示
 */
public class PowerXYMarkerView extends MarkerView {
    private TextView tvContent;
    String[] sectionName = new String[6];

    public PowerXYMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = (TextView) findViewById(R.id.tvContent);
        sectionName[0] = context.getString(R.string.power_type1);
        sectionName[1] = context.getString(R.string.power_type2);
        sectionName[2] = context.getString(R.string.power_type3);
        sectionName[3] = context.getString(R.string.power_type4);
        sectionName[4] = context.getString(R.string.power_type5);
        sectionName[5] = context.getString(R.string.power_type6);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int pos = (int)e.getX();
        StringBuilder dot = new StringBuilder();
        dot.append(sectionName[pos]);
        dot.append(RecordChartFragment.sectionShowPowerList.get(pos));

        tvContent.setText(dot.toString());
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
