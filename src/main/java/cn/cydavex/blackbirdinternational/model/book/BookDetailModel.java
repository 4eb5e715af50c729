/*
 * Builds the GET request that removes one route book on the server and returns an Observable of
 * the raw reply text, which the caller subscribes to and parses.
 */
package cn.cydavex.blackbirdinternational.model.book;

import cn.cydavex.blackbirdinternational.constant.book.BookConstant;
import cn.cydavex.blackbirdinternational.contract.book.BookDetailContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;

import io.reactivex.Observable;

/**
 * Model for the route book detail screen; only the server-side delete goes over the network.
 */
public class BookDetailModel extends BaseModel implements BookDetailContract.IBookDetailModel {

    public static BookDetailModel getInstance() {
        return new BookDetailModel();
    }

    @Override
    public Observable<String> deleteNetRouteBook(String routeBookId, String account) {
        // The account argument goes out as the "ton" parameter, as in BookModel, and the book's
        // server id as routebookId.
        return EasyHttp.get(BookConstant.REMOVE_ROUTE_BOOK)
                .params("ton", account)
                .params("routebookId", routeBookId)
                .execute(String.class);
    }
}
