/*
 * Declares the contracts for a user's yearly riding statistics list. The presenter loads
 * statistics, loads more, and reacts to a month item being chosen. The view handles refresh, list
 * content, a loading dialog, and empty or error states.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import cn.cydavex.blackbirdinternational.module.more.bean.UserSportStat;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface RecordStatContract {
    interface IRecordStatView extends IBaseActivity {
        void finishRefresh();
        void updateContentList(List<UserSportStat> userSportStats);
        void clearData();
        void showEmptyView();
        void showLoadMoreError();
        void showNoMoreData();
        void showNetworkError();
        void showLoadingDialog(String msg);
        void closeLoadingDialog();
        /**
         * Lets the presenter switch the view's refreshing on or off.
         */
        void setRefreshEnabled(boolean enabled);
    }

    interface IRecordStatModel extends IBaseModel {
        /**
         * The year is passed as a String along with a hasCache flag, and the reply reaches the
         * callback wrapped in CacheResult.
         */
        Disposable getRecordStatByYear(String userId, String year, SimpleCallBack<CacheResult<String>> simpleCallBack, boolean hasCache);
    }

    abstract class AbstractRecordStatPresenter extends BasePresenter<IRecordStatModel, IRecordStatView> {
        public abstract void onDestroy();
        public abstract void getRecordStat();
        public abstract void getRecordStatMore();
        public abstract void onMonthClick(UserSportStat item);
    }
}
