/*
 * Declares the contracts for a fragment listing Kudos items, either followed accounts or a user's
 * friends. Each list has a First and a More load. The view shows the list or an empty,
 * network-error, load-more-error or no-more-data state.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import java.util.List;

public interface PersonFriendListContract {
    interface IPersonFriendListView extends IBaseFragment {
        void updateContentList(List<Kudos> kudosList);
        void showPersonEmptyView();
        void showNetworkError();
        void showLoadMoreError();
        void showNoMoreData();
    }

    interface IPersonFriendListModel extends IBaseModel {

    }

    abstract class AbstractPersonFriendListPresenter extends BasePresenter<IPersonFriendListModel, IPersonFriendListView> {
        /**
         * All four loaders share one signature: a Context, flags named firstLoad and swipe, a user
         * id and a path string. The First and More variants of each list are separate entry
         * points.
         */
        public abstract void getFollowAccountsFirst(Context context, boolean firstLoad, boolean swipe,String userId, String path);
        public abstract void getFollowAccountsMore(Context context, boolean firstLoad, boolean swipe,String userId, String path);
        public abstract void getFriendOfUserFirst(Context context, boolean firstLoad, boolean swipe,String userId, String path);
        public abstract void getFriendOfUserMore(Context context, boolean firstLoad, boolean swipe,String userId, String path);
        public abstract void onDestroy();
    }
}
