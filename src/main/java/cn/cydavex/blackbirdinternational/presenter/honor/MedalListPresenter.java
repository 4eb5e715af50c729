/*
 * Loads the medal catalogue and the signed-in user's earned medals, preferring locally cached
 * responses, then merges them into one list for the view. getMedals asks the server for the
 * catalogue only when the "allMedals" cache is empty. handleCheckMedals checks and caches that
 * reply, then fetches "myMedals" only if that cache is also empty, so the user's medals are always
 * requested after the catalogue, never alongside it. Once both caches hold data, getCapabilityData
 * reads the distance and ramp lists through MedalUtils, and computeMyMedal marks the earned
 * entries and builds their requirement strings before the list reaches the view. updateMedals
 * drops the "myMedals" cache and refetches it, and onDestroy disposes any pending request.
 */
package cn.cydavex.blackbirdinternational.presenter.honor;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.medal.MedalListContract;
import cn.cydavex.blackbirdinternational.model.medal.MedalListModel;
import cn.cydavex.blackbirdinternational.module.honor.bean.ChildHonor;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.MedalDetailActivity;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章列表p层
 */
public class MedalListPresenter extends MedalListContract.AbstractMedalListPresenter{
    private static final String TAG = "MedalListPresenter";

    /** 储存勋章数据的集合 */
    private List<Honor> capabilityList = new ArrayList<>();

    /**
     * Both request handles are kept so onDestroy can cancel a request that is still running when
     * the screen closes.
     */
    private Disposable checkMedalsDisposable; //检测所有勋章的rxjava对象
    private Disposable checkMyMedalsDisposable; //检测我的所有勋章的rxjava对象

    /** 当前登录用户的等级 */
    private int level;
    /** 当前登录用户的昵称 */
    private String name;
    /** 当前登录用户选择的语言 */
    private int savedLanguageType;

    /**
     * Returns a new presenter on every call, so each screen gets its own medal list and request
     * handles.
     */
    public static MedalListPresenter getInstance(){
        return new MedalListPresenter();
    }

    @Override
    public MedalListContract.IMedalListModel getModel() {
        return MedalListModel.getInstance();
    }

    @Override
    public void initParam(Bundle data) {
        // When data is null, level stays 0 and name stays null; both are only passed on to the
        // detail page.
        if (data != null){
            level = data.getInt("level");
            name = data.getString("name");
        }
        //当前用户选择的语言
        savedLanguageType = MultiLanguageUtil.getInstance().getLanguageType();
    }

    @Override
    public void onStart() {

    }

    /** 获取勋章数据 */
    @Override
    public void getMedals() {
        // The key "allMedals" must match the one handleCheckMedals saves under, or the catalogue
        // would be refetched on every load.
        String urlCache = HttpCache.getMedalsUrlCache("allMedals");
        if (StringUtil.isEmpty(urlCache)){
            //获取服务器所有可由用户自行获取的勋章
            checkMedalsDisposable = mIModel.checkAllMedals(checkMedalsCallBack);
            // Returns here because the catalogue callback goes on to fetch the user's medals,
            // which keeps the two requests in order.
            return;
        }
        String myMedalCache = HttpCache.getMedalsUrlCache("myMedals");
        if (StringUtil.isEmpty(myMedalCache)){
            //获取服务器上某个用户的所有勋章
            checkMyMedalsDisposable = mIModel.checkMyMedals(checkMyMedalsCallBack);
        }else {
            //本地存在数据，则从数据库中读取
            getCapabilityData();
        }
    }

    /** 获取勋章数据回调 */
    private SimpleCallBack<String> checkMedalsCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            // A failed request takes the same path as an empty reply and ends in showNetworkError.
            handleCheckMedals(null);
        }

        @Override
        public void onSuccess(String s) {
            handleCheckMedals(s);
        }
    };

    @Override
    public void updateMedals() {
        // The user's medals are refetched only when clearing the cache reports success; otherwise
        // nothing is requested.
        boolean clearMealsUrlCache = HttpCache.clearMealsUrlCache("myMedals");
        if (clearMealsUrlCache){
            checkMyMedalsDisposable = mIModel.checkMyMedals(checkMyMedalsCallBack);
        }
    }

    /** 检测所有勋章返回数据处理 */
    private void handleCheckMedals(String s){
        if (StringUtil.isEmpty(s)){
            mIView.showNetworkError();
            return;
        }
        try {
            LogUtil.e(TAG, "result:" + s);
            JSONObject jsonObject = new JSONObject(s);
            // getString throws JSONException when "status" or "func" is missing, and the catch
            // below turns that into a network error.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            // Both fields must match, so a reply with status "ok" but a different func is rejected
            // and is not cached.
            if (!"ok".equals(status) || !"getMedals".equals(func)){
                mIView.showNetworkError();
                return;
            }
            //将成功的数据缓存到本地
            HttpCache.saveMedalsUrlCache(s,"allMedals");
            //在获取所有勋章成功后，立即获取当前用户的勋章
            String myMedalCache = HttpCache.getMedalsUrlCache("myMedals");
            // Same branch as in getMedals, now reached with the catalogue already cached.
            if (StringUtil.isEmpty(myMedalCache)){
                checkMyMedalsDisposable = mIModel.checkMyMedals(checkMyMedalsCallBack);
            }else {
                //本地存在数据，则直接拼接数据
                getCapabilityData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIView.showNetworkError();
        }
    }

    /** 获取我的所有勋章回调 */
    private SimpleCallBack<String> checkMyMedalsCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCheckMyMedals(null);
        }

        @Override
        public void onSuccess(String s) {
            handleCheckMyMedals(s);
        }
    };

    /** 获取我的所有勋章数据处理 */
    private void handleCheckMyMedals(String s){
        // Called before any check so the refresh indicator stops on failure, on a bad reply and on
        // success alike.
        mIView.finishRefresh();
        if (StringUtil.isEmpty(s)){
            mIView.showNetworkError();
            return;
        }
        try {
            LogUtil.e(TAG,"RESULT:" + s);
            JSONObject jsonObject = new JSONObject(s);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if (!"ok".equals(status) || !"getMyMedals".equals(func)){
                mIView.showNetworkError();
                return;
            }
            LogUtil.e(TAG,"获取勋章成功：" + s);
            HttpCache.saveMedalsUrlCache(s,"myMedals");
            // Runs after the new reply is cached and before getCapabilityData reads the medal data
            // again.
            MedalUtils.clearData();
            //从本地数据库中读取勋章数据，拼接显示
            getCapabilityData();
        } catch (JSONException e) {
            e.printStackTrace();
            mIView.showNetworkError();
        }
    }

    /**
     * 获取勋章数据，并展示
     */
    private void getCapabilityData(){
       // Cleared first so a reload, for example after updateMedals, does not append a second copy
       // of every medal.
       capabilityList.clear();
        List<Honor> distanceHonorList = MedalUtils.getDistanceHonorList(AppApplication.getContext());
        List<Honor> rampHonorList = MedalUtils.getRampHonorList(AppApplication.getContext());
        // computeMyMedal changes these Honor objects in place, so they must be marked before they
        // are added to the shown list.
        computeMyMedal(distanceHonorList,rampHonorList);
        // Distance medals come first in the shown list, followed by ramp medals.
        capabilityList.addAll(distanceHonorList);
        capabilityList.addAll(rampHonorList);
        mIView.showMedals(capabilityList);
    }


    /**
     * 处理我的勋章数据，在所有的勋章种类中将得到的勋章显示
     * @param myHonorList1 里程类勋章
     * @param myHonorList2 峰峦类勋章
     */
    private void computeMyMedal(List<Honor> myHonorList1,List<Honor> myHonorList2){
        // Every catalogue entry is compared with every earned medal, so the work grows with the
        // product of the two list sizes.
        List<Honor> medalsHasGet = MedalUtils.getMyHonorList();
        for(int i = 0; i < myHonorList1.size(); i++){
            for (int j = 0; j < medalsHasGet.size(); j++) {
                // In this first list an earned record matches only when its type is 1 and its
                // medal id equals the catalogue entry's.
                if (medalsHasGet.get(j).getMedalType() == 1 && medalsHasGet.get(j).getMedalId() == myHonorList1.get(i).getMedalId()){
                    // The earned record's level, release time and record id replace the catalogue
                    // values; if two earned records match, the later one wins.
                    myHonorList1.get(i).setDiffi(medalsHasGet.get(j).getDiffi());
                    myHonorList1.get(i).setHasGet(true);
                    myHonorList1.get(i).setReleaseTime(medalsHasGet.get(j).getReleaseTime());
                    myHonorList1.get(i).setRecordId(medalsHasGet.get(j).getRecordId());

                    ChildHonor childHonor = MedalUtils.getChildHonorByMedalId(medalsHasGet.get(j).getMedalId(), medalsHasGet.get(j).getDiffi(), AppApplication.getContext());
                    if (childHonor != null){
                        // Language type 1 shows the English icon, 2 the Chinese icon, and any
                        // other value falls back to English; if no child honor exists for that id
                        // and level, the icon is left as it was.
                        if (savedLanguageType == 1){  //英语
                            myHonorList1.get(i).setIconNeedShowUrl(childHonor.getIconEn());
                        }else if (savedLanguageType == 2){   //中文
                            myHonorList1.get(i).setIconNeedShowUrl(childHonor.getIcon());
                        }else {  //默认显示英语
                            myHonorList1.get(i).setIconNeedShowUrl(childHonor.getIconEn());
                        }
                    }
                }
            }
            //生成特定的string
            String requirement = "";
            // Joins one "level,value" pair per child level with "|", where value is the text after
            // the first "/" in ruleRef. For example, levels 1 and 2 with ruleRefs "a/500" and
            // "b/1000" give "1,500|2,1000". Each ruleRef must contain a "/", and an empty child
            // list gives "".
            List<ChildHonor> childHonorList = myHonorList1.get(i).getChildHonorList();
            for (int j=0;j<childHonorList.size();j++){
                String ruleRef = childHonorList.get(j).getRuleRef();
                int diffi = childHonorList.get(j).getDiffi();
                String[] temp = ruleRef.split("/");
                // Only the last pair is written without the trailing "|"; the else-if below is
                // always true when reached.
                if (j < childHonorList.size() - 1){
                    requirement += diffi + "," + temp[1] + "|";
                }else if(j == childHonorList.size() - 1){
                    requirement += diffi + "," + temp[1];
                }
            }
            LogUtil.e(TAG,"type-distance" + requirement);
            myHonorList1.get(i).setRequirement(requirement);
        }

        // Same pass for the ramp list, where only earned records of type 2 can match.
        for(int i = 0; i < myHonorList2.size(); i++){
            for (int j = 0; j < medalsHasGet.size(); j++) {
                if (medalsHasGet.get(j).getMedalType() == 2 && medalsHasGet.get(j).getMedalId() == myHonorList2.get(i).getMedalId()){
                    myHonorList2.get(i).setDiffi(medalsHasGet.get(j).getDiffi());
                    myHonorList2.get(i).setHasGet(true);
                    myHonorList2.get(i).setReleaseTime(medalsHasGet.get(j).getReleaseTime());
                    myHonorList2.get(i).setRecordId(medalsHasGet.get(j).getRecordId());

                    ChildHonor childHonor = MedalUtils.getChildHonorByMedalId(medalsHasGet.get(j).getMedalId(), medalsHasGet.get(j).getDiffi(), AppApplication.getContext());
                    if (childHonor != null){
                        if (savedLanguageType == 1){  //英语
                            myHonorList2.get(i).setIconNeedShowUrl(childHonor.getIconEn());
                        }else if (savedLanguageType == 2){   //中文
                            myHonorList2.get(i).setIconNeedShowUrl(childHonor.getIcon());
                        }else {  //默认显示英语
                            myHonorList2.get(i).setIconNeedShowUrl(childHonor.getIconEn());
                        }
                    }
                }
            }
            //生成特定的string
            String requirement = "";
            List<ChildHonor> childHonorList = myHonorList2.get(i).getChildHonorList();
            for (int j=0;j<childHonorList.size();j++){
                // Builds the same "level,value|..." format as the distance loop above.
                String[] temp = childHonorList.get(j).getRuleRef().split("/");
                int diffi = childHonorList.get(j).getDiffi();
                if (j < childHonorList.size() - 1){
                    requirement += diffi + "," + temp[1] + "|";
                }else if(j == childHonorList.size() - 1){
                    requirement += diffi + "," + temp[1];
                }
            }
            LogUtil.e(TAG,"type-ramp" + requirement);
            myHonorList2.get(i).setRequirement(requirement);
        }
    }

    /** 跳转到勋章介绍页面 */
    @Override
    public void gotoMedalDetailActivity(Honor honor) {
        // allRuleRef is the requirement string set by computeMyMedal, so it is filled only for
        // honors that came through getCapabilityData.
        Intent toMedalDetail = new Intent();
        toMedalDetail.putExtra("type",honor.getMedalType());  //勋章大类型
        toMedalDetail.putExtra("category",honor.getMedalCategory());   //勋章小类型，方便对不同和勋章进行不同的处理
        toMedalDetail.putExtra("isGet",honor.isHasGet());
        toMedalDetail.putExtra("diffi",honor.getDiffi());    //当前的阶别
        // The total number of levels is the size of the honor's child list, which must not be null
        // here.
        toMedalDetail.putExtra("allDiffi",honor.getChildHonorList().size());  //总阶别
        toMedalDetail.putExtra("description",honor.getMedalDesc());
        toMedalDetail.putExtra("allRuleRef",honor.getRequirement());   //所有阶别的信息
        toMedalDetail.putExtra("icon",honor.getMedalIcon());
        toMedalDetail.putExtra("iconEn",honor.getMedalIconEn());
        toMedalDetail.putExtra("iconNeedShow",honor.getIconNeedShowUrl());  //需要显示的勋章图标的地址
        toMedalDetail.putExtra("name",name);
        toMedalDetail.putExtra("level",level);
        toMedalDetail.putExtra("descriptionEn",honor.getMedalDescEn());
        // This text is built even when the medal is not earned, in which case the release time may
        // be empty.
        String content = "于" + honor.getReleaseTime() + "\n获得" + honor.getMedalName() + "！";
        toMedalDetail.putExtra("content",content);
        toMedalDetail.putExtra("recordId",honor.getRecordId());
        // FLAG_ACTIVITY_CLEAR_TOP: if a detail page is already in the task, the activities above
        // it are closed instead of a new page being stacked on top.
        toMedalDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIView.startNewActivity(MedalDetailActivity.class,toMedalDetail);
    }

    @Override
    public void onDestroy() {
        // Each handle is set to null after it is disposed, so a second onDestroy does nothing.
        if (checkMedalsDisposable != null && !checkMedalsDisposable.isDisposed()){
            checkMedalsDisposable.dispose();
            checkMedalsDisposable = null;
        }
        if (checkMyMedalsDisposable != null && !checkMyMedalsDisposable.isDisposed()){
            checkMyMedalsDisposable.dispose();
            checkMyMedalsDisposable = null;
        }
    }
}
