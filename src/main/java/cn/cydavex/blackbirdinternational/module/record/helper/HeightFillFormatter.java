/*
 * Makes a line data set's filled area reach down to the chart's current lowest Y value, whichever
 * data set is being drawn.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * 填充区域延伸到图表的最小Y值
 */
public class HeightFillFormatter implements IFillFormatter {

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return dataProvider.getYChartMin();
    }
}
