/*
 * Loads one ride record, either from the server (when recordType is null or "network") or from a
 * local file, then parses its track into map points off the main thread and hands both to the view
 * to draw the route. initParam must run before initData, since it sets the recordType, recordId
 * and recordFile that initData branches on. Server replies arrive as JSON strings through
 * getOneRecordCallBack into callBack, which also keeps the account id and nickname that
 * onRouteBookClick later passes on. onActivityResult turns the loaded record into a RouteBook and
 * saves it locally, reading the recordMapInfo that showRecord produced. onDestroy disposes both
 * subscriptions.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordTrackDetailContract;
import cn.cydavex.blackbirdinternational.model.record.RecordTrackDetailModel;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDialogActivity;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.EvilTransform;
import cn.cydavex.blackbirdinternational.util.GoogleMapUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.RecordUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.gms.maps.model.LatLng;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class RecordTrackDetailPresenter extends RecordTrackDetailContract.AbstractRecordTrackDetailPresenter {
    private static final String TAG = "RecordTrackDetailPresenter";

    /**
     * Matched in onActivityResult to recognise the reply from BookDialogActivity; replies with any
     * other request code are ignored.
     */
    private static final int GET_ROUTE_BOOK_NAME_REQUEST_CODE = 1;

    private Disposable getOneRecordDisposable;  //联网获取骑行记录
    private Disposable parseRecordDisposable;   //转换为轨迹点信息

    /**
     * Last record loaded; set by callBack, the file loader and showRecord, and read by
     * onActivityResult to build a route book. It stays null until a load succeeds.
     */
    private Record record = null;

    private String recordType;
    private long recordId;
    private String recordFile;
    private String accountId;
    private String nickName;

    /**
     * Filled by showRecord on a computation thread; the local-record branch of onActivityResult
     * dereferences it, so a track parse must have finished before a route book is created.
     */
    private RecordMapInfo recordMapInfo;

    /**
     * recordType value that selects the server fetch; any other non-null value means recordFile
     * holds a local path.
     */
    private final String NETWORK = "network";//真实的联网

    @Override
    public RecordTrackDetailContract.IRecordTrackDetailModel getModel() {
        return RecordTrackDetailModel.newInstance();
    }

    /**
     * Both outcomes go to callBack; an error is passed as null so callBack shows the network-error
     * toast.
     */
    private SimpleCallBack<String> getOneRecordCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            callBack(null);
        }

        @Override
        public void onSuccess(String ret) {
            callBack(ret);
        }
    };

    /**
     * Replies arriving after the view is gone are dropped.
     */
    private void callBack(String ret) {
        if (mIView == null) {
            return;
        }
        if(StringUtil.isEmpty(ret)){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        LogUtil.e(TAG, ret);
        try {
            JSONObject object = new JSONObject(ret);
            String status = null;
            String func = null;
            // Keys are read only when their names appear somewhere in the raw text, so an absent
            // key leaves null and the reply falls through to the failure branch instead of
            // throwing.
            if(ret.contains("status")){
                status = object.getString("status");
            }
            if(ret.contains("func")){
                func = object.getString("func");
            }
            // Only status "ok" with func "getOneRecord" updates the record; a non-ok getOneRecord
            // reply shows the error toast, and any other func is ignored.
            if("ok".equals(status)){
                //更新界面
                if("getOneRecord".equals(func)){
                    // Account id and nickname are kept for onRouteBookClick; a missing key throws
                    // a JSONException, which lands in the catch below and shows the error toast.
                    JSONObject recordJSON = object.getJSONObject("record");
                    JSONObject account = recordJSON.getJSONObject("account");
                    accountId = account.getString("accountId");
                    nickName = account.getString("nickname");
                    //获取骑行记录成功
                    record = Record.parseFramJSON(recordJSON);
                    LogUtil.e(TAG, record.toString());
                    showRecord(record);
                }
            }else{
                if("getOneRecord".equals(func)){
                    //获取骑行记录失败
                    mIView.showToast(mIView.getResString(R.string.record_track_detail_get_record_error));
                }
            }
        } catch (Exception e) {
            mIView.showToast(mIView.getResString(R.string.record_track_detail_get_record_error));
            LogUtil.e(TAG, "parsing json error");
        }
    }

    public RecordTrackDetailPresenter() {
    }

    public static RecordTrackDetailPresenter newInstance() {
        return new RecordTrackDetailPresenter();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        if (getOneRecordDisposable != null && !getOneRecordDisposable.isDisposed()) {
            getOneRecordDisposable.dispose();
            getOneRecordDisposable = null;
        }

        if (parseRecordDisposable != null && !parseRecordDisposable.isDisposed()) {
            parseRecordDisposable.dispose();
            parseRecordDisposable = null;
        }
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        // Local records store a file path and server records a numeric id; with no recordType the
        // id branch runs, and Bundle.getLong gives 0 for a missing key.
        if (savedInstanceState != null) {
            recordType = savedInstanceState.getString("recordType");
            if(recordType != null && !NETWORK.equals(recordType)){
                recordFile = savedInstanceState.getString("recordFile");
            }else{
                recordId = savedInstanceState.getLong("recordId");
            }
        }
    }

    @Override
    public void initData() {
        // Same branch rule as initParam; for local records recordId becomes -1, which is what
        // makes onActivityResult's recordId<=0 test build the book from local user data.
        if(recordType != null && !NETWORK.equals(recordType)){
            // 本地记录没有服务器端id
            recordId = -1L;
            getRecord(recordFile);
        }else{
            getRecord();
        }
    }

    @Override
    public void getRecord() {
        if (mIModel == null) return;
        // The returned disposable is kept so onDestroy can cancel the request.
        getOneRecordDisposable = mIModel.getOneRecord(recordId,getOneRecordCallBack);
    }

    @Override
    public void getRecord(String filePath) {
        // The file is read on a new thread and delivered on the main thread, reusing
        // getOneRecordDisposable so onDestroy cancels it too. Any exception while reading reaches
        // the error handler and its toast; in RxJava 2 a null record passed to onNext is also
        // turned into an error.
        getOneRecordDisposable = Observable.create((ObservableEmitter<Record> e) ->
                e.onNext(SportRecord.readRecordFromFile(filePath,false)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Record record) -> {
                    this.record = record;
                    showRecord(record);
                }, (Throwable e) -> {
                    mIView.showToast(mIView.getResString(R.string.record_track_detail_get_record_error));
                });
    }

    @Override
    public void showRecord(Record record) {
        // A null record leaves the previous record and drawing unchanged.
        if (record == null) {
            return;
        }
        this.record = record;
        // recordMapInfo is assigned as a side effect inside the emitter so onActivityResult can
        // read it later; drawRoute runs on the main thread, and parse errors are swallowed, so the
        // route is then simply not drawn.
        parseRecordDisposable = Observable.create((ObservableEmitter<RecordMapInfo> e) ->
                e.onNext(recordMapInfo = RecordUtil.stringToLatLng(this.record.getTrack(),false)))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RecordMapInfo info) -> mIView.drawRoute(this.record, info), (Throwable throwable) -> {
                });
    }

    @Override
    public void onRouteBookClick(Context context) {
        Intent intent=new Intent();
		// recordId is -1 for local records; accountId and nickName are only set by a server reply,
		// so they stay null for local records.
		intent.putExtra("recordId", recordId);
		intent.putExtra("accountId", accountId);
		intent.putExtra("nickname", nickName);
        mIView.startNewActivityForResult(BookDialogActivity.class,intent, GET_ROUTE_BOOK_NAME_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context, List<LatLng> latLngs) {
        if (requestCode == GET_ROUTE_BOOK_NAME_REQUEST_CODE) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            String name = data.getExtras().getString("alias");
            LogUtil.e("TAG","路书的name="+name);
            // An empty or missing alias means no route book is created.
            if (name == null || "".equals(name)) {
                return;
            }
            // Needs both the map points from the view and a loaded record; otherwise the "record
            // null" toast is shown.
            if (latLngs != null && record != null) {
            	RouteBook rb=new RouteBook();
            	// Records without a positive server id, such as local ones at -1, get a book built
            	// from the first stored User with empty placeholder fields; server records copy
            	// every field the dialog returned.
            	if(recordId<=0) {
                	User user=LitePal.findFirst(User.class);
            		rb.setName("");
            		rb.setVersion(3);
            		rb.setDistance(0L);
            		rb.setTimeFrame(60);
            		rb.setTracksWithGeoPoints2(GoogleMapUtil.stringToGeoPointList(record.getTrack()));
            		rb.setAccountId(String.valueOf(user.getAccountid()));
            		rb.setAlias(name);
            		rb.setBookUrl("");
            		rb.setCreateTime("");
            		rb.setDownloadTimes(0);
            		rb.setDuration("");
            		rb.setNickname(user.getNickname());
            		rb.setRampHeight("");
            		rb.setRefRecordId("");
            		rb.setRoutebookId("");
            		rb.setLastDownloadTime("");
            		rb.setPortrait("");
            		// The coding type is chosen from the first track point: outside China gives
            		// WGS-84, inside gives GCJ-02; an empty track defaults to WGS-84.
            		if(recordMapInfo.getLatLngList().size()>0) {
            			if(EvilTransform.outOfChina(recordMapInfo.getLatLngList().get(0).latitude, recordMapInfo.getLatLngList().get(0).longitude)) {
            				//不在国内
            				rb.setCodingType("WGS-84");
            			}else {
            				rb.setCodingType("GCJ-02");
            			}
            		}else {
        				rb.setCodingType("WGS-84");
        			}
            		rb.setTrackMap("");

            	}else {
            		rb.setName(data.getStringExtra("routebookName"));
            		rb.setVersion(3);
            		// Long.parseLong throws NumberFormatException if the "distance" extra is
            		// missing or not numeric.
            		rb.setDistance(Long.parseLong(data.getStringExtra("distance")));
            		rb.setTimeFrame(60);
            		rb.setTracksWithGeoPoints2(GoogleMapUtil.stringToGeoPointList(record.getTrack()));
            		rb.setAccountId(data.getStringExtra("accountId"));
            		rb.setAlias(name);
            		rb.setBookUrl(data.getStringExtra("bookUrl"));
            		rb.setCreateTime(data.getStringExtra("createTime"));
            		rb.setDownloadTimes(data.getIntExtra("downloadTimes", 0));
            		rb.setDuration(data.getStringExtra("duration"));
            		rb.setNickname(data.getStringExtra("nickname"));
            		rb.setRampHeight(data.getStringExtra("rampHeight"));
            		// Links the book back to the server record it was made from.
            		rb.setRefRecordId(String.valueOf(recordId));
            		rb.setRoutebookId(data.getStringExtra("routebookId"));
            		rb.setLastDownloadTime(data.getStringExtra("lastDownloadTime"));
            		rb.setPortrait(data.getStringExtra("portrait"));
            		rb.setCodingType(data.getStringExtra("codingType"));
            		rb.setTrackMap(data.getStringExtra("trackMap"));

            	}
                //存储路书到本地
            	boolean isSuccess=RouteBookHelper.saveRbxRouteBook(rb,context.getApplicationContext());
            	if(isSuccess){
            		mIView.showToast(mIView.getResString(R.string.book_create_success));
            	}
            } else {
                mIView.showToast(mIView.getResString(R.string.book_create_record_null));
            }
        }
    }


}
