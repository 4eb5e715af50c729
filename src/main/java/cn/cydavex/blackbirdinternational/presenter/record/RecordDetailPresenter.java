/*
 * Presenter for the record detail screen. It only supplies the RecordDetailModel and leaves
 * onStart empty; each getInstance call returns a fresh presenter.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordDetailContract;
import cn.cydavex.blackbirdinternational.model.record.RecordDetailModel;

public class RecordDetailPresenter extends RecordDetailContract.AbstractRecordPresenter {

    public static RecordDetailPresenter getInstance(){
        return new RecordDetailPresenter();
    }

    @Override
    public RecordDetailContract.IRecordModel getModel() {
        return RecordDetailModel.getInstance();
    }

    @Override
    public void onStart() {

    }
}
