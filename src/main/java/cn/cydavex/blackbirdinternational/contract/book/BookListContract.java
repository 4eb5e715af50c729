/*
 * Declares the route-book list contract for an activity. The view shows the full list, search
 * results, an empty state, a progress dialog, and the list and outcome of a sync. The model
 * fetches an account's search results and book list as Observable<String>. Unlike the fragment
 * version, neither this view nor this presenter declares a bookSynchronous method.
 */
package cn.cydavex.blackbirdinternational.contract.book;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import io.reactivex.Observable;

import java.util.List;

public interface BookListContract {

    interface IBookListView extends IBaseActivity{

        // Searched book List
        void updateSearchRouteBook(List<SimpleRouteBook> bookList);

        // All book list
        void showRouteBookEmpty();
        void updateRouteBookList(List<SimpleRouteBook> routeBookList);

        void initListener();
        void onSearchRouteBook();

        // 显示当前同步书籍列表
        void addSyncNeedDownList(List<SimpleRouteBook> syncNeedDownList);

        void showSyncCompleted();

        // 同步结果，无需同步
        void syncResultIsZero();
        /**
         * Failure case of a sync, next to showSyncCompleted and syncResultIsZero.
         */
        void syncFailByNetwork();

        void showProgressDialog(String text);
        void hideProgressDialog();

        String getSearchText();


    }

    interface IBookListModel extends IBaseModel{

        /**
         * The account scopes both requests, and each returns the raw String response.
         */
        Observable<String> searchRouteBook(String account, String searchStr);

        Observable<String> getMyRouteBooksList(String account);
    }

    abstract class AbstractBookListPresenter extends BasePresenter<IBookListModel, IBookListView>{

        public abstract void getRouteBook(Context context);

        public abstract void searchRouteBook(String key);

        /**
         * Returns its list straight to the caller instead of going through the view.
         */
        public abstract List<SimpleRouteBook> getRouteBookSpareList();

        public abstract void updateNotExistRouteBook(SimpleRouteBook simpleRouteBook);
    }

}
