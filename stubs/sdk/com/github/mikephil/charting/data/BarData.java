// Stand-in for MPAndroidChart 2.x's BarData (charts; not served): x labels plus bar data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
