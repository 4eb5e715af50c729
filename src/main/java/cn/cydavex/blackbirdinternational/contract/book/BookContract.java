/*
 * Declares the route-book fragment contract. The view shows the full list, search results, an
 * empty state, a progress dialog, and the list and outcome of a sync. The model fetches an
 * account's search results and book list as Observable<String>, while the view and presenter work
 * in SimpleRouteBook lists. Both the presenter's getRouteBook and bookSynchronous need a Context
 * passed in.
 */
package cn.cydavex.blackbirdinternational.contract.book;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import io.reactivex.Observable;

import java.util.List;

public interface BookContract {

    interface IBookView extends IBaseFragment {

        // Searched book List
        void updateSearchRouteBook(List<SimpleRouteBook> bookList);

        // All book list
        void showRouteBookEmpty();
        void updateRouteBookList(List<SimpleRouteBook> routeBookList);

        void initListener();
        void onSearchRouteBook();
        void bookSynchronous();

        // 显示当前同步书籍列表
        void addSyncNeedDownList(List<SimpleRouteBook> syncNeedDownList);

        /**
         * One of three sync outcomes, alongside syncResultIsZero and syncFailByNetwork.
         */
        void showSyncCompleted();

        // 同步结果，无需同步
        void syncResultIsZero();
        void syncFailByNetwork();

        void showProgressDialog(String text);
        void hideProgressDialog();

        String getSearchText();

    }

    interface IBookModel extends IBaseModel{

        /**
         * Both requests are scoped by account and return the raw String response.
         */
        Observable<String> searchRouteBook(String account, String searchStr);

        Observable<String> getMyRouteBooksList(String account);
    }

    abstract class AbstractBookPresenter extends BasePresenter<IBookModel, IBookView>{

        public abstract void getRouteBook(Context context);

        public abstract void searchRouteBook(String key);

        public abstract void bookSynchronous(Context context);

        /**
         * Returns a list directly rather than pushing it to the view, so callers read it
         * synchronously.
         */
        public abstract List<SimpleRouteBook> getRouteBookSpareList();

        public abstract void updateNotExistRouteBook(SimpleRouteBook simpleRouteBook);
    }

}
