/*
 * Stateless model for the segment list. Each newInstance call returns a new object, so callers
 * share nothing between instances.
 */
package cn.cydavex.blackbirdinternational.model.device.inbike;

import cn.cydavex.blackbirdinternational.contract.device.bbx.BBXSegmentListContract;

public class BBXSegmentListModel implements BBXSegmentListContract.IBBXSegmentListModel {

    public static BBXSegmentListModel newInstance() {
        return new BBXSegmentListModel();
    }
}
