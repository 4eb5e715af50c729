/*
 * Declares the view, model and presenter roles for uploading a user's picked images. The presenter
 * is set up with a Context and a processor string, and receives a User plus a list of LocalMedia
 * in uploadImage. It then reports through the view's loading, success and failure callbacks. The
 * model interface adds no methods of its own to IBaseModel.
 */
package cn.cydavex.blackbirdinternational.contract.image;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface ImageUploadContract {
    /**
     * A successful upload hands the view an event constant string, while a failed one carries no
     * detail at all.
     */
    interface IImageUploadView extends IBaseActivity {

        /**
         * 显示上传进度框
         *
         * @param processor
         */
        void showLoadingView(String processor);

        /**
         * 关闭上传进度框
         */
        void closeLoadingView();

        /**
         * 上传图片
         */
        void uploadImage();

        /**
         * 上传成功
         */
        void uploadImageSuccess(String eventConstant);

        /**
         * 上传失败
         */
        void uploadImageFail();
    }

    interface IImageUploadModel extends IBaseModel {

    }

    /**
     * BasePresenter's type parameters bind this presenter to IImageUploadModel and
     * IImageUploadView, and onDestroy is its hook for releasing them.
     */
    abstract class AbstractImageUploadPresenter extends BasePresenter<IImageUploadModel, IImageUploadView> {

        /**
         * 初始化
         *
         * @param processor
         */
        public abstract void init(Context context,String processor);

        /**
         * 上传图片
         *
         * @param context
         * @param user        //当前用户对象
         * @param localMedias //上传的图片
         */
        public abstract void uploadImage(Context context, User user, List<LocalMedia> localMedias);

        /**
         * 释放
         */
        public abstract void onDestroy();
    }

}
