/*
 * Presenter for the record data screen. It only supplies the RecordDataModel and does nothing on
 * start; getInstance returns a new object each time.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordDataContract;
import cn.cydavex.blackbirdinternational.model.record.RecordDataModel;

public class RecordDataPresenter extends RecordDataContract.AbstractRecordDataPresenter {
    public static RecordDataPresenter getInstance(){
        return new RecordDataPresenter();
    }

    @Override
    public RecordDataContract.IRecordDataModel getModel() {
        return RecordDataModel.getInstance();
    }

    @Override
    public void onStart() {

    }
}
