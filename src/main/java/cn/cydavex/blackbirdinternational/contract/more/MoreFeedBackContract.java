/*
 * Defines the MVP contract for sending feedback text with media picked in the picture library. The
 * presenter's uploadContent receives the text and the LocalMedia list, and uploadToSever takes a
 * single path. The model's uploadToServer returns an Observable of the server's String reply. The
 * view shows and closes a loading view around this work and hears of success through
 * onUploadResult.
 */
package cn.cydavex.blackbirdinternational.contract.more;

import android.content.Context;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;

import java.util.List;

/**
 * 上传反馈界面
 */
public interface MoreFeedBackContract {

    interface IMoreFeedBackModel extends IBaseModel {
        /**
         * Returns an Observable rather than taking a callback, so the presenter subscribes to it
         * and owns that subscription; content, path and time go together in one request.
         */
        Observable<String> uploadToServer(String content, String path, String time);
    }

    interface IMoreFeedBackView extends IBaseActivity {
        /**
         * 获取到文件路径，进行文件上传
         */
        void uploadStreamContent();

        /**
         * 文件上传成功
         */
        void onUploadResult();

        /**
         * 显示加载中界面
         *
         * @param message
         */
        void showLoadingView(String message);

        /**
         * 关闭加载中界面
         */
        void closeLoadingView();

        /**
         * Resolves a string resource id for the presenter, such as the text passed to
         * showLoadingView.
         */
        String getResString(int resId);


    }

    /**
     * A Context is passed into init and uploadContent on each call rather than being held by
     * anything in this contract.
     */
    abstract class AbstractMoreFeedBackPresenter extends BasePresenter<IMoreFeedBackModel, IMoreFeedBackView> {

        /**
         * 初始化
         */
        public abstract void init(Context ctx);

        /**
         * 上传信息
         */
        public abstract void uploadContent(Context ctx, String content, List<LocalMedia> pathList);

        /**
         * 上传图片给后台
         */
        public abstract void uploadToSever(String path);

        /**
         * 界面销毁时调用，做一些清理
         */
        public abstract void onDestroy();
    }
}
