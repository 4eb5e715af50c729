/*
 * Receives segment results from BBXConnector: send success, failure with reason and code, send
 * progress, the list of segment indexes, and the outcome of a deletion.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector;

import java.util.List;

public interface ConnectorSegmentListener {
    void onSendSegmentSuccess(String segmentName);
    void onSendSegmentFail(String segmentName, String reason, int reasonCode);
    void onSendSegmentProgress(String segmentName, int progress);
    void onReadSegmentList(List<Long> segmentIndexList);
    void onDeleteSegmentResult(boolean success, int segmentIndex);
}
