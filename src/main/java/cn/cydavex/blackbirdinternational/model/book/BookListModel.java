package cn.cydavex.blackbirdinternational.model.book;

import cn.cydavex.blackbirdinternational.contract.book.BookListContract;

/**
 * Model for the route book list screen. Its contract asks the same two requests as the route book
 * tab's, so it sends them through BookModel.
 */
public class BookListModel extends BookModel implements BookListContract.IBookListModel {

    /**
     * Returns the subclass, so the book list contract is served by BookModel's two requests.
     */
    public static BookListModel getInstance() {
        return new BookListModel();
    }
}
