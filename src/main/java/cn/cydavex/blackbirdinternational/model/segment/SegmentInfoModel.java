/*
 * Gives an instance for the segment info contract, with no state or requests; each newInstance
 * call returns a new object.
 */
package cn.cydavex.blackbirdinternational.model.segment;

import cn.cydavex.blackbirdinternational.contract.segment.SegmentInfoContract;

public class SegmentInfoModel implements SegmentInfoContract.ISegmentInfoModel {

    public static SegmentInfoModel newInstance(){
        return new SegmentInfoModel();
    }

}
