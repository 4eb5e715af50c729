/*
 * Declares the MVP contract for the record detail fragment; only the view adds a method, showTab,
 * and the model and presenter stay empty.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

public interface RecordDetailContract {

    interface IRecordModel extends IBaseModel {

    }

    interface IRecordView extends IBaseFragment {
        void showTab();
    }

    abstract class AbstractRecordPresenter extends BasePresenter<IRecordModel, IRecordView> {

    }
}
