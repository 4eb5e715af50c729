/*
 * Fetches paged kudos lists from the server and feeds them to the view: type 0 reads a streamId
 * and parses a "kudos" array, any other type reads a friendId and parses an "accounts" array.
 * initParam reads type first and initData uses it to choose which id key to read, so they must be
 * called in that order. getHasKudosList restarts at page 0 and getHasKudosListMore asks for the
 * next page, while isLoading drops any call made while a request is outstanding. callBack handles
 * both JSON replies and failures, rolling page back when a later page fails.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.contract.record.StreamKudosContract;
import cn.cydavex.blackbirdinternational.model.record.StreamKudosModel;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonSearchActivity;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamKudosPresenter extends StreamKudosContract.AbstractStreamKudosPresenter {
    private static final String TAG = "StreamKudosPresenter";

    private Disposable disposable;

    /**
     * Stays -1 when no bundle is given, and initParam still passes it to showKudosTitle.
     */
    private int type = -1;//表示的是点赞人有哪些或者有哪些人点赞
    private int page = 0;//表示第几页
    private long id = 0L; //动态id或好友id

    /**
     * Set before each request and cleared first thing in callBack, so a refresh or load-more call
     * made while a request is in flight does nothing.
     */
    private volatile boolean isLoading = false;


    public static StreamKudosPresenter getInstance() {
        return new StreamKudosPresenter();
    }


    @Override
    public StreamKudosContract.IStreamKudosModel getModel() {
        return StreamKudosModel.getInstance();
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            type = savedInstanceState.getInt("type");
        }
        mIView.showKudosTitle(type);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            if(type == 0){
                id = savedInstanceState.getLong("streamId");
            }else{
                id = savedInstanceState.getLong("friendId");
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getHasKudosList() {
        if(isLoading){
            return;
        }
        // Resetting to page 0 makes callBack finish the refresh indicator and replace the list
        // rather than append.
        page = 0;
        isLoading = true;
        disposable = mIModel.getHasKudosList(page,id,type, simpleCallBack);
    }

    @Override
    public void getHasKudosListMore() {
        if(isLoading){
            return;
        }
        // The page is bumped before the request and rolled back in callBack on failure, so the
        // next "load more" after an error requests the same page again.
        page ++;
        isLoading = true;
        disposable = mIModel.getHasKudosList(page,id,type, simpleCallBack);
    }

    private SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            // Errors are passed as null so callBack takes the network-failure path.
            callBack(null);
        }

        @Override
        public void onSuccess(String ret) {
            callBack(ret);
        }

    };

    private void callBack(String ret){
        isLoading = false;

        // Page 0 is a refresh, so its indicator stops whatever the outcome.
        if(page==0){
            mIView.finishRefresh();
        }

        //如果是网络错误
        if(StringUtil.isEmpty(ret)){
            // Failure handling used three times in this method: on page 0 the full network error
            // is shown; on later pages a load-more error is shown and page steps back, e.g. a
            // failed page 3 leaves page at 2.
            if(page==0){
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                page--;
            }
            return;
        }
        LogUtil.e(TAG,ret);

        try {
            JSONObject object = new JSONObject(ret);
            if("ok".equals(object.getString("status"))){
                // A missing "more" key throws and takes the failure path; the value "NO" shows the
                // no-more-data footer after the list is updated.
                String more = object.getString("more");
                List<Kudos> list = new ArrayList<>();
                if(type == 0){
                    JSONArray array = object.getJSONArray("kudos");
                    for (int i = 0, length = array.length(); i < length; i++) {
                        list.add(Kudos.parseFramJSON(array.getJSONObject(i)));
                    }
                }else{
                    JSONArray array = object.getJSONArray("accounts");
                    for (int i = 0, length = array.length(); i < length; i++) {
                        list.add(Kudos.parseFramJSON(array.getJSONObject(i)));
                    }
                }
                // The first page clears old content only when it brings entries; an empty first
                // page shows the empty view, and an empty later page adds nothing.
                if(list.size() > 0){
                    if(page==0){
                        mIView.clearData();
                    }
                    mIView.updateContentList(list);
                }else{
                    //没有更多的数据
                    if(page==0){
                        mIView.showEmptyView();
                    }
                }
                if("NO".equals(more)){
                    mIView.showNoMoreData();
                }
            }else{
                if(page==0){
                    mIView.showNetworkError();
                }else{
                    mIView.showLoadMoreError();
                    page--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(page==0){
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                page--;
            }
        }

    }

    @Override
    public void goToPersonInfoActivity(Kudos kudos) {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The account id string is parsed as a long; a non-numeric value throws
        // NumberFormatException here.
        bundle.putLong("friendId", Long.parseLong(kudos.getAccountId()));
        bundle.putString("age",kudos.getAge());
        bundle.putString("nickname",kudos.getNickname());
        bundle.putString("portrait",kudos.getPortrait());
        bundle.putString("gender",kudos.getGender());
        bundle.putString("from",null);
        mIView.startNewActivity(PersonInfoActivity.class,bundle);
    }

    @Override
    public void goToPersonSearchActivity() {
        if(mIView == null){
            return;
        }
        mIView.startNewActivity(PersonSearchActivity.class);
    }

    @Override
    public void onDestroy() {
        // Disposes the outstanding page request when the screen is destroyed.
        if(disposable!=null&&!disposable.isDisposed()){
            disposable.dispose();
            disposable=null;
        }
    }
}
