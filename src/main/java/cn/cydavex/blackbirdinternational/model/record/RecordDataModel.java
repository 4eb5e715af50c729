/*
 * Model for the record-data contract with no requests of its own; getInstance builds a fresh
 * object on each call.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordDataContract;
import cn.cydavex.sdk.base.BaseModel;

public class RecordDataModel extends BaseModel implements RecordDataContract.IRecordDataModel {
    public static RecordDataModel getInstance() {
        return new RecordDataModel();
    }
}
