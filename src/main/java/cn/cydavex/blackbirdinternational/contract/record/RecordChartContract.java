/*
 * Declares an empty MVP contract for the record chart fragment; model, view and presenter add
 * nothing to their base types.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

public interface RecordChartContract {

    interface IRecordChartModel extends IBaseModel {

    }

    interface IRecordChartView extends IBaseFragment {

    }

    abstract class AbstractRecordChartPresenter extends BasePresenter<IRecordChartModel, IRecordChartView> {

    }
}
