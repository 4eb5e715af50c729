/*
 * Declares the contracts for searching people by keyword. The presenter starts a search or loads
 * more results through the model's paged searchPersons call. The view shows loading, results,
 * empty, network-error, no-more-data and load-more-error states.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import cn.cydavex.blackbirdinternational.module.user.bean.UserInfo;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface PersonSearchContract {
    interface IPersonSearchView extends IBaseActivity {
        void showLoadView();
        void updateContentList(List<UserInfo> users);
        void showSearchEmptyView();
        void showNetworkError();
        void showNoMoreData();
        void showLoadMoreError();
    }

    interface IPersonSearchModel extends IBaseModel {
        /**
         * The page number is passed with each call, and searchPersonMore takes only the keyword,
         * so the presenter must track which page comes next.
         */
        Disposable searchPersons(int page, String keyword, SimpleCallBack<String> callBack);
    }

    abstract class AbstractPersonSearchPresenter extends BasePresenter<IPersonSearchModel, IPersonSearchView> {
        public abstract void searchPerson(String s);
        public abstract void onDestroy();
        public abstract void onClickUser(UserInfo item);
        public abstract void searchPersonMore(String s);
    }
}
