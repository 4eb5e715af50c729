package cn.cydavex.blackbirdinternational.model.book;

import cn.cydavex.blackbirdinternational.constant.book.BookConstant;
import cn.cydavex.blackbirdinternational.contract.book.BookContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;

import io.reactivex.Observable;

/**
 * Model for the route book tab: the account's books and the server search. The caller passes the
 * token in as the account, so no User is read here.
 */
public class BookModel extends BaseModel implements BookContract.IBookModel {

    public static BookModel getInstance() {
        return new BookModel();
    }

    @Override
    public Observable<String> searchRouteBook(String account, String searchStr) {
        // searchStr is sent as given, without trimming.
        return EasyHttp.get(BookConstant.ROUTE_SEARCH_ROUTE_BOOKS)
                .params("ton", account)
                .params("searchStr", searchStr)
                .execute(String.class);
    }

    @Override
    public Observable<String> getMyRouteBooksList(String account) {
        // Lists the books of the account whose token is passed, as raw JSON text.
        return EasyHttp.get(BookConstant.BOOK_GET_MY_ROUTE_BOOKS)
                .params("ton", account)
                .execute(String.class);
    }
}
