/*
 * Defines the MVP contract for the about screen. The model checks for a new version and reports
 * back through a callback. The view shows loading, the cache size and the version result. The
 * abstract presenter binds the two through BasePresenter's type parameters. The presenter receives
 * cache, version and privacy actions, and the view's show and update methods are the outlets those
 * actions report through.
 */
package cn.cydavex.blackbirdinternational.contract.more;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

/**
 * 关于界面 契约接口
 */
public interface AboutContract {

    /**
     * checkVersion hands back the request's Disposable so the caller can cancel it, and the reply
     * reaches the SimpleCallBack as a raw String.
     */
    interface IAboutModel extends IBaseModel {

        /**
         * 检查新版本
         */
        Disposable checkVersion(String version, SimpleCallBack<String> callBack);
    }

    interface IAboutView extends IBaseActivity {

        /**
         * 显示加载中界面
         */
        void showLoadingView(String message);

        /**
         * 关闭加载中界面
         */
        void closeLoadingView();

        void getCacheNum();

        /**
         * Lets the presenter turn an Android string resource id into text through the view, since
         * no presenter method here receives a Context.
         */
        String getResString(int resId);

        /**
         * 显示缓存大小
         */
        void showCacheNum(String num);

        /**
         * 显示已经是最低版本
         */
        void showLeastVersion();

        /**
         * 更新版本
         */
        void updateVersion(String versionName, int versionNumber, String url, String content);

    }

    /**
     * Binds IAboutModel and IAboutView as BasePresenter's two type parameters; onDestroy is the
     * teardown hook where a Disposable from checkVersion can be released.
     */
    abstract class AbstractAboutPresenter extends BasePresenter<IAboutModel, IAboutView> {
        /**
         * 获取缓存的大小
         * */
        public abstract void getCacheSize();

        /**
         * 清楚缓存
         */
        public abstract void clearCache();

        /**
         * 检查新版本
         */
        public abstract void getCheckVersion();

        /**
         * 隐私协议
         */
        public abstract void toPrivacy();

        /**
         * 界面销毁时调用
         */
        public abstract void onDestroy();


    }

}
