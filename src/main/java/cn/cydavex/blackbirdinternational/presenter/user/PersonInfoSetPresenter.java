/*
 * Lets the signed-in user edit their profile and upload a new portrait, and reports each result to
 * the view. The User row is loaded from LitePal once, in the constructor. The setters and saveInfo
 * change that object in memory, and it is written back to the local database only after the server
 * confirms the profile update. A portrait goes from the picture selector, through onActivityResult
 * and uploadPortrait, to a multipart POST. The reply updates the view and the in-memory portrait,
 * and the temporary compressed file is then deleted.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.user.PersonInfoSetContract;
import cn.cydavex.blackbirdinternational.event.user.UserEvent;
import cn.cydavex.blackbirdinternational.model.user.PersonInfoSetModel;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoSetActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class PersonInfoSetPresenter extends PersonInfoSetContract.AbstractPersonInfoSetPresenter {
    /**
     * Passed to the picture selector and matched again in onActivityResult, so a picked image
     * reaches uploadPortrait.
     */
    private static final int REQUEST_CODE_UPDATE_PORTRAIT = 1;
    /**
     * Holds the pending profile-update request so onDestroy can cancel it.
     */
    private Disposable updateUserInfoDisposable;
    /**
     * Both outcomes go to updateUserInfoCallBack. An error passes null, which only closes the
     * loading dialog.
     */
    private SimpleCallBack<String> updateUserInfoCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            e.printStackTrace();
            updateUserInfoCallBack(null);
        }

        @Override
        public void onSuccess(String s) {
            updateUserInfoCallBack(s);
        }
    };
    /**
     * Shared by every setter, saveInfo and the upload reply. It can be null when no User row is
     * stored, and the setters and saveInfo check for that.
     */
    private User user;

    /**
     * Each call builds a new presenter, and each one loads its own copy of the stored user.
     */
    public static PersonInfoSetPresenter getInstance() {
        return new PersonInfoSetPresenter();
    }

    @Override
    public PersonInfoSetContract.IPersonInfoSetModel getModel() {
        return PersonInfoSetModel.getInstance();
    }


    private PersonInfoSetPresenter() {
        user = LitePal.findFirst(User.class);
    }


    @Override
    public void onStart() {
    }

    @Override
    public void initView() {
        if (mIView == null) {
            return;
        }
        // The email shown comes from ShareUtil rather than from the stored row.
        user.setEmail(ShareUtil.getEmailNum(AppApplication.getContext()));
        mIView.showUserView(user);
    }

    @Override
    public void updatePortrait(PersonInfoSetActivity context) {
        final int columnCount = 4;
        int screenWidth = QMUIDisplayHelper.getScreenWidth(context);
        // Sets the thumbnail size for a four-column grid. For example, a 1080 px wide screen gives
        // 1080 / 4 = 270 px squares.
        int imageSize = screenWidth / columnCount;
        // The picked, cropped and compressed image comes back through the activity's
        // onActivityResult with REQUEST_CODE_UPDATE_PORTRAIT.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_Sina_style)//主题样式设置 具体参考 values/styles
                .selectionMode(PictureConfig.SINGLE)//多选 or 单选
                .imageSpanCount(columnCount)// 每行显示个数
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//压缩图片保存地址
                .glideOverride(imageSize, imageSize)// 长宽 高必须大于0 才有效果
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                .isGif(false)// 是否显示gif图片
                .previewEggs(true) // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(120)// 小于120kb的图片不压缩
                .forResult(REQUEST_CODE_UPDATE_PORTRAIT);//结果回调onActivityResult code
    }

    @Override
    public void onActivityResult(PersonInfoSetActivity context, int requestCode, int resultCode, Intent data) {
        // Cancelled picks and unknown request codes fall through and do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_PORTRAIT:
                    uploadPortrait(data);
                    break;
            }
        }
    }

    @Override
    public void setSex(int sex) {
        if (user != null) {
            // Gender is stored as text, so 1 becomes "1".
            user.setGender(sex + "");
        }
    }

    @Override
    public void setAge(String age) {
        if (user != null) {
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
            // nothing here catches it.
            user.setAge(Integer.parseInt(age));
        }
    }

    @Override
    public void setWeight(String weight) {
        if (user != null) {
            user.setWeight(Integer.parseInt(weight));
        }
    }

    /**
     * Sets the name and signature, shows the loading dialog, then sends the whole user object,
     * including any earlier setSex, setAge and setWeight changes.
     */
    @Override
    public void saveInfo(String username, String signature) {
        if (user != null) {
            user.setNickname(username);
            user.setSignature(signature);
            /*
             *@description 显示加载Dialog
             */
            mIView.showCustomDialogView(mIView.getResString(R.string.person_info_set_save_info));
            updateUserInfoDisposable = mIModel.updateUserInfo(user, updateUserInfoCallBack);
        }
    }


    @Override
    public void goToAccountCancel() {
        Bundle bundle = new Bundle();
        // The language type picks which account-deletion page WebActivity loads.
        int type = MultiLanguageUtil.getInstance().getLanguageType();
        LogUtil.e("goToAccountCancel", "type:" + type);
        String actUrl = "";
        // language types 1 and 4 open the English page
        if (1 == type ||
                4 == type) {
            actUrl = "https://www.sportapp.example/appH5/deleteAccount/en";
        } else {
            actUrl = "https://www.sportapp.example/appH5/deleteAccount/cn";
        }
        bundle.putString("url", actUrl);
        mIView.startNewActivity(WebActivity.class, bundle);
    }

    private void uploadPortrait(Intent data) {
        // Only the first entry is used, since the selector runs in single-selection mode.
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        if (result.size() > 0) {
            String path;
            LocalMedia media = result.get(0);
            // The compressed copy is preferred. The original path is used when no compression
            // happened or no compressed path was set.
            if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
                //media.getPath()为原图地址
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }
            if (mIView == null) {
                return;
            }
            File file = new File(path);
            // A missing file ends the upload silently, with no toast and no dialog.
            if (!file.exists()) {
                return;
            }
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                // RequestParams reads the file here, so a file removed after the exists() check
                // lands in the catch.
                params.put("Image", file);
            } catch (FileNotFoundException e) {
                mIView.showToast(mIView.getResString(R.string.person_info_set_portrait_fail));
                return;
            }
            /*
             *@description 显示加载Dialog
             */
            mIView.showCustomDialogView(mIView.getResString(R.string.person_info_set_uploading));
            // Captured so both callbacks can delete the uploaded temp file afterwards; null when
            // the picked file itself is uploaded, so that file is kept.
            final String bgImageUrl = path.equals(media.getPath()) ? null : path;
            // The session token goes in the "ton" query parameter and the image in the multipart
            // field "Image".
            asyncHttpClient.post("https://client.sportapp.example/bk_uploadPortrait" + "?ton=" + user.getToken(),
                    params, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {



                            if (mIView == null) {
                                return;
                            }
                            /*
                             *@description 关闭加载Dialog
                             */
                            mIView.closeCustomDialogView();
                            mIView.showToast(mIView.getResString(R.string.person_info_set_upload_fail));

                            //删除头像临时文件
                            if (bgImageUrl != null) {
                                FileUtil.deleteFileByPath(bgImageUrl);
                            }
                            // The temporary file is deleted before the parent handler runs.
                            super.onFailure(error, content);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            if (mIView == null) {
                                return;
                            }
                            /*
                             *@description 关闭加载Dialog
                             */
                            mIView.closeCustomDialogView();
                            try {
                                String status = response.getString("status");
                                String func = response.getString("func");
                                // Both status and func must match. Any other reply just closes the
                                // dialog with no toast, but still deletes the temporary file.
                                if ("ok".equals(status) && "uploadPortrait".equals(func)) {
                                    String imagePath = response.getString("imagePath");
                                    // The new portrait is kept only in memory here. It reaches the
                                    // local database through user.save() on the next successful
                                    // saveInfo.
                                    user.setPortrait(imagePath);
                                    mIView.updatePortraitSetView(imagePath);
                                    mIView.showToast(mIView.getResString(R.string.person_info_set_portrait_success));
                                }
                            } catch (JSONException e) {
                                // A reply missing "status", "func" or "imagePath" throws, and ends
                                // here with a failure toast.
                                mIView.showToast(mIView.getResString(R.string.person_info_set_upload_fail));
                            }

                            //删除头像临时文件
                            if (bgImageUrl != null) {
                                FileUtil.deleteFileByPath(bgImageUrl);
                            }
                        }
                    });
        }
    }

    /**
     * Handles the profile-update reply. It closes the dialog first, and on a confirmed update
     * saves locally, notifies listeners and closes the screen.
     */
    private void updateUserInfoCallBack(String result) {
        if (mIView == null) {
            return;
        }
        /*
         *@description 关闭加载Dialog
         */
        mIView.closeCustomDialogView();
        // Both a network error (null) and an empty body stop here after the dialog is closed.
        if (StringUtil.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                if ("updateUserProfile".equals(func)) {
                    // The row is saved only after the server accepts the change, so the local copy
                    // never gets ahead of the server.
                    user.save();
                    mIView.showToast(mIView.getResString(R.string.person_info_set_save_success));
                    // A UserEvent of type 1 is posted on the default EventBus so that other
                    // screens subscribed to it can react.
                    UserEvent userEvent = new UserEvent();
                    userEvent.setType(1);
                    EventBus.getDefault().post(userEvent);
                    mIView.finishActivity();
                }
            } else {
                // A non-ok status shows a failure toast only when func names the profile update.
                // Other replies are ignored.
                if ("updateUserProfile".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.person_info_set_save_fail));
                }
            }
        } catch (Exception e) {
            // Malformed JSON or missing keys are only logged, and the dialog is already closed.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the profile-update callback from reaching the view after teardown.
        // The portrait upload is not tracked here.
        if (updateUserInfoDisposable != null) {
            EasyHttp.cancelSubscription(updateUserInfoDisposable);
            updateUserInfoDisposable = null;
        }
    }
}
