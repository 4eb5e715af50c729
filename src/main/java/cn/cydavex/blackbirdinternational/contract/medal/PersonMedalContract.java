/*
 * Describes the contract for a screen listing one user's medals. The presenter takes its arguments
 * from a Bundle, fetches that user's medals through the model and opens a detail screen for a
 * selected Honor. The model's single request delivers a String response to a SimpleCallBack and
 * returns a Disposable for cancelling it. The view shows the Honor list, an empty state or a
 * network error, and resolves string resources by id.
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
 * 我收藏的/获得的勋章
 */

public interface PersonMedalContract {

    interface IPersonMedalView extends IBaseActivity {

        /**
         * 展示网络错误
         */
        void showNetworkError();

        /**
         * 展示空数据界面
         */
        void showEmptyView();

        /**
         * 展示勋章列表
         * @param medalLists 勋章列表数据
         */
        void showMedals(List<Honor> medalLists);

        /**
         * 获取资源文件字符串
         * @param res
         * @return
         */
        String getResString(int res);
    }

    /**
     * The long user id is the only input choosing whose medals come back; unlike the medal list
     * contract, there is no request here for all medals.
     */
    interface IPersonMedalModel extends IBaseModel {

        /**
         * 获取用户勋章
         * @param user_id
         * @param simpleCallBack
         * @return
         */
        Disposable getUserMedals(long user_id,SimpleCallBack<String> simpleCallBack);
    }

    abstract class AbstractPersonMedalPresenter extends BasePresenter<IPersonMedalModel, IPersonMedalView> {

        /**
         * Intent传值
         * @param bundle
         */
        public abstract void initParam(Bundle bundle);

        /**
         * 获取勋章列表
         */
        public abstract void getMedals();

        /**
         * 跳转到勋章详情
         * @param honor
         */
        public abstract void gotoMedalDetailActivity(Honor honor);

        /**
         * Activity销毁时调用
         */
        public abstract void onDestroy();
    }
}
