/*
 * Model for the record-detail contract; it declares no requests, and each getInstance call returns
 * a new object.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordDetailContract;
import cn.cydavex.sdk.base.BaseModel;

public class RecordDetailModel extends BaseModel implements RecordDetailContract.IRecordModel {
    public static RecordDetailModel getInstance() {
        return new RecordDetailModel();
    }
}
