/*
 * Runs one chat screen with one friend: it loads the message history, sends text messages, and
 * sends images picked from the gallery, taken with the camera or shared into the app. Each send
 * first adds a local message to the view, then uploads it, then patches that last message with the
 * server's id and, for images, the remote URL. An image moves through several steps in order: a
 * permission request, a picker or camera, a preview screen, an object-storage upload, and finally
 * a text message whose param carries the image URL. Fields such as upLoadPic, ossImagePath and
 * lastMessageId carry state between these asynchronous steps.
 */
package cn.cydavex.blackbirdinternational.presenter.message;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.message.ChatContract;
import cn.cydavex.blackbirdinternational.model.message.ChatModel;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.message.bean.Sender;
import cn.cydavex.blackbirdinternational.module.oss.OssService;
import cn.cydavex.blackbirdinternational.module.oss.OssUtil;
import cn.cydavex.blackbirdinternational.module.oss.UICallback;
import cn.cydavex.blackbirdinternational.module.oss.UIDispatcher;
import cn.cydavex.blackbirdinternational.module.oss.UIProgressCallback;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.photo.ScanImageActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 聊天界面的Presenter
 */

public class ChatPresenter extends ChatContract.AbstractChatPresenter {

    private static final String TAG = "ChatPresenter";
    /**
     * Local account row loaded in the constructor; its token authorises every server call and its
     * account id decides which messages count as our own.
     */
    private User user;
    private long friendId;
    /**
     * Stays 0 in the shown code; while it is 0, load failures show the full network-error view
     * instead of failing silently.
     */
    private int page = 0;
    /**
     * Highest message id seen so far. It is passed to the history request, 0 makes the next load
     * replace the list, and a successful send overwrites it with the new message's id.
     */
    private long lastMessageId = 0;
    private String nickname;
    /**
     * Text of the message in flight; it is cleared once the server confirms the send.
     */
    private String currentSendMessage;
    private List<Message> messageList;
    private Disposable disposable;
    private String shareContent;
    private String shareType;
    /**
     * Set in initData and consumed once after the first successful history load, so the share
     * dialog appears over the loaded chat only once.
     */
    private boolean isShareMode = false;
    /**
     * Local path of the image being sent. The picker, the camera, the share dialog, the upload and
     * the final cleanup all read and write this one value.
     */
    private String upLoadPic;

    private ClipboardManager clipboardManager;
    private Sender sender;
    private OssService ossService;
    /**
     * Remote object key of the image being uploaded. When it is non-null at the time a send
     * succeeds, that send is treated as an image message; it is cleared after success or failure.
     */
    private String ossImagePath;
    /**
     * Bound to the main looper, so upload and progress callbacks, which arrive on SDK threads, are
     * handed to the UI thread.
     */
    private UIDispatcher uiDispatcher;

    private Disposable sendMessageToServerDisposable;

    private ChatPresenter() {
        // Takes the first stored user and assumes one exists; the Sender built from it is attached
        // to every message created locally.
        user = LitePal.findFirst(User.class);
        sender = new Sender();
        sender.setAccountId(String.valueOf(user.getAccountid()));
        sender.setAge(String.valueOf(user.getAge()));
        sender.setGender(user.getGender());
        sender.setNickname(user.getNickname());
        sender.setPortrait(user.getPortrait());

        uiDispatcher = new UIDispatcher(Looper.getMainLooper());
    }

    /**
     * Builds a new presenter on every call, so each chat screen gets its own state.
     */
    public static ChatPresenter getInstance() {
        return new ChatPresenter();
    }

    @Override
    public ChatContract.IChatModel getModel() {
        return ChatModel.getInstance();
    }

    @Override
    public void initData(Bundle data) {
        // With no bundle, nickname stays null and the title is still shown.
        if (data != null) {
            nickname = data.getString("nickname");
            friendId = data.getLong("friendId");
            //分享进入
            shareType = data.getString("shareType");
            // Share mode is only entered for the "img" type and only with a non-empty content
            // path.
            if ("img".equals(shareType)) {
                shareContent = data.getString("shareContent");
                if (!StringUtil.isEmpty(shareType) && !StringUtil.isEmpty(shareContent)) {
                    isShareMode = true;
                }
            }
        }
        mIView.showTitle(nickname);
    }

    @Override
    public void initOss() {
        // OSS client setup runs inside the emitter on a new thread; the result is delivered on the
        // main thread, where ossService is assigned again.
        Observable<OssService> observable = Observable.create(emitter -> {
            String url = "https://www.chat-api.example/app/auth/oss?ticket=" + user.getToken() + "&sm=0";
            ossService = new OssService(OssUtil.getOss(AppApplication.getContext(), url), "image-ibike", false);
            emitter.onNext(ossService);
            emitter.onComplete();
        });
        // Errors are ignored here. If setup fails, ossService stays null, and a later image upload
        // finds it unset and is marked as failed.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OssService>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OssService value) {
                        ossService = value;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        LogUtil.e(TAG, "onComplete");
                    }
                });
    }

    @Override
    public void getUserMessageWithOneFriend() {
        if (mIModel == null) {
            return;
        }
        // The disposable is kept so onDestroy can cancel a fetch that is still pending.
        disposable = mIModel.getUserMessageWithOneFriend(user, page, friendId, lastMessageId, getMessageCallBack);
    }

    @Override
    public void sendMessage(String message) {
        if (mIView == null) {
            return;
        }
        // Checks run in a fixed order: network, then length (over 255 characters is rejected),
        // then emptiness. None of them adds anything to the list.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        if (message.length() > 255) {
            mIView.showToast(mIView.getResString(R.string.chat_message_too_long));
            return;
        }
        if (!message.isEmpty()) {
            currentSendMessage = message;
            mIView.clearEditText();
            //构造newMessage
            Message newMessage = new Message();
            newMessage.setSender(sender);
            newMessage.setMessage(currentSendMessage);
            newMessage.setMsgType(user.getAccountid());
            newMessage.setParam("");
            newMessage.setTime(DateUtils.getCurTimeString());
            mIView.addMessageToList(newMessage);

            // Text messages carry an empty param. Only image messages use the "img=" param.
            upLoadTextMessage(currentSendMessage, "");
        } else {
            mIView.showToast(mIView.getResString(R.string.chat_message_empty));
        }
    }

    /**
     * Shared by text and image sends. An image goes through here after its upload, with the remote
     * URL in param.
     */
    private void upLoadTextMessage(String message, String param) {
        if (mIModel == null) {
            return;
        }
        sendMessageToServerDisposable = mIModel.sendMessageToServer(message, param, friendId, user.getToken(), sendMessageToServerCallBack);
    }

    /**
     * Both outcomes go through handleGetMessage; an error becomes a null result.
     */
    private SimpleCallBack<String> getMessageCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleGetMessage(null);
        }

        @Override
        public void onSuccess(String result) {
            handleGetMessage(result);
        }
    };

    private void handleGetMessage(String result) {
        // An empty or null result counts as a failure; an error view is shown only on the first
        // page.
        if (StringUtil.isEmpty(result)) {
            if (page == 0) {
                mIView.showNetworkError();
            }
            return;
        }
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        if (mIView == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                JSONArray array = jsonObject.getJSONArray("messages");
                int length = jsonObject.getJSONArray("messages").length();
                // A fetch from id 0 is a fresh load, so existing entries are dropped before the
                // new ones are appended.
                if (lastMessageId == 0) {
                    if (messageList != null) {
                        messageList.clear();
                    }
                }
                DeviceThreeUtil.getLocalTimeZone();
                if (length > 0) {
                    //将json数组中的数据放入到list中
                    for (int i = length - 1; i >= 0; i--) {
                        Message message = Message.parseJSON(array.getJSONObject(i));
                        // Item type 1 marks another person's message and 0 our own. The sender id
                        // string is parsed as a long, so a non-numeric id throws.
                        if (user.getAccountid() != Long.parseLong(message.getSender().getAccountId())) {
                            message.setItemType(1);
                        } else {
                            message.setItemType(0);
                        }
                        // Keeps the maximum id; for ids 7, 5, 9 in the array it ends at 9 whatever
                        // the order.
                        if (lastMessageId < message.getMessageId()) {
                            lastMessageId = message.getMessageId();
                        }
                        messageList.add(message);
                    }
                    mIView.updateContentList(messageList);
                } else if (page == 0) {
                    mIView.showEmptyView();
                }
                // Runs only after a response with status "ok", with or without messages, so a
                // failed load leaves the share pending.
                if (isShareMode) {
                    isShareMode = false;
                    shareToChat();
                }
            } else if (page == 0) {
                mIView.showNetworkError();
            }
        } catch (JSONException e) {
            if (page == 0) {
                mIView.showNetworkError();
            }
        }
    }

    /**
     * Both outcomes go through handleSendMessageCallBack; an error becomes a null result.
     */
    private SimpleCallBack<String> sendMessageToServerCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleSendMessageCallBack(null);
        }

        @Override
        public void onSuccess(String result) {
            handleSendMessageCallBack(result);
        }
    };

    private void handleSendMessageCallBack(String result) {
        if (mIView == null) {
            return;
        }
        LogUtil.e(TAG, "result:" + result);
        // Closed on every outcome, because image sends open a loading dialog that is still showing
        // at this point.
        mIView.closeLoadingDialog();
        if (StringUtil.isEmpty(result)) {
            mIView.showToast(mIView.getResString(R.string.chat_send_message_fail));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                page = 0;
                currentSendMessage = "";
                // The server's new id becomes the fetch cursor, and the optimistic last entry in
                // the view is given this id.
                lastMessageId = jsonObject.getLong("msgId");
                mIView.updateLastMessage(lastMessageId);
                if (ossImagePath != null && !"".equals(ossImagePath)) {
                    String param = "img=" + "http://images.chat-api.example/" + ossImagePath;
                    mIView.updateLastMessageImage(param);
                    ossImagePath = null;//每次上传完以后清空
                    deleteChatImage();//删除本地保存的图片
                }
            } else {
                mIView.showToast(mIView.getResString(R.string.chat_send_message_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToChat() {
        // Builds a confirm dialog that shows the shared image and the friend's name. Only confirm
        // sends the image, through the same path as a picked photo.
        if (shareType.equals("img") && !StringUtil.isEmpty(shareType)
                && !StringUtil.isEmpty(shareContent)) {
            QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(mIView.getActivity());
            builder.setLayout(R.layout.view_share_app_img);
            QMUIDialog qmuiDialog = builder.create();
            TextView tvShareAppName = qmuiDialog.findViewById(R.id.tv_share_app_name);
            ImageView imgShareApp = qmuiDialog.findViewById(R.id.img_share_app);
            TextView tvShareAppCancel = qmuiDialog.findViewById(R.id.tv_share_app_cancel);
            TextView tvShareAppConfirm = qmuiDialog.findViewById(R.id.tv_share_app_confirm);
            GlideUtil.loadFileImageViewDefaultOption(mIView.getActivity(), shareContent, imgShareApp);

            LogUtil.e(TAG, "shareContent:" + shareContent);

            tvShareAppName.setText(mIView.getResString(R.string.share_send_to) + nickname);
            tvShareAppCancel.setOnClickListener(v -> qmuiDialog.dismiss());
            tvShareAppConfirm.setOnClickListener(v -> {
                qmuiDialog.dismiss();
                // The shared file becomes the upload source, so a later deleteChatImage may remove
                // it when it sits in the share directory.
                upLoadPic = shareContent;
                toUploadPic();
            });
            qmuiDialog.show();
        }
    }

    private void deleteChatImage() {
        // Deletes only files whose path contains the app's share directory (camera output,
        // compressed copies, shared images), so originals chosen from the gallery elsewhere are
        // kept.
        if (!StringUtil.isEmpty(upLoadPic) && upLoadPic.contains("/blackbirdinternational/share/")) {
            File file = new File(upLoadPic);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Despite its name, this opens the gallery picker, which also offers a camera tile.
     */
    @Override
    public void onCamera(ChatActivity context) {
        requestPermissions(context, true);
    }

    /**
     * Launches the system camera directly.
     */
    @Override
    public void onTakePhoto(ChatActivity context) {
        requestPermissions(context, false);
    }

    private void requestPermissions(ChatActivity context, boolean fromCamera) {
        // Both the picker and the camera request the same two permissions; the flag only chooses
        // what opens once they are granted.
        String[] galleryPermission = {"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};
        XXPermissions.with(context)
                .permission(galleryPermission)
                .request((permissions, allGranted) -> onPermissionGranted(context, allGranted, fromCamera));
    }

    private void onPermissionGranted(ChatActivity context, Boolean allGranted, boolean fromCamera) {
        // A partial grant counts as a denial.
        if (!allGranted) {
            mIView.showToast(mIView.getResString(R.string.chat_message_permission_deny));
        } else {
            if (fromCamera) {
                // Four thumbnail columns, each a quarter of the screen width; on a 1080 px wide
                // screen that gives 270 px thumbnails.
                int imageSpanCount = 4;
                int mImageSize = QMUIDisplayHelper.getScreenWidth(context) / imageSpanCount;
                // Single selection. Camera shots and compressed copies go into the share
                // directory, so deleteChatImage can clean them up after sending; the result
                // arrives as request 101.
                PictureSelector.create(context)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_Sina_style)
                        .imageSpanCount(imageSpanCount)
                        .selectionMode(1)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//自定义拍照保存路径
                        .enableCrop(false)
                        .compress(true)
                        .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                        .synOrAsy(false)
                        .glideOverride(mImageSize, mImageSize)
                        .isGif(false)
                        .previewEggs(true)
                        .minimumCompressSize(120)
                        .forResult(101);
            } else {
                // The target path is stored in upLoadPic before the camera starts, because the 102
                // result carries no path and relies on this field.
                long timeStamp = System.currentTimeMillis();
                upLoadPic = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "chat_image_" + timeStamp + ".jpg";
                File imageName = new File(upLoadPic);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //判断版本是否在7.0以上
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    try {
                        Uri uri = Uri.fromFile(imageName);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        context.startActivityForResult(intent, 102);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Uri uri = FileProvider.getUriForFile(context, "cn.cydavex.blackbirdinternational.provider", imageName);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivityForResult(intent, 102);
                }
            }
        }
    }

    @Override
    public void onActivityResult(ChatActivity context, int requestCode, int resultCode, Intent data) {
        if (mIView == null) {
            return;
        }
        // 101: 相册选择, 102: 拍照, 103: 拍照后预览, 108: 相册选择后预览
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    // A compressed copy is preferred over the original when one was produced.
                    if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
                        upLoadPic = media.getCompressPath();
                    } else {
                        upLoadPic = media.getPath();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("takePhoto", false);
                    intent.putExtra("imagePath", upLoadPic);
                    mIView.startNewActivityForResult(ScanImageActivity.class, intent, 108);
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (upLoadPic != null) {
                    File file = new File(upLoadPic);
                    // Asks the media scanner to index the new photo, so it also shows up in the
                    // gallery.
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    localIntent.setData(Uri.fromFile(file));
                    context.sendBroadcast(localIntent);
                    returnDataAndClose();
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                // Network is checked here, at the last step, because the upload starts
                // immediately.
                if (NetUtil.isConnectInternet(AppApplication.getContext())) {
                    toUploadPic();
                } else {
                    mIView.showToast(mIView.getResString(R.string.app_network_error));
                }
            } else if (resultCode == 1001) {
                onTakePhoto(context);
            }
        } else if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                if (NetUtil.isConnectInternet(AppApplication.getContext())) {
                    toUploadPic();
                } else {
                    mIView.showToast(mIView.getResString(R.string.app_network_error));
                }
            } else if (resultCode == 1000) {
                onCamera(context);
            }
        }
    }

    @Override
    public void onImageClick(Message message, List<Message> messages, int position) {
        if (mIView == null) {
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        int initItem;
        // The param has the form "img=<url>"; the text between the first and second '=' is used as
        // the URL.
        String params = message.getParam();
        if (params.split("=")[1].startsWith("drawable://")) {
            return;
        }
        // Collects every real image URL in the conversation, so the viewer can page through all
        // images and not just the one tapped.
        for (int i = 0; i < messages.size(); i++) {
            if (!StringUtil.isEmpty(messages.get(i).getParam()) && !messages.get(i).getParam().contains("drawable://")
                    && messages.get(i).getParam().contains("=")) {
                images.add(messages.get(i).getParam().split("=")[1]);
            }
        }
        initItem = 0;
        // Counts the images before the tapped position to find its index in the list; with a text
        // at 0 and images at 1 and 2, tapping 2 gives initItem 1.
        for (int i = 0; i < position; i++) {
            if (!StringUtil.isEmpty(messages.get(i).getParam()) && !messages.get(i).getParam().contains("drawable://")
                    && messages.get(i).getParam().contains("=")) {
                initItem++;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", images);
        intent.putExtra("initItem", initItem);
        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    @Override
    public void onUserClick(Message message) {
        if (mIView == null) {
            return;
        }
        Sender sender = message.getSender();
        if (sender != null) {
            Bundle bundle = new Bundle();
            // The profile screen needs a numeric friend id, so the sender's string id is parsed
            // here.
            bundle.putLong("friendId", Long.parseLong(sender.getAccountId()));
            bundle.putString("age", sender.getAge());
            bundle.putString("nickname", sender.getNickname());
            bundle.putString("portrait", sender.getPortrait());
            bundle.putString("gender", sender.getGender());
            bundle.putString("from", null);
            mIView.startNewActivity(PersonInfoActivity.class, bundle);
        }
    }

    @Override
    public void onTopUserClick() {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putString("nickname", nickname);
        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    @Override
    public void onContentLongClick(Message message) {
        // Fetched once and reused on later long clicks.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipboardManager.setText(message.getMessage());
        mIView.showToast(mIView.getResString(R.string.chat_has_copy));
    }

    /**
     * Adds a placeholder image message first, so the picture appears in the chat while it uploads.
     */
    private void toUploadPic() {
        if (mIView == null) {
            return;
        }
        Message message = new Message();
        message.setSender(sender);
        message.setMessage(mIView.getResString(R.string.chat_image_flag));
        message.setMsgType(user.getAccountid());
        File cut = new File(upLoadPic);
        // If the file is missing, the message has no param and shows no local preview.
        if (cut.exists()) {
            message.setParam("img=" + "file://" + cut.getPath());
        }
        message.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis()));
        mIView.addMessageToList(message);
        upLoadOssImage();
    }

    private void upLoadOssImage() {
        if (mIView == null) {
            return;
        }
        mIView.showLoadingDialog(mIView.getResString(R.string.chat_message_sending));
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        String path = yearMonth.format(new Date());
        long timeStamp = System.currentTimeMillis();
        // The object key has the form stream/<yyyyMM>/<accountId>_<millis>.jpg, which makes it
        // unique per user and millisecond. It is kept in a field so the later success callbacks
        // can build the remote URL.
        ossImagePath = "stream" + "/" + path + "/" + user.getAccountid() + "_" + timeStamp + ".jpg";
        File cut = new File(upLoadPic);
        if (cut.exists()) {
            // If OSS setup never finished, the send is marked as failed right away rather than
            // waiting.
            if (ossService == null) {
                uploadImageFail();
                return;
            }
            ossService.asyncPutImage(ossImagePath, upLoadPic, getPutCallback(), new ProgressCallbackFactory<PutObjectRequest>().get());
        }
    }

    private UICallback<PutObjectRequest, PutObjectResult> getPutCallback() {
        // Each callback registers its follow-up through addCallback before handing off to the
        // superclass, which is built on uiDispatcher.
        return new UICallback<PutObjectRequest, PutObjectResult>(uiDispatcher) {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // A finished upload is only half of an image send: the image is delivered to the
                // friend as a text message whose param points at the uploaded object.
                addCallback(() -> upLoadTextMessage(mIView.getResString(R.string.chat_image_flag), "img=" + "http://images.chat-api.example/" + ossImagePath), null);
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The follow-up is passed as the second argument, with null as the first; on
                // success the order is the reverse.
                addCallback(null, () -> uploadImageFail());
                super.onFailure(request, clientExcepion, serviceException);
            }
        };
    }

    private void uploadImageFail() {
        if (mIView == null) {
            return;
        }
        // Clearing the key keeps a later successful text send from being taken as an image send.
        ossImagePath = null;
        mIView.closeLoadingDialog();
        mIView.showToast(mIView.getResString(R.string.chat_send_message_fail));
        mIView.updateMessageUploadFail("img=drawable://" + R.drawable.icon_chat_image_move);
    }

    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get() {
            return new UIProgressCallback<T>(uiDispatcher) {
                @Override
                public void onProgress(T data, long currentSize, long totalSize) {
                    // The product is taken before dividing, in long, so a partial upload does not
                    // truncate to 0; 512 of 2048 bytes gives 25.
                    int progress = (int) (100 * currentSize / totalSize);
                    addCallback(() -> LogUtil.e(ChatPresenter.TAG, String.valueOf(progress)));
                    super.onProgress(data, currentSize, totalSize);
                }
            };
        }
    }

    /**
     * Opens the preview after the camera with takePhoto set to true; its OK result arrives as
     * request 103.
     */
    private void returnDataAndClose() {
        if (mIView == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("imagePath", upLoadPic);
        intent.putExtra("takePhoto", true);
        mIView.startNewActivityForResult(ScanImageActivity.class, intent, 103);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        // Cancels a pending history fetch and a pending send, so their callbacks do not reach a
        // screen that has been torn down.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
        if (sendMessageToServerDisposable != null) {
            if (!sendMessageToServerDisposable.isDisposed()) {
                sendMessageToServerDisposable.dispose();
                sendMessageToServerDisposable = null;
            }
        }
    }
}
