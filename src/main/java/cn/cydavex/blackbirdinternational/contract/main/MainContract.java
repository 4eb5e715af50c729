/*
 * Defines the contract for the main screen. The presenter checks runtime and location permissions
 * against MainActivity, starts FCM token setup, forwards activity results and asks the model for
 * level and medal data. Each model call delivers its response as a String to a SimpleCallBack and
 * returns a Disposable that can cancel that request. The view only gives the presenter string
 * resources and a short snackbar.
 */
package cn.cydavex.blackbirdinternational.contract.main;

import android.content.Context;
import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

/**
 * 主界面
 */

public interface MainContract {

    interface IMainView extends IBaseActivity {

        /**
         * 获取界面字符串资源
         * @param res
         * @return
         */
        String getResString(int res);

        /**
         * 展示短时间内的SnackBar
         * @param message
         */
        void showSnackBarShort(String message);
    }

    /**
     * All three checks share one shape, a String callback in and a Disposable out, so a caller
     * with several checks pending must keep each Disposable to cancel them separately.
     */
    interface IMainModel extends IBaseModel {

        /**
         * 检查用户等级
         * @param simpleCallBack
         * @return
         */
        Disposable checkLevel(SimpleCallBack<String> simpleCallBack);

        /**
         * 检查所有的勋章
         * @param simpleCallBack
         * @return
         */
        Disposable checkMedals(SimpleCallBack<String> simpleCallBack);

        /**
         * 检查个人勋章
         * @param simpleCallBack
         * @return
         */
        Disposable checkMyMedals(SimpleCallBack<String> simpleCallBack);
    }

    /**
     * The permission methods take the concrete MainActivity rather than IMainView, so those checks
     * are tied to that activity class and not to the view interface.
     */
    abstract class AbstractMainPresenter extends BasePresenter<IMainModel, IMainView> {

        /**
         * 检查用户权限
         * @param activity
         */
        public abstract void checkPermissions(MainActivity activity);

        /**
         * 检查用户的位置权限
         * @param activity
         */
        public abstract void checkLocationPermission(MainActivity activity);

        /**
         * 检查所有的勋章
         */
        public abstract void checkAllMedals();

        /**
         * 启动fcm推送
         */
        public abstract void initFcmToken();

        /**
         * 当一个Activity结束会调用
         * @param context
         * @param requestCode
         * @param resultCode
         * @param data
         */
        public abstract void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

        /**
         * 释放引用
         */
        public abstract void onDestroy();
    }
}
