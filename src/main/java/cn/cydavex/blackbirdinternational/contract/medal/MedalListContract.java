/*
 * Sets out the medal list screen's contract. The presenter reads its arguments from a Bundle,
 * loads or refreshes medals through the model and opens a detail screen for a chosen Honor. The
 * model offers two String callback requests, one for all medals and one for the user's own, and
 * each returns a Disposable. The view receives the Honor list or switches to an empty or network
 * error state.
 */
package cn.cydavex.blackbirdinternational.contract.medal;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 勋章列表界面
 */

public interface MedalListContract {

    /**
     * finishRefresh and clearData are kept apart from showMedals, so stopping the refresh
     * indicator and emptying the list can happen independently of delivering new items.
     */
    interface IMedalListView extends IBaseActivity {

        /**
         * 刷新结束
         */
        void finishRefresh();

        /**
         * 清除列表数据
         */
        void clearData();

        /**
         * 展示网络错误视图
         */
        void showNetworkError();

        /**
         * 展示空数据视图
         */
        void showEmptyView();

        /**
         * 展示勋章列表
         * @param medalList
         */
        void showMedals(List<Honor> medalList);
    }

    interface IMedalListModel extends IBaseModel {
        
        /**
         * 检测所有的勋章
         * @param simpleCallBack
         * @return
         */
        Disposable checkAllMedals(SimpleCallBack<String> simpleCallBack);

        /**
         * 检查个人勋章
         * @param simpleCallBack
         * @return
         */
        Disposable checkMyMedals(SimpleCallBack<String> simpleCallBack);
    }

    /**
     * getMedals and updateMedals are separate entry points for loading and refreshing, while
     * initParam takes the Intent extras as a Bundle.
     */
    abstract class AbstractMedalListPresenter extends BasePresenter<IMedalListModel, IMedalListView> {

        /**
         * Intent传值
         * @param bundle
         */
        public abstract void initParam(Bundle bundle);

        /**
         * 跳转到勋章详情
         * @param honor
         */
        public abstract void gotoMedalDetailActivity(Honor honor);

        /**
         * 获取勋章列表
         */
        public abstract void getMedals();

        /**
         * 刷新勋章列表
         */
        public abstract void updateMedals();

        /**
         * 释放
         */
        public abstract void onDestroy();
    }
}
