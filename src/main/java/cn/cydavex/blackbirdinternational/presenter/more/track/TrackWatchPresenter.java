/*
 * Shows live locations of a team's users on a track. checkUserLocation stores the team key, saves
 * it to shared settings and asks the model for locations using the stored user's token. callBack
 * parses the reply and either hands the location array to the view or shows a toast. After the
 * first reply of any kind, a timer requests again every 20 seconds. Each tick reads updateTeamKey,
 * so a later checkUserLocation call changes which team is polled without adding a second timer.
 * onDestroy stops the timer.
 */
package cn.cydavex.blackbirdinternational.presenter.more.track;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.more.track.TrackWatchContract;
import cn.cydavex.blackbirdinternational.model.more.track.TrackWatchModel;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 *轨迹观察
 */
public class TrackWatchPresenter extends TrackWatchContract.AbstractTrackWatchPresenter{
    private static final String TAG = "TrackWatchPresenter";
    private User user;
    private String updateTeamKey;
    /**
     * Stays true until the first reply has been handled. It is passed to the view with the first
     * location list, and it makes sure the polling timer is created only once.
     */
    private boolean isFirst = true;
    /**
     * Handle of the polling timer, kept so onDestroy can stop it.
     */
    private Disposable disposable;

    public static TrackWatchPresenter getInstance(){
        return new TrackWatchPresenter();
    }

    @Override
    public TrackWatchContract.ITrackWatchModel getModel() {
        return TrackWatchModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void checkUserLocation(String teamKey) {
        updateTeamKey = teamKey;
        //记录用户正在观察的轨迹
        ShareUtil.saveTrackWatch(AppApplication.getContext(), teamKey);
        getCheckUserLocation(teamKey);
    }

    /**
     * The user row is loaded lazily on the first call. An empty key returns before any request is
     * made, so callBack never runs and polling never starts.
     */
    private void getCheckUserLocation(String teamKey){
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        if(StringUtil.isEmpty(teamKey)){
            return;
        }
        // Errors are mapped to callBack(null), so failed requests and empty replies take the same
        // path.
        mIModel.checkUserLocation(teamKey, user.getToken()).subscribe(new BaseSubscriber<String>(){
            @Override
            public void onError(ApiException e) {
                callBack(null);
            }

            @Override
            public void onNext(String s) {
                super.onNext(s);
                callBack(s);
            }
        });
    }

    private void callBack(String result){
        // Stops all handling once the view or model has been released.
        if(mIView == null || mIModel == null){
            return;
        }
        if(StringUtil.isEmpty(result)){
            // An empty first reply still starts polling, so a first request that failed gets
            // retried.
            if(isFirst){
                isFirst = false;
                //轮询获取用户位置
                disposable = Observable.interval(10,20, TimeUnit.SECONDS).subscribe(aLong -> {
                    TrackWatchPresenter.this.getCheckUserLocation(updateTeamKey);
                });
            }
            mIView.showToast(mIView.getResString(R.string.track_watch_get_exception));
            return;
        }
        try{
            JSONObject obj = new JSONObject(result);
            // getString throws JSONException when status or func is missing, and the catch below
            // turns that into an exception toast.
            String status = obj.getString("status");
            String func = obj.getString("func");
            if("ok".equals(status)){
                if("checkUserLocation".equals(func)){
                    JSONArray users = obj.getJSONArray("locations");
                    if(users != null && users.length() > 0){
                        // On the first successful reply isFirst is still true here, because it is
                        // cleared only further down.
                        mIView.updateLocation(users, isFirst);
                    }else{
                        mIView.showToast(mIView.getResString(R.string.track_watch_no_user_location));
                    }
                }else{
                    mIView.showToast(mIView.getResString(R.string.track_watch_get_fail));
                }
            }else{
                mIView.showToast(mIView.getResString(R.string.track_watch_get_fail));
            }

        }catch(JSONException e){
            LogUtil.e(TAG, "parse event info error!", e);
            mIView.showToast(mIView.getResString(R.string.track_watch_get_exception));
        }
        // Reached after success, server failure or a parse error alike, so the first reply of any
        // kind starts polling.
        if(isFirst){
            isFirst = false;
            //轮询获取用户位置
            disposable = Observable.interval(10, 20, TimeUnit.SECONDS).subscribe(aLong -> {
                TrackWatchPresenter.this.getCheckUserLocation(updateTeamKey);
            });
        }
    }

    @Override
    public void onDestroy() {
        // The field is nulled after disposing, so a second onDestroy call does nothing.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
    }

}
