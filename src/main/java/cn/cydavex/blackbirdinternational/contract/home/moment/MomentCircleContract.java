package cn.cydavex.blackbirdinternational.contract.home.moment;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;

import java.util.List;

/**
 * 发朋友圈
 */

public interface MomentCircleContract {

    /**
     * View side of the post-a-moment screen; the presenter drives it through loading, content
     * upload, then the server call, and reports back via onUploadResult.
     */
    interface IMomentCircleView extends IBaseActivity {
        /**
         * 展示加载动画
         * @param content
         */
        void showLoadingView(String content);

        /**
         * 关闭加载动画
         */
        void closeLoadingView();

        /**
         * 上传动态内容
         */
        void uploadStreamContent();

        /**
         * 上传动态给服务器
         * @param id
         */
        void uploadStreamToSever(String id);

        /**
         * 上传动态内容的结果
         * @param stream
         * @param strId
         * @param result
         */
        void onUploadResult(Stream stream, String strId, String result);

        /**
         * 获取资源文件字符串
         * @param res
         * @return
         */
        String getResString(int res);
    }

    /**
     * Returns a cold Observable, so nothing is sent until the presenter subscribes; the presenter
     * owns that subscription and must dispose it in onDestroy.
     */
    interface IMomentCircleModel extends IBaseModel {
        /**
         * 上传动态给服务器
         * @param streamStr
         * @param user_id
         * @param processor
         * @param callback
         * @return
         */
        Observable<String> uploadStreamToServer(String streamStr, long user_id, String processor, String callback);
    }

    /**
     * Binds the moment model and view through BasePresenter; uploadStreamContent handles the media
     * list first, and uploadStreamToSever is then called with the resulting id.
     */
    abstract class AbstractMomentCirclePresenter extends BasePresenter <IMomentCircleModel, IMomentCircleView> {
        /**
         * 初始化
         * @param context
         */
        public abstract void init(Context context);

        /**
         * 上传动态内容
         * @param context
         * @param streamStr
         * @param localMedia
         * @param user_id
         */
        public abstract void uploadStreamContent(Context context, String streamStr, List<LocalMedia> localMedia, long user_id);

        /**
         * 上传动态给服务器
         * @param id
         * @param context
         * @param user_id
         */
        public abstract void uploadStreamToSever(String id, Context context, long user_id);

        /**
         * 释放
         */
        public abstract void onDestroy();
    }
}
