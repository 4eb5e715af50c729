/*
 * Declares an empty MVP contract for the record data fragment; model, view and presenter add
 * nothing to their base types.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

public interface RecordDataContract {

    interface IRecordDataModel extends IBaseModel {

    }

    interface IRecordDataView extends IBaseFragment {

    }

    abstract class AbstractRecordDataPresenter extends BasePresenter<IRecordDataModel, IRecordDataView> {

    }
}
