/*
 * Declares the view, model and presenter types for segment comments; none adds a member, so each
 * offers only what its base type gives.
 */
package cn.cydavex.blackbirdinternational.contract.segment;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseModel;
import cn.cydavex.sdk.base.IBaseView;

public interface SegmentCommentContract {
    interface ISegmentCommentView extends IBaseView {

    }

    interface ISegmentCommentModel extends IBaseModel {

    }

    abstract class AbstractSegmentCommentPresenter extends BasePresenter<ISegmentCommentModel, ISegmentCommentView> {

    }
}
