/*
 * Declares the contracts for the segment detail screen. The presenter loads segment info and
 * handles favorite clicks, adding and removing a sub segment, and deleting. It opens route book,
 * person, best history, comment and intro screens from an Activity passed in. The view shows the
 * segment, the user's top history on it and the comment list. The model declares nothing beyond
 * IBaseModel.
 */
package cn.cydavex.blackbirdinternational.contract.segment;

import android.app.Activity;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserSegmentTopHistory;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseModel;
import cn.cydavex.sdk.base.IBaseView;

import java.util.List;

public interface SegmentInfoContract {
    interface ISegmentInfoView extends IBaseView {
        void setSegmentSubedView(Segment segment);
        /**
         * The user's top history is either hidden or updated; both take the User, and the update
         * also takes the history entry.
         */
        void setHideUserSegmentTopHistory(User user);
        void updateUserSegmentTopHistory(UserSegmentTopHistory history, User user);
        void updateSegmentInfo(Segment segment);
        void showLoadingDialog(String msg);
        void setAdapterData(List<SegmentComment> comments);
    }

    interface ISegmentInfoModel extends IBaseModel{

    }

    abstract class AbstractSegmentInfoPresenter extends BasePresenter<ISegmentInfoModel, ISegmentInfoView>{
        public abstract void initParam(Bundle state);
        public abstract void goToRouteBookActivity(Activity activity);
        /**
         * A boolean refresh flag is passed in, so the caller decides whether this load counts as a
         * refresh.
         */
        public abstract void getSegmentInfo(boolean refresh);
        public abstract void onFavoriteClick();
        public abstract void toAddSubSegment();
        public abstract void toRemoveSubSegment();
        /**
         * Navigation methods take the Activity to start from as an argument.
         */
        public abstract void goToPersonInfoActivity(User user, Activity activity);
        public abstract void goToBestHistoryActivity(Activity activity);
        public abstract void deleteSegment();
        public abstract void toCommentActivity(Activity activity);
        public abstract void toSegmentIntroActivity(Activity activity);
    }
}
