/*
 * Gives an instance for the segment comment contract; it holds no state, makes no requests, and
 * newInstance builds a new object on every call.
 */
package cn.cydavex.blackbirdinternational.model.segment;

import cn.cydavex.blackbirdinternational.contract.segment.SegmentCommentContract;

public class SegmentCommentModel implements SegmentCommentContract.ISegmentCommentModel {

    public static SegmentCommentModel newInstance(){
        return new SegmentCommentModel();
    }

}
