/*
 * Backs the About screen: it measures and clears the app's caches, opens the privacy page and
 * checks for a newer app version. getCacheSize measures the caches and share directories on a new
 * thread and passes the formatted total to the view on the main thread. That same step records the
 * two directory paths that clearCache later empties, so a size must be fetched before clearing.
 * Version checks go through the model with one shared callback, whose JSON reply picks between an
 * up-to-date notice, an update prompt and a failure toast. onDestroy stops any of the three
 * background jobs still running.
 */
package cn.cydavex.blackbirdinternational.presenter.more;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.more.AboutContract;
import cn.cydavex.blackbirdinternational.model.more.AboutModel;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.util.DataCleanManager;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONObject;

public class AboutPresenter extends AboutContract.AbstractAboutPresenter {

    /**
     * Directory paths set by getCacheNum and reused by clearCache; both stay null until a size has
     * been computed once.
     */
    private String cacheCache;
    private String cacheShare;
    /**
     * Byte counts kept between calls: if a directory is missing or measuring it throws, its
     * previous value is still added to the total.
     */
    private long cacheSize = 0;
    private long shareSize = 0;
    //Rx
    private Disposable getSizeDisposable;//获取大小
    private Disposable clearCacheDisposable;//清除缓存
    private Disposable checkVersionDisposable;//获取版本
    public static AboutPresenter getInstance() {
        return new AboutPresenter();
    }

    /**
     * One instance serves every version check; an error is turned into a null body, so
     * handleCheckVersionCallBack shows the network-error toast.
     */
    private SimpleCallBack<String> checkVersionCallBack=new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCheckVersionCallBack(null);
        }

        @Override
        public void onSuccess(String t) {
            handleCheckVersionCallBack(t);
        }
    };
    @Override
    public AboutContract.IAboutModel getModel() {
        return AboutModel.getInstance();
    }

    /**
     * Runs on a worker thread for getCacheSize. It sums both directory sizes before formatting
     * them, e.g. 3000 bytes of caches plus 2000 of share passes 5000 to getFormatSize.
     */
    private String getCacheNum() {
        cacheCache = Constants.getBlackBirdDir(Constants.BlackBirdDirType.CACHES);
        cacheShare = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE);
        File cacheDir = new File(cacheCache);
        File shareDir = new File(cacheShare);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            try {
                cacheSize = DataCleanManager.getFolderSize(cacheDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (shareDir.exists() && shareDir.isDirectory()) {
            try {
                shareSize = DataCleanManager.getFolderSize(shareDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long size = cacheSize + shareSize;
        return DataCleanManager.getFormatSize(size);
    }

    @Override
    public void getCacheSize() {
        // Emits a single value; the worker thread does the file walk, and the formatted string
        // reaches showCacheNum on the main thread.
        getSizeDisposable = Observable.create((ObservableOnSubscribe<String>) emitter -> emitter.onNext(getCacheNum())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> mIView.showCacheNum(s));
    }

    @Override
    public void clearCache() {
        if (mIView == null) {
            return;
        }
        // The wait dialog opened here is closed by the main-thread subscriber once all the
        // deletions have finished.
        mIView.showWaitDialog(mIView.getResString(R.string.about_clear_cacheing));
        // Deletes at the paths recorded by the last getCacheNum, then clears the HTTP and Glide
        // disk caches, all on a new thread.
        clearCacheDisposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
            DataCleanManager.deleteFolderFile(cacheCache, false);//删除caches目录
            DataCleanManager.deleteFolderFile(cacheShare, false);//删除share目录
            EasyHttp.clearCache();// 清除网络缓存
            GlideUtil.clearDiskCache(AppApplication.getContext());//清除磁盘(Disk)缓存
            emitter.onNext("");
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if (mIView == null) {//解决页面已被销毁，后台线程一直在运行，导致mIView ==null的问题
                return;
            }
            // Asking the view for the count again triggers a new measurement of the now-emptied
            // directories.
            mIView.getCacheNum();//更新size
            mIView.closeLoadingView();//关闭等待框
            // Glide's memory cache is cleared in this main-thread step, apart from the disk cache
            // cleared on the worker thread.
            GlideUtil.clearMemory(AppApplication.getContext());//清除内存(Memory)缓存
        });
    }

    @Override
    public void toPrivacy() {
        // Opens the privacy page in WebActivity, passing its address under the url extra.
        Intent intent = new Intent();
        intent.putExtra("url", "https://www.vendor.example/public/docs/privacy-policy");
        mIView.startNewActivity(WebActivity.class, intent);
    }

    @Override
    public void getCheckVersion() {
        // Needs both view and model. The wait dialog is closed in handleCheckVersionCallBack on
        // success and on error alike.
        if (mIView == null || mIModel == null) {
            return;
        }
        mIView.showWaitDialog(mIView.getResString(R.string.about_version_update));
        // The returned Disposable is kept so that onDestroy can cancel the request through
        // EasyHttp.
        checkVersionDisposable = mIModel.checkVersion(Constants.getVersion(), checkVersionCallBack);
    }

    @Override
    public void onStart() {

    }

    /**
     * With status ok, ret 1 means up to date. Any other ret needs a url, with currentVersion and
     * feature optional and defaulting to empty. For example, status ok, ret 2 and url u calls
     * updateVersion(u, 2, "", ""). An empty url ends quietly; a missing url or status throws and
     * shows the check-failed toast.
     */
    private void handleCheckVersionCallBack(String t) {
        if (mIView == null) {//解决页面已被销毁，后台线程一直在运行，导致mIView ==null的问题
            return;
        }
        mIView.closeLoadingView();//关闭等待框
        if (StringUtil.isEmpty(t)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        try {
            JSONObject json = new JSONObject(t);
            if ("ok".equals(json.getString("status"))) {
                int ret = json.getInt("ret");
                if (ret == 1) {
                    mIView.showLeastVersion();//当前版本是最新
                } else {
                    String url = json.getString("url");
                    String currentVersion = "";
                    String feature = "";
                    if (json.has("currentVersion")) {
                        currentVersion = json.getString("currentVersion");
                    }
                    if (json.has("feature")) {
                        feature = json.getString("feature");
                    }
                    if ("".equals(url)) {
                        return;
                    }
                    mIView.updateVersion(url, ret, currentVersion, feature);//更新版本提示
                }
            } else {
                mIView.showToast(mIView.getResString(R.string.about_verison_check_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIView.showToast(mIView.getResString(R.string.about_verison_check_fail));
        }
    }

    @Override
    public void onDestroy() {
        //Rx
        if (getSizeDisposable != null && !getSizeDisposable.isDisposed()) {
            getSizeDisposable.dispose();
            getSizeDisposable = null;
        }
        if (clearCacheDisposable != null && !clearCacheDisposable.isDisposed()) {
            clearCacheDisposable.dispose();
            clearCacheDisposable = null;
        }
        // The HTTP request is cancelled through EasyHttp rather than by dispose, and it is done
        // whether or not the request has already ended.
        if (checkVersionDisposable!=null) {
            EasyHttp.cancelSubscription(checkVersionDisposable);
            checkVersionDisposable = null;
        }
    }
}
