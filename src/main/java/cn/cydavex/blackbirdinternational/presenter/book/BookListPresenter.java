/*
 * Loads the locally stored simple route books into a pinyin-sorted cache, pushes them to the view,
 * and runs server searches whose hits are checked against that cache. getRouteBook does the lookup
 * on the computation scheduler and delivers it on the main thread. That main-thread callback also
 * sets routeBookLength, which search parsing needs before it will compare anything with
 * routeBookSpareList. searchRouteBook sends the request through the model, and both its success
 * and error paths lead into onSearchResult. onSearchResult parses the JSON and sends the marked
 * list to updateSearchRouteBook. updateNotExistRouteBook changes the download flag of a cached
 * entry in place.
 */
package cn.cydavex.blackbirdinternational.presenter.book;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.book.BookListContract;
import cn.cydavex.blackbirdinternational.model.book.BookListModel;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.module.book.helper.PinyinComparator;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.RouteBookUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BookListPresenter extends BookListContract.AbstractBookListPresenter {

    /**
     * Holds the raw result of the last local lookup and is reassigned on the computation thread by
     * each getRouteBook call.
     */
    private List<SimpleRouteBook> routeBooksList;
    /**
     * Created on the first accepted search reply and cleared before each new batch is parsed, so
     * the view receives the same list object every time.
     */
    private List<SimpleRouteBook> searchRouteBookList;
    /**
     * Loaded lazily as the first User row stored through LitePal, then kept; its token goes with
     * every search request.
     */
    private User user;
    /**
     * Size of the list last delivered to the view. It stays 0 until a getRouteBook callback has
     * run, and while it is 0 search hits are never matched against local books.
     */
    private int routeBookLength = 0;
    /**
     * Sorted copy of the local route books. getRouteBookSpareList hands out this same object, so
     * callers see every later clear and refill.
     */
    private List<SimpleRouteBook> routeBookSpareList = new ArrayList<>();
    private PinyinComparator pinyinComparator = new PinyinComparator();

    private BookListPresenter() {
    }

    /**
     * Builds a fresh presenter on every call; no instance is shared between callers.
     */
    public static BookListPresenter getInstance() {
        return new BookListPresenter();
    }

    @Override
    public BookListContract.IBookListModel getModel() {
        return BookListModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public List<SimpleRouteBook> getRouteBookSpareList() {
        return routeBookSpareList;
    }

    @Override
    public void getRouteBook(final Context context) {

        if (mIView == null || mIModel == null) {
            return;
        }
        // Both branches run the same lookup. This branch keeps the earlier cache when the lookup
        // finds nothing, while the other branch always sorts the result and replaces the cache.
        if (!ShareUtil.getIsSimpleRouteBook(context)) {
            Observable.create((ObservableEmitter<List<SimpleRouteBook>> observableEmitter) -> {
                //耗时操作
                routeBooksList = RouteBookHelper.findSimpleRouteBooksToList(context);
                // With a null or empty lookup the cache is left as it was, and its earlier
                // contents are emitted again.
                if (routeBooksList != null && routeBooksList.size() > 0) {
                    Collections.sort(routeBooksList, pinyinComparator);
                    routeBookSpareList.clear();
                    routeBookSpareList.addAll(routeBooksList);
                }
                observableEmitter.onNext(routeBookSpareList);
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (List<SimpleRouteBook> simpleRouteBooks) -> {
                                //主线程操作
                                routeBookLength = simpleRouteBooks.size();
                                // routeBookLength is written on the main thread just before the
                                // view update, so a search reply handled afterwards can compare
                                // its hits with the cache.
                                mIView.updateRouteBookList(simpleRouteBooks);
                            });
        } else {
            /* 已经轻量存储好了，再用轻量存储读取 */
            Observable.create((ObservableEmitter<List<SimpleRouteBook>> observableEmitter) -> {
                //耗时操作
                routeBooksList = RouteBookHelper.findSimpleRouteBooksToList(context);
                Collections.sort(routeBooksList, pinyinComparator);
                if (routeBookSpareList != null) {
                    routeBookSpareList.clear();		//清空之前注册保存的集合，重新添加
                    routeBookSpareList.addAll(routeBooksList);
                }
                observableEmitter.onNext(routeBookSpareList);
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (List<SimpleRouteBook> simpleRouteBooks) -> {
                                //主线程操作
                                routeBookLength = simpleRouteBooks.size();
                                mIView.updateRouteBookList(simpleRouteBooks);
                            });
        }
    }

    /**
     * Copies the download flag from routeBook onto the first cached entry with the same id and
     * then stops. If no id matches, nothing changes.
     */
    @Override
    public void updateNotExistRouteBook(SimpleRouteBook routeBook) {

        for (SimpleRouteBook simpleRouteBook : routeBookSpareList) {
            if (simpleRouteBook.getSimpleRouteBookId().equals(routeBook.getSimpleRouteBookId())) {
                simpleRouteBook.setSimpleRouteBookDownload(routeBook.getSimpleRouteBookDownload());
                break;
            }
        }
    }

    /**
     * 搜索离线路书
     */
    @Override
    public void searchRouteBook(final String searchText) {
        if (mIView == null || mIModel == null) {
            return;
        }
        // When there is no connection, a network-error toast is shown and no request is sent.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(AppApplication.getContext().getResources().getString(R.string.app_network_error));
            return;
        }
        if (null == user) {
            user = LitePal.findFirst(User.class);
        }
        // An error is passed on as null, which makes onSearchResult show the same failure toast as
        // an empty reply.
        mIModel.searchRouteBook(user.getToken(), searchText).
                subscribe(new BaseSubscriber<String>() {

                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        onSearchResult(null);
                    }

                    @Override
                    public void onNext(String result) {
                        onSearchResult(result);
                    }
                });
    }

    /**
     * 刷新界面
     */
    private void onSearchResult(String response) {
        if (mIView == null || mIModel == null)
            return;
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(AppApplication.getContext().getResources().getString(R.string.book_search_fail));
            return;
        }
        // If the search box is empty by the time the reply arrives, the reply is dropped and the
        // view is not updated.
        String searchText = mIView.getSearchText();
        if (StringUtil.isEmpty(searchText))
            return;

        try {
            JSONObject result = new JSONObject(response);
            String status = result.getString("status");
            // Any status other than "ok" shows the failure toast. An "ok" reply whose func is not
            // "searchRoutebooks" is ignored without a message.
            if ("ok".equals(status)) {
                String func = result.getString("func");
                if ("searchRoutebooks".equals(func)) {
                    if (searchRouteBookList == null)
                        searchRouteBookList = new ArrayList<>();
                    // This is a plain text check on the whole reply. If "routebooks" appears
                    // nowhere, the list is not cleared and the previous results are sent to the
                    // view again.
                    if (response.contains("routebooks")) {
                        searchRouteBookList.clear();
                        JSONArray simpleRouteBooks = new JSONArray(result.getString("routebooks"));
                        for (int i = 0; i < simpleRouteBooks.length(); i++) {
                            JSONObject simpleRouteBook = simpleRouteBooks.getJSONObject(i);
                            String bookId = simpleRouteBook.getString("routebookId");
                            SimpleRouteBook routeBook = new SimpleRouteBook();
                            routeBook.setSimpleRouteBookId(bookId);
                            routeBook.setSimpleRouteBookUrl(simpleRouteBook.getString("bookUrl"));
                            routeBook.setSimpleRouteBookRefRecordId(simpleRouteBook.getString("refRecordId"));
                            // The local alias starts blank and is filled only when a cached copy
                            // is found below.
                            routeBook.setSimpleRouteBookLocalAlias("");
                            routeBook.setSimpleRouteBookName(simpleRouteBook.getString("routebookName"));
                            routeBook.setSimpleRouteBookTrackmap(simpleRouteBook.getString("trackMap"));
                            routeBook.setSimpleRouteBookDistance(simpleRouteBook.getString("distance"));
                            JSONObject jsonObject = simpleRouteBook.getJSONObject("creater");
                            routeBook.setSimpleRouteBookNickname(jsonObject.getString("nickname"));
                            routeBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(simpleRouteBook.getString("routebookName")));
                            int size = 0;
                            String isexit=null;
                            // The scan covers the whole cache without stopping, so with duplicate
                            // ids the last match wins. For example, cached ids [A, B, A] and
                            // bookId A end with size = 2.
                            if (routeBookLength > 0) {
                                LogUtil.v("TAG", "routeBookSpareList.size()=" + routeBookSpareList.size());
                                for (int j = 0; j < routeBookSpareList.size(); j++) {
                                    String tempId = routeBookSpareList.get(j).getSimpleRouteBookId();
                                    if (!StringUtil.isEmpty(tempId)) {
                                        if (tempId.equals(bookId)) {
                                            isexit="exit";
                                            size = j;
                                        }
                                    }
                                }
                            }
                            // A hit missing from the cache is marked "yes". A cached hit is marked
                            // "no", takes the local copy's alias and gets the isexit flag.
                            if (isexit == null) {
                                //离线文件中没有对应的路书
                                routeBook.setSimpleRouteBookDownload("yes");//搜索列表是需要网络去下载的
                            } else {
                                routeBook.setSimpleRouteBookDownload("no");
                                routeBook.setSimpleRouteBookLocalAlias(routeBookSpareList.get(size).getSimpleRouteBookLocalAlias());
                                routeBook.setSimpleRouteBookIsexit("isexit");
                            }
                            searchRouteBookList.add(routeBook);
                        }
                    }
                    /* 更新主界面布局*/
                    mIView.updateSearchRouteBook(searchRouteBookList);
                }

            } else {
                mIView.showToast(AppApplication.getContext().getResources().getString(R.string.book_search_fail));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
