/*
 * Manages the route book screen: it loads the local route books into a pinyin-sorted cache, syncs
 * the user's server list against that cache, and searches. A sync runs in order. bookSynchronous
 * resets the ShareUtil simple-route-book flag and stored data, reloads the local list off the main
 * thread, and shows it. If online, getMyRouteBooksList then fetches the server list, and
 * onCallback collects every server book whose id is not cached into routeBookNeedDownList for the
 * view. Existence checks in both sync and search depend on routeBookLength. Only getRouteBook's
 * main-thread callback sets it, so without an earlier getRouteBook every server book counts as
 * missing.
 */
package cn.cydavex.blackbirdinternational.presenter.book;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.book.BookContract;
import cn.cydavex.blackbirdinternational.model.book.BookModel;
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

public class BookPresenter extends BookContract.AbstractBookPresenter {

    /**
     * Tag used when logging the raw sync reply in onCallback.
     */
    private static final String TAG = "BookPresenter";
    private List<SimpleRouteBook> routeBooksList;
    /**
     * Created on the first accepted search reply and reused afterwards. Each parsed batch clears
     * it, and the same object is passed to updateSearchRouteBook.
     */
    private List<SimpleRouteBook> searchRouteBookList;
    /**
     * Loaded lazily from the first stored User row and then kept; both sync and search requests
     * send its token.
     */
    private User user;
    /**
     * Count of the list last delivered by getRouteBook. While it is 0, sync and search skip the
     * cache comparison entirely.
     */
    private int routeBookLength = 0;
    /**
     * Sorted copy of the local books that sync and search compare ids against.
     * getRouteBookSpareList returns this same object.
     */
    private List<SimpleRouteBook> routeBookSpareList = new ArrayList<>();
    /**
     * Server books absent from the cache. It is rebuilt on each non-empty sync reply and handed to
     * the view as this same object.
     */
    private List<SimpleRouteBook> routeBookNeedDownList = new ArrayList<>();
    private PinyinComparator pinyinComparator = new PinyinComparator();

    private BookPresenter() {
    }

    /**
     * Returns a new presenter on every call.
     */
    public static BookPresenter getInstance() {
        return new BookPresenter();
    }

    @Override
    public BookContract.IBookModel getModel() {
        return BookModel.getInstance();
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
        // Unlike the other branch, this one leaves the cache untouched when the lookup returns
        // null or nothing.
        if (!ShareUtil.getIsSimpleRouteBook(context)) {
            Observable.create((ObservableEmitter<List<SimpleRouteBook>> observableEmitter) -> {
                //耗时操作
                routeBooksList = RouteBookHelper.findSimpleRouteBooksToList(context);
                // With a null or empty lookup, the earlier cache contents are emitted again.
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
                                // routeBookLength is set on the main thread before the view
                                // update, so later sync and search replies can compare against the
                                // cache.
                                mIView.updateRouteBookList(simpleRouteBooks);
                            });
        }
    }

    @Override
    public void bookSynchronous(final Context context) {
        if (mIView == null || mIModel == null)
            return;
        // The stored flag and simple route book data are reset before the progress dialog appears
        // and before the local reload starts.
        ShareUtil.saveIsSimpleRouteBook(context, false);
        ShareUtil.clearSimpleRouteBook(context);
        /* 开始同步 */
        mIView.showProgressDialog(context.getString(R.string.book_synchronous_tip));
        Observable.create((ObservableEmitter<List<SimpleRouteBook>> observableEmitter) -> {
            //耗时操作
            routeBooksList = RouteBookHelper.findSimpleRouteBooksToList(context);
            // The cache is filled before the sort, so it keeps the lookup's order while the sorted
            // list goes to the view. routeBookLength is not updated here, so onCallback still uses
            // the count from the last getRouteBook.
            if (routeBookSpareList != null) {
                routeBookSpareList.clear();		//清空之前注册保存的集合，重新添加
                routeBookSpareList.addAll(routeBooksList);
            }
            Collections.sort(routeBooksList, pinyinComparator);
            // Emits routeBooksList itself, not the cache.
            observableEmitter.onNext(routeBooksList);
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (List<SimpleRouteBook> simpleRouteBooks) -> {
                            //主线程操作
                            mIView.updateRouteBookList(simpleRouteBooks);
                            // Connectivity is checked only after the local list is shown. When
                            // offline, syncFailByNetwork is called and no server request is made.
                            boolean result = NetUtil.isConnectInternet(context);
                            if (result)
                                getMyRouteBooksList();
                            else
                                mIView.syncFailByNetwork();
                        });
    }

    /**
     * 读取我的路书列表，进行同步
     */
    private void getMyRouteBooksList() {
        if (mIView == null || mIModel == null)
            return;
        if (null == user) {
            user = LitePal.findFirst(User.class);
        }
        // An error is passed on as null, which makes onCallback only hide the progress dialog.
        mIModel.getMyRouteBooksList(user.getToken()).
                subscribe(new BaseSubscriber<String>() {

                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        onCallback(null);
                    }

                    @Override
                    public void onNext(String result) {
                        onCallback(result);
                    }
                });
    }

    /**
     * Handles the server list of the user's route books. It hides the progress dialog on an empty
     * reply, a failed getMyRoutebooks reply or any exception, and otherwise reports through
     * syncResultIsZero, addSyncNeedDownList or showSyncCompleted.
     */
    private void onCallback(String response) {
        if (mIView == null || mIModel == null)
            return;
        if (StringUtil.isEmpty(response)) {
            mIView.hideProgressDialog();
            return;
        }

        LogUtil.e(TAG, response);
        try {
            JSONObject result = new JSONObject(response);
            String status = result.getString("status");
            // func is read before status is checked, so a reply without func falls into the catch
            // block, which hides the dialog.
            String func = result.getString("func");
            if ("ok".equals(status)) {
                if ("getMyRoutebooks".equals(func)) {
                    JSONArray routebooks = result.getJSONArray("routebooks");
                    // An empty array returns before routeBookNeedDownList is cleared, so that list
                    // keeps the entries from the previous sync.
                    if (routebooks.length() == 0) {
                        mIView.syncResultIsZero();
                        return;
                    }
                    routeBookNeedDownList.clear();
                    for (int i = 0; i < routebooks.length(); i++) {
                        JSONObject simpleRouteBook = routebooks.getJSONObject(i);
                        String bookId = simpleRouteBook.getString("routebookId");
                        String isexit = null;
                        // Any match marks the book as present, and the scan does not stop at the
                        // first match. When routeBookLength is 0, every server book is treated as
                        // missing.
                        if (routeBookLength > 0) {
                            for (int j = 0; j < routeBookSpareList.size(); j++) {
                                String tempId = routeBookSpareList.get(j).getSimpleRouteBookId();
                                if (!StringUtil.isEmpty(tempId)) {
                                    if (tempId.equals(bookId)) {
                                        isexit = "exit";
                                    }
                                }
                            }
                        }
                        // For example, server ids [A, B, C] with A cached builds B and C with
                        // download "yes", and addSyncNeedDownList receives two entries.
                        if (isexit == null) {
                            LogUtil.v("TAG", "需要下载咯--本地有路书文件");
                            SimpleRouteBook routeBook = new SimpleRouteBook();
                            routeBook.setSimpleRouteBookId(bookId);
                            routeBook.setSimpleRouteBookUrl(simpleRouteBook.getString("bookUrl"));
                            routeBook.setSimpleRouteBookRefRecordId(simpleRouteBook.getString("refRecordId"));
                            routeBook.setSimpleRouteBookLocalAlias(simpleRouteBook.getString("localAlias"));
                            routeBook.setSimpleRouteBookName(simpleRouteBook.getString("routebookName"));
                            JSONObject jsonObject = simpleRouteBook.getJSONObject("creater");
                            routeBook.setSimpleRouteBookNickname(jsonObject.getString("nickname"));
                            routeBook.setSimpleRouteBookDownload("yes");
                            routeBook.setSimpleRouteBookDistance(simpleRouteBook.getString("distance"));
                            routeBook.setSimpleRouteBookTrackmap(simpleRouteBook.getString("trackMap"));
                            // Unlike search results, the sort letters here come from localAlias
                            // rather than routebookName.
                            routeBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(simpleRouteBook.getString("localAlias")));
                            routeBookNeedDownList.add(routeBook);
                        }
                        // The track map is saved under localAlias for every server book with a
                        // non-empty trackMap, including books already present locally.
                        if (!StringUtil.isEmpty(simpleRouteBook.getString("trackMap"))) {
                            ShareUtil.saveSimpleRBTrackMap(mIView.getBindActivity().getApplicationContext(), simpleRouteBook.getString("localAlias"), simpleRouteBook.getString("trackMap"));
                        }
                    }
                    // If every server book is already cached, the view is told the sync is
                    // complete instead of receiving a list.
                    if (routeBookNeedDownList.size() > 0) {
                        mIView.addSyncNeedDownList(routeBookNeedDownList);
                    } else {
                        mIView.showSyncCompleted();
                    }
                }
            } else {
                // A non-ok reply hides the dialog only when func is getMyRoutebooks; with any
                // other func nothing is done.
                if ("getMyRoutebooks".equals(func)) {
                    //同步失败
                    mIView.hideProgressDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIView.hideProgressDialog();
        }

    }

    /**
     * Finds the first cached entry with routeBook's id, copies its download flag onto it, and
     * stops. If no id matches, nothing changes.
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
        // When offline, a network-error toast is shown and the request is skipped.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(AppApplication.getContext().getResources().getString(R.string.app_network_error));
            return;
        }
        if (null == user) {
            user = LitePal.findFirst(User.class);
        }
        // Success and error both lead into onSearchResult; an error arrives there as null and
        // shows the failure toast.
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
        // A reply that arrives after the search box was emptied is discarded without a view
        // update.
        String searchText = mIView.getSearchText();
        if (StringUtil.isEmpty(searchText))
            return;

        try {
            JSONObject result = new JSONObject(response);
            String status = result.getString("status");
            // A non-ok status shows the failure toast. An ok reply with a func other than
            // "searchRoutebooks" is ignored.
            if ("ok".equals(status)) {
                String func = result.getString("func");
                if ("searchRoutebooks".equals(func)) {
                    if (searchRouteBookList == null)
                        searchRouteBookList = new ArrayList<>();
                    // This substring test runs on the raw reply. Without "routebooks" the old
                    // results are not cleared and are sent to the view again.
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
                            // The alias stays blank unless a cached copy supplies one below.
                            routeBook.setSimpleRouteBookLocalAlias("");
                            routeBook.setSimpleRouteBookName(simpleRouteBook.getString("routebookName"));
                            routeBook.setSimpleRouteBookTrackmap(simpleRouteBook.getString("trackMap"));
                            routeBook.setSimpleRouteBookDistance(simpleRouteBook.getString("distance"));
                            JSONObject jsonObject = simpleRouteBook.getJSONObject("creater");
                            routeBook.setSimpleRouteBookNickname(jsonObject.getString("nickname"));
                            routeBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(simpleRouteBook.getString("routebookName")));
                            int size = 0;
                            String isexit=null;
                            // Scans the full cache without stopping, so the last matching index
                            // wins. For example, cached ids [A, B, A] with bookId A give size = 2.
                            if (routeBookLength > 0) {
                                LogUtil.v("TAG", "routeBookSpareList.size()=" + routeBookSpareList.size());
                                for (int j = 0; j < routeBookSpareList.size(); j++) {
                                    String tempId = routeBookSpareList.get(j).getSimpleRouteBookId();
                                    if (!StringUtil.isEmpty(tempId)) {
                                        if (tempId.equals(bookId)) {
                                            isexit = "exit";
                                            size = j;
                                        }
                                    }
                                }
                            }
                            // Uncached hits get "yes". Cached hits get "no", the local alias and
                            // the isexit flag.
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
