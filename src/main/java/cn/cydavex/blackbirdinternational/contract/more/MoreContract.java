/*
 * Declares the MVP contract for the More tab fragment. Model and view add nothing to their base
 * interfaces, so all behaviour sits in the abstract presenter, whose methods are navigation entry
 * points to other screens.
 */
package cn.cydavex.blackbirdinternational.contract.more;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

/*
MoreFragment 契约接口
 */
public interface MoreContract {

    /**
     * Empty: the More screen declares no data requests beyond those of IBaseModel.
     */
    interface IMoreModel extends IBaseModel {

    }

    /**
     * Empty, so the presenter has no result callbacks here beyond those IBaseFragment provides.
     */
    interface IMoreView extends IBaseFragment {

    }

    /**
     * Every method takes no arguments and returns nothing, so the target screen is chosen by which
     * method is called, with no data passed in from the view.
     */
    abstract class AbstractMorePresenter extends BasePresenter<IMoreModel, IMoreView> {

        /**
         * 到语言设置界面
         */
        public abstract void goToLanguageActivity();

        /**
         * 到设置骑行数据界面
         */
        public abstract void goToRideSetActivity();

        /**
         * 到追踪手表界面
         */
        public abstract void goToTrackWatchActivity();

        /**
         * 到检索记录界面
         */
        public abstract void goToRetrieveRecordActivity();

        /**
         * 到个人信息界面
         */
        public abstract void goToPersonInfoActivity();

        /**
         * 到黑名单界面
         */
        public abstract void goToBlackListActivity();

        /**
         * 到记录统计信息界面
         */
        public abstract void goToRecordStatActivity();

        /**
         * 到我的收藏界面
         */
        public abstract void goToCollectionActivity();

        /**
         * 问题反馈
         */
        public abstract void goToFeedBackActivity();

        /**
         * 关于
         */
        public abstract void goToAboutActivity();


        /**
         * 退出
         */
        public abstract void goToExitActivity();


    }
}
