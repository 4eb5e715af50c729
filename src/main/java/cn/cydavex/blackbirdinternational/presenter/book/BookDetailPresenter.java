/*
 * Drives the route-book detail screen. It loads a route book either from a local file named from
 * the Bundle or by downloading it from a URL. It then shows its nodes, converts its track string
 * to map points off the main thread and draws them. pointList, filled by that conversion, is the
 * shared state the marker methods index into. When the book cannot be found, an entry passed in as
 * a SimpleRouteBook is rewritten in shared storage and posted on EventBus. Deletion either removes
 * the local file and finishes the activity, or asks the server first and then removes the local
 * file.
 */
package cn.cydavex.blackbirdinternational.presenter.book;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.book.BookDetailContract;
import cn.cydavex.blackbirdinternational.model.book.BookDetailModel;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookEvent;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.RecordUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BookDetailPresenter extends BookDetailContract.AbstractBookDetailPresenter {

    private static final String TAG = "BookDetailPresenter";

    /**
     * Track points in drawing order; null before any load, empty when the book has no track, and
     * replaced only when background conversion finishes.
     */
    private List<LatLng> pointList;
    // 用户
    private User user;
    // 简单路书
    private SimpleRouteBook book;
    /**
     * Last parsed book, assigned on the io thread inside the load streams and read by
     * getRouteBookNode.
     */
    private RouteBook routeBook;
    /**
     * Node list of the last book found, handed to the edit view and to getRouteBookNode.
     */
    private List<RouteBookNode> rbNodeList;
    // 文件名称
    private String routeBookName;
    // 路书URL
    private String routeBookUrl;

    // 路书文件标记
    private String routeBookId;

    // 轨迹
    private RecordMapInfo recordMapInfo;

    public static BookDetailPresenter getInstance() {
        return new BookDetailPresenter();
    }

    @Override
    public BookDetailContract.IBookDetailModel getModel() {
        return BookDetailModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void initParam(Bundle bundle) {
        if (bundle != null) {
            book = bundle.getParcelable("book");
            if (book != null) {
                // 文件名称为本地别名加 .rbx 后缀
                routeBookName = book.getSimpleRouteBookLocalAlias() + ".rbx";
                routeBookId = book.getSimpleRouteBookId();
            } else {
                // 路书的 名字
                routeBookName = bundle.getString("routeBookName");
                // 路书URL
                routeBookUrl = bundle.getString("routeBookUrl");
            }
        }
    }


    @Override
    public void loadRouteBook() {
        if (mIModel == null || mIView == null) {
            return;
        }

        // An empty URL selects the disk file named by routeBookName; otherwise the book is
        // downloaded, and only the disk path asks for the edit view.
        if (StringUtil.isEmpty(routeBookUrl)) {
            Observable.create((ObservableEmitter<RouteBook> e) -> {
                routeBook = RouteBookHelper.getRouteBookFromDisk(routeBookName);
                // A missing file becomes onError, which reaches the same missing-book handling as
                // a null value.
                if (routeBook == null) {
                    e.onError(new Throwable());
                } else {
                    e.onNext(routeBook);
                }
                e.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RouteBook>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RouteBook value) {
                            checkRouteBookIsNull(value, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            checkRouteBookIsNull(null, true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Downloaded bytes are decoded as UTF-8 and parsed off the main thread; an HTTP
            // failure only shows a toast and skips the missing-book handling.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            client.get(routeBookUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        onLoadRouteBookSuccess(result);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mIView.showToast(mIView.getResString(R.string.book_download_fail));
                }
            });
        }

    }

    /**
     * 加载路书成功后
     */
    private void onLoadRouteBookSuccess(String result) {
        // This stream only emits onNext; it never signals completion, and a parse failure is shown
        // as a missing book.
        Observable.create((ObservableEmitter<RouteBook> e) -> {
            routeBook = RouteBookHelper.getRbxRouteBookFromString(result);
            e.onNext(routeBook);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rb -> checkRouteBookIsNull(rb, false), throwable -> checkRouteBookIsNull(null, false));
    }

    /**
     * 查看路书是否存在
     */
    private void checkRouteBookIsNull(RouteBook rb, boolean needEdit) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // 如果路书不存在
        if (rb == null) {
            // 显示提示
            mIView.showToast(RouteBookHelper.getFileName(routeBookName) + mIView.getResString(R.string.route_book_not_exist));
            // Only when the screen was opened with a SimpleRouteBook: its record is rebuilt field
            // by field with the download flag "yes" and the local alias as sort letters, and the
            // literal string "null" in URL or track map is stored as "".
            if (book != null) {
                SimpleRouteBook simpleRouteBook = new SimpleRouteBook();
                simpleRouteBook.setSimpleRouteBookId(book.getSimpleRouteBookId());
                simpleRouteBook.setSimpleRouteBookRefRecordId(book.getSimpleRouteBookRefRecordId());
                simpleRouteBook.setSimpleRouteBookLocalAlias(book.getSimpleRouteBookLocalAlias());
                simpleRouteBook.setSimpleRouteBookName(book.getSimpleRouteBookName());
                simpleRouteBook.setSimpleRouteBookNickname(book.getSimpleRouteBookNickname());
                if ("null".equals(book.getSimpleRouteBookUrl())) {
                    simpleRouteBook.setSimpleRouteBookUrl("");
                } else {
                    simpleRouteBook.setSimpleRouteBookUrl(book.getSimpleRouteBookUrl());
                }
                simpleRouteBook.setSimpleRouteBookDistance(book.getSimpleRouteBookDistance());
                simpleRouteBook.setSimpleRouteBookDownload("yes");
                simpleRouteBook.setSimpleRouteBookSortLetters(book.getSimpleRouteBookLocalAlias());
                if ("null".equals(book.getSimpleRouteBookTrackmap())) {
                    simpleRouteBook.setSimpleRouteBookTrackmap("");
                } else {
                    simpleRouteBook.setSimpleRouteBookTrackmap(book.getSimpleRouteBookTrackmap());
                }

                // 将路书 存到本地
                ShareUtil.deleteOneSimpleRouteBook(AppApplication.getContext(), book.getSimpleRouteBookLocalAlias());
                // The old entry under the local alias is deleted before the rebuilt JSON is saved
                // under the same key, then the object is posted on EventBus.
                String simpleRouteBookStr = simpleRouteBook.toJson();
                ShareUtil.saveSimpleRouteBook(AppApplication.getContext(), book.getSimpleRouteBookLocalAlias(), simpleRouteBookStr);
                EventBus.getDefault().post(simpleRouteBook);
            }
        } else {
            // Nodes are stored before the track conversion starts, so getRouteBookNode can show
            // them while points are still being computed.
            rbNodeList = rb.getRoutebookNodeList();
            // 是否显示全程节目单界面
            if (needEdit) {
                mIView.showEditView(rbNodeList);
            }
            // The track string is converted using the book's coding type on the io thread; if
            // conversion throws, only a log line is written and nothing is drawn.
            if (!StringUtil.isEmpty(rb.getTracks())) {
                Observable.create((ObservableEmitter<RecordMapInfo> e) -> {
                    recordMapInfo = RecordUtil.stringToGcj02LatLng(rb.getTracks(), rb.getCodingType());
                    pointList = recordMapInfo.getLatLngList();
                    e.onNext(recordMapInfo);
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                mapInfo -> mIView.drawRouteBookTrack(mapInfo, rb, routeBookId),
                                throwable -> LogUtil.e(TAG, "throwable Exception")
                        );
            } else {
                // An empty list makes the marker methods return without touching the view.
                pointList = new ArrayList<>();
            }
        }
    }

    @Override
    public String getRouteBookName() {
        return routeBookName;
    }

    @Override
    public void addTrackMarker(int position) {
        if (mIView == null || mIModel == null) {
            return;
        }
        if (pointList == null || pointList.size() <= 0) {
            return;
        }
        // Example: with 10 points, positions 0 to 9 place a marker and 10 or more are ignored.
        if (position < pointList.size()) {
            mIView.addTrackMarker(pointList.get(position));
        }
    }

    @Override
    public void updateTrackMarker(int position) {
        if (mIView == null || mIModel == null) {
            return;
        }
        if (pointList == null || pointList.size() <= 0) {
            return;
        }
        if (position < pointList.size()) {
            // Same bounds rule as addTrackMarker, but moves the existing marker instead of adding
            // one.
            mIView.updateTrackMarker(pointList.get(position));
        }
    }

    @Override
    public void deleteRouteBook() {
        // routeBookId is set only when a SimpleRouteBook came in the Bundle; without it this
        // method does nothing, otherwise the view shows the delete prompt with true.
        if (mIView == null || mIModel == null) {
            return;
        }

        // 需要同时删除本地简单路书以及网络路书
        if (!StringUtil.isEmpty(routeBookId)) {
            // 删除网络路书，需网络菊花
            mIView.showDeleteRouteBookTip(true);
        }
    }

    /**
     * 删除本地路书
     */
    @Override
    public void deleteLocalRouteBook(BookDetailActivity activity) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // 1 删除路书文件
        RouteBookHelper.delRouteBook(activity.getApplicationContext(), routeBookName);
        // 2. 成功
        mIView.showToast(activity.getString(R.string.book_delete_success));
        // 3. 删除记录值
        ShareUtil.deleteSimpleRBTrackMap(activity.getApplicationContext(), RouteBookHelper.getFileName(routeBookName));

        // Event code 0 is posted after the file and its track-map entry are removed and before the
        // activity closes.
        RouteBookEvent event = new RouteBookEvent();
        event.setEvent(0);
        EventBus.getDefault().post(event);



        // 4. 结束
        activity.finish();
    }

    /**
     * 删除服务端路书
     */
    @Override
    public void deleteNetRouteBook() {
        if (mIView == null || mIModel == null) {
            return;
        }
        // 检查网络
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }

        // The user is read from LitePal on the first server delete and reused afterwards.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }

        // Both outcomes go to onDeleteRouteBookBack, with null standing for a failed request.
        mIModel.deleteNetRouteBook(routeBookId, user.getToken()) .subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(ApiException e) {
                onDeleteRouteBookBack(null);
            }

            @Override
            public void onNext(String msg) {
                onDeleteRouteBookBack(msg);
            }
        });
    }

    /**
     * 获取全程节目单的节点列表
     */
    @Override
    public void getRouteBookNode() {
        // No checks are made here: before a load finishes, both values are passed as null.
        mIView.showRouteBookNode(routeBook, rbNodeList);
    }

    private void onDeleteRouteBookBack(String response) {
        if (mIView == null || mIModel == null) {
            return;
        }
        // 1. 结果为空，提示网络请求失败
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.book_delete_fail));
            return;
        }

        // 2. 解析结果
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // Success needs status "ok" and ret "0"; for example, status "ok" with ret "1" shows
            // the failure toast and keeps the local file.
            String ret = jsonObject.getString("ret");
            // 请求成功
            if ("ok".equals(status) && "0".equals(ret)) {
                // 从 手机 删除路书
                RouteBookHelper.delRouteBook(AppApplication.getContext(), routeBookName);
                mIView.showDeleteNetRouteBookSuccess(routeBookName);
            } else {
                mIView.showToast(mIView.getResString(R.string.book_delete_fail));
            }
        } catch (JSONException e) {
            // A body that is not valid JSON or lacks a key only prints the trace, with no message
            // to the user.
            e.printStackTrace();
        }
    }
}
