/*
 * Model for the record-chart contract; it declares no requests, and getInstance returns a new
 * object on every call.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordChartContract;
import cn.cydavex.sdk.base.BaseModel;

public class RecordChartModel extends BaseModel implements RecordChartContract.IRecordChartModel {
    public static RecordChartModel getInstance() {
        return new RecordChartModel();
    }
}
