/*
 * Presenter for the record chart screen. It only supplies the RecordChartModel and does nothing on
 * start; each getInstance call builds a new presenter.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordChartContract;
import cn.cydavex.blackbirdinternational.model.record.RecordChartModel;

public class RecordChartPresenter extends RecordChartContract.AbstractRecordChartPresenter {
    public static RecordChartPresenter getInstance(){
        return new RecordChartPresenter();
    }

    @Override
    public RecordChartContract.IRecordChartModel getModel() {
        return RecordChartModel.getInstance();
    }

    @Override
    public void onStart() {

    }
}
