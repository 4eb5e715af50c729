/*
 * Fetches one user's medals (chosen by friendId) from the server and shows only those of type 1 or
 * 2, each marked as earned. getMedals starts the request, and its callback sends both success and
 * error to handleCheckMedals. That method checks the status, parses the "medals" array and shows
 * either the empty view or the filtered list. gotoMedalDetailActivity opens a detail page built
 * from the honor's release time and icon, and onDestroy cancels a pending request through
 * EasyHttp.
 */
package cn.cydavex.blackbirdinternational.presenter.honor;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.medal.PersonMedalContract;
import cn.cydavex.blackbirdinternational.model.medal.PersonMedalModel;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.presenter.user.PersonMedalDetailActivity;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户勋章一览p层
 */
public class PersonMedalPresenter extends PersonMedalContract.AbstractPersonMedalPresenter {

    /** 好友用户的id */
    private long friendId;
    /** 当前登录用户的等级 */
    private int level;
    /** 当前登录用户的昵称 */
    private String name;

    private Disposable getMedalsDisposable;


    public static PersonMedalPresenter getInstance(){
        return new PersonMedalPresenter();
    }


    @Override
    public PersonMedalContract.IPersonMedalModel getModel() {
        return PersonMedalModel.getInstance();
    }

    @Override
    public void initParam(Bundle data) {
        if (data != null){
            level = data.getInt("level");
            name = data.getString("name");
            // When data is null or has no "friendId", the id stays 0 and the request is sent for
            // 0.
            friendId = data.getLong("friendId");
        }
    }

    @Override
    public void onStart() {

    }

    /** 获取该用户的勋章 */
    @Override
    public void getMedals() {
        // No local cache is used here; every call goes to the server.
        getMedalsDisposable = mIModel.getUserMedals(friendId,getMedalsCallBack);
    }

    /** 获取数据回调 */
    private SimpleCallBack<String> getMedalsCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCheckMedals(null);
        }

        @Override
        public void onSuccess(String s) {
            handleCheckMedals(s);
        }
    };

    /** 获取该用户所有勋章数据处理 */
    private void handleCheckMedals(String s){
        // The callback can arrive after the view is gone, in which case nothing is shown.
        if (mIView == null){
            return;
        }
        if (StringUtil.isEmpty(s)){
            mIView.showNetworkError();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            if (!"ok".equals(status)){
                mIView.showNetworkError();
                return;
            }
            // The "medals" value is read as text and parsed again, so it must be a JSON array or a
            // string holding one.
            JSONArray medals = new JSONArray(jsonObject.getString("medals"));
            if (medals.length() < 1) {
                mIView.showEmptyView();
            }else {
                List<Honor> result = new ArrayList<>();
                for (int j = 0; j < medals.length(); j++) {
                    Honor honor = Honor.jsonToHonor(medals.getJSONObject(j));
                    //不是体能勋章，则不在该界面显示
                    if (honor == null || !(honor.getMedalType() == 1 || honor.getMedalType() == 2)){
                        continue;
                    }
                    //将获得的勋章放到集合
                    honor.setHasGet(true);
                    result.add(honor);
                }
                mIView.showMedals(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIView.showNetworkError();
        }
    }


    /** 跳转到勋章详情页面 */
    @Override
    public void gotoMedalDetailActivity(Honor honor) {
        if (mIView == null){
            return;
        }
        // Honors flagged "fill" open no detail page.
        if ("fill".equals(honor.getFlag())) {
            return;
        }
        Intent toDetailIntent = new Intent();
        toDetailIntent.putExtra("name", name);
        toDetailIntent.putExtra("level", level);
        // The description is the get-time resource string, the release time, a line break and the
        // get resource string.
        toDetailIntent.putExtra("description", mIView.getResString(R.string.person_medal_get_time) + honor.getReleaseTime() + "\n" + mIView.getResString(R.string.person_medal_get));
        toDetailIntent.putExtra("icon", honor.getMedalIcon());
        mIView.startNewActivity(PersonMedalDetailActivity.class,toDetailIntent);
    }

    @Override
    public void onDestroy() {
        if (getMedalsDisposable != null){
            // Cancelled through EasyHttp rather than by disposing the handle directly; it is then
            // set to null so a repeat call does nothing.
            EasyHttp.cancelSubscription(getMedalsDisposable);
            getMedalsDisposable = null;
        }
    }
}
