/*
 * Drives the detail screen of one posted ride stream: it loads the stream and then its ride
 * record, pages through the stream's comments, sends comments with an optional uploaded picture,
 * and runs the actions of the more menu (subscribe, show or hide the track, appeal, report,
 * delete, kudos, watermark and map-screenshot sharing). Requests go through mIModel and come back
 * as JSON strings, and each reply's status and func fields choose the branch; results reach the
 * screen through mIView calls. streamId and type are read once in initData, and every request
 * sends that streamId. The comment menu, the kudos action and comment clicks do nothing until the
 * stream reply has arrived. Fields such as page, isLoading, upLoadPic, atListId and isAppeal carry
 * state from a user action to its asynchronous reply.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.record.RecordTrackContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.model.record.RecordTrackModel;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordWaterMarkActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.TrackDetailActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.record.bean.WaterImage;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordTrackFragment;
import cn.cydavex.blackbirdinternational.module.record.kudo.KudosActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonFriendActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.util.ScreenUtil;

import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class RecordTrackPresenter extends RecordTrackContract.AbstractRecordTrackPresenter {
    private static final String TAG = "RecordTrackPresenter";
    /**
     * Request code for the watermark background picker. onActivityResult tells it apart from 101,
     * the comment gallery pick, and 102, the comment camera shot.
     */
    private static final int WATER_MAKER_PIC_REQUEST_CODE = 1;
    /**
     * Zero-based comment page. getComments resets it to 0, getCommentsMore increments it, and
     * handleGetCommentsCallBack uses page 0 to decide whether results replace the list and whether
     * errors cover the whole screen.
     */
    private int page = 0;
    /**
     * Stream type from the opening bundle, -1 when no bundle was given. It is not interpreted
     * here, only forwarded in the HomeMomentEvent posts on delete and on back.
     */
    private int type = -1;
    /**
     * Id of the shown stream, 0 until initData reads it. It is sent with the stream load, the
     * comment, kudos and every more-menu request.
     */
    private long streamId = 0;
    /**
     * Lets only one comment page request run at a time. Every exit of handleGetCommentsCallBack
     * clears it.
     */
    private boolean isLoading = false;
    /**
     * Set by getStream and read in callBack to decide whether the view's pull-to-refresh must be
     * ended.
     */
    private boolean isRefresh = false;
    /**
     * Set just before an appeal is sent. Appeals and reports both reply with func sendReport, and
     * this flag picks the appeal toast and is then cleared.
     */
    private boolean isAppeal = false;
    private boolean shareBitmapPrepared = false;

    /**
     * Local path of the picture for the next comment. The gallery result sets it, the camera
     * launch presets it, and it is cleared after a successful upload or a cancelled shot.
     */
    private String upLoadPic;

    private String atListId;

    /**
     * Logged-in user, the first User row in LitePal. Several methods reload it when it is null
     * before they read its account id or token.
     */
    private User user;

    /**
     * Handles of EasyHttp requests that may still be running. onDestroy cancels each non-null one.
     */
    private Disposable getCommentsDisposable;
    private Disposable sendCommentDisposable;
    private Disposable deleteCommentDisposable;
    private Disposable moreDisposable;
    /**
     * Handle of the one-second delay timer started by shareRecordBitmap.
     */
    private Disposable disposable;

    /**
     * Last stream parsed by callBack. It stays null until the getOneStream reply arrives, and the
     * menu, comment and kudos actions read it.
     */
    private Stream stream;
    /**
     * Last record parsed by callBack. The watermark and track-detail actions need it.
     */
    private Record record;

    /**
     * Returns a new presenter on every call, so each screen keeps its own page, picture and stream
     * state.
     */
    public static RecordTrackPresenter getInstance() {
        return new RecordTrackPresenter();
    }

    @Override
    public RecordTrackContract.IRecordTrackModel getModel() {
        return RecordTrackModel.getInstance();
    }

    @Override
    public void initData(Bundle bundle) {
        // Without a bundle, streamId stays 0 and type stays -1. Bundle.getLong and getInt also
        // return 0 when a key is missing.
        if (bundle != null) {
            streamId = bundle.getLong("streamId");
            type = bundle.getInt("type");
        }

        // Loaded once here so later clicks can compare account ids without reading the database
        // each time.
        user = LitePal.findFirst(User.class);
    }

    @Override
    public void getStream(boolean refresh) {
        // Skips the request once the view or model is detached, so no reply is handled for a
        // screen that is gone.
        if (mIView == null || mIModel == null) {
            return;
        }

        // Stored before the request because callBack, which also handles getRecord replies, must
        // know whether to end the refresh.
        isRefresh = refresh;

        // Success and ApiException both end in callBack. An error passes null, which callBack
        // turns into a network-error toast.
        mIModel.getStream(streamId).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                callBack(null);
            }

            @Override
            public void onNext(String s) {
                callBack(s);
            }
        });
    }

    @Override
    public void getRecord(long recordId, boolean showDialog) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // showDialog is handed to the model unchanged. The reply takes the same callBack path as
        // getStream and is told apart by its func field.
        mIModel.getRecord(recordId, showDialog).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                callBack(null);
            }

            @Override
            public void onNext(String s) {
                callBack(s);
            }
        });
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        // Opens the kudos list for this stream with type 0. streamId is read at click time, not
        // when the listener is built.
        return v -> {
            Bundle bundle = new Bundle();
            bundle.putLong("streamId", streamId);
            bundle.putInt("type", 0);
            mIView.startNewActivity(KudosActivity.class, bundle);
        };
    }

    /**
     * Chains the two loads. A getOneStream reply stores and shows the stream, then asks the view
     * to request the record. A getOneRecord reply stores and shows the record. Any other status or
     * func changes nothing.
     */
    private void callBack(String response) {
        if (mIView == null || mIModel == null) {
            return;
        }

        LogUtil.e(TAG, response);

        // The loading dialog is hidden before any check, so it closes on every outcome, including
        // empty replies.
        mIView.hideCustomDialog();

        // An empty or null reply, which is what the error path sends, shows a toast, ends any
        // refresh and returns before parsing.
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getBindActivity().getResources().getString(R.string.app_network_error));
            if (isRefresh) {
                mIView.finishRefresh();
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when status or func is missing. The catch below swallows that, and
            // the finally still ends a pending refresh.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                if ("getOneStream".equals(func)) {
                    JSONObject jsonStream = jsonObject.getJSONObject("stream");
                    stream = StreamCreator.parseFramJSON(jsonStream);

                    mIView.showStream(stream, user);
                    // isRefresh still holds the refresh state here, because the finally below
                    // clears it only after this call.
                    mIView.getRecord(isRefresh);
                } else if ("getOneRecord".equals(func)) {
                    JSONObject jsonRecord = jsonObject.getJSONObject("record");
                    record = Record.parseFramJSON(jsonRecord);

                    mIView.showRecord(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared here, so a refresh is ended once. A following getOneRecord reply
            // finds it false and does not end it again.
            if (isRefresh) {
                isRefresh = false;
                mIView.finishRefresh();
            }
        }
    }

    /**
     * 获取评论列表
     */
    @Override
    public void getComments() {
        // A request already running makes this a no-op, so a reload asked for during a load-more
        // is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Always starts again at page 0. The reply clears the old list before adding, so this also
        // serves as the reload after a comment is sent.
        page = 0;
        getCommentsDisposable = mIModel.getCommentsMore(page, streamId, getCommentsCallBack);
    }

    /**
     * 加载更多
     */
    @Override
    public void getCommentsMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The page is advanced before the request and is rolled back on failure. After a
        // failed load-more, the next attempt asks for the same page again.
        page++;
        getCommentsDisposable = mIModel.getCommentsMore(page, streamId, getCommentsCallBack);
    }

    /**
     * One callback serves both first-page and load-more requests. The handler uses page to tell
     * them apart.
     */
    private SimpleCallBack<String> getCommentsCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleGetCommentsCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleGetCommentsCallBack(response);
        }
    };

    /**
     * 处理评论列表返回数据
     *
     * @param response String
     */
    private void handleGetCommentsCallBack(String response) {
        // A null or empty reply from onError ends loading. On page 0 the whole screen shows a
        // network error; on later pages only the load-more error is shown.
        if (StringUtil.isEmpty(response)) {
            isLoading = false;
            if (page == 0) {
                mIView.showNetworkError();
            } else {
                page--;
                mIView.showLoadMoreError();
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                JSONArray comments = jsonObject.getJSONArray("comments");
                if (comments.length() > 0) {
                    List<Comment> list = new ArrayList<>();
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject jsonComment = comments.getJSONObject(i);
                        // Each comment is parsed on its own, so one malformed entry is skipped
                        // without losing the rest of the page.
                        try {
                            Comment comment = Comment.parseFromJson(jsonComment);
                            if (comment != null) {
                                list.add(comment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // If every entry fails to parse, nothing is cleared or added and the list
                    // keeps its previous content.
                    if (list.size() > 0) {
                        if (page == 0) {
                            mIView.clearData();
                        }
                        mIView.updateContentList(list);
                    }
                } else {
                    // An empty array on page 0 clears the old list before the empty view is shown.
                    // On later pages only showEmptyView is called.
                    if (page == 0) {
                        mIView.clearData();
                    }
                    mIView.showEmptyView();
                }

                // A reply without a more field is treated as NO. Example: more YES leaves
                // load-more enabled, while NO or a missing field calls showNoMoreData.
                String more = jsonObject.has("more") ? jsonObject.getString("more") : "NO";
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                // A reply whose status is not ok is handled like a failed request, with the same
                // page-0 split.
                if (page == 0) {
                    mIView.showNetworkError();
                } else {
                    page--;
                    mIView.showLoadMoreError();
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();

            if (page == 0) {
                mIView.showNetworkError();
            } else {
                page--;
                mIView.showLoadMoreError();
            }
        } finally {
            // Cleared after success, server error and parse failure alike, so the next page can be
            // requested.
            isLoading = false;
        }
    }

    /**
     * 点击评论
     *
     * @param comment Comment
     */
    @Override
    public void onClickComment(Comment comment) {
        if (mIView == null || stream == null) {
            return;
        }

        // Needs the stream to be loaded already. A click before getOneStream arrives is
        // ignored.
        long commentSenderAccountId = comment.getSender().getAccountid();
        long streamSenderAccountId = stream.getSender().getAccountid();
        // user is reloaded if still null. The view then gets the comment sender's, stream sender's
        // and own account ids plus the stream's hotLevel, so it can tell whose comment and whose
        // stream this is.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        long myAccountId = user.getAccountid();
        int hotLevel = stream.getHotLevel();
        mIView.showCommentDialog(commentSenderAccountId, streamSenderAccountId, myAccountId, hotLevel, comment);
    }

    /**
     * 点击评论的图片
     *
     * @param comment Comment
     */
    @Override
    public void onClickImgComment(Comment comment) {
        if (mIView == null) {
            return;
        }

        String photoUrl = "";
        // Only the first album photo is used. Everything from the last @ onward is cut off, e.g.
        // pic.jpg@200w becomes pic.jpg, and a URL without @ is kept as it is.
        if (comment.getAlbums().size() > 0) {
            photoUrl = comment.getAlbums().get(0).getPhotoUrl();

            if (photoUrl != null && photoUrl.contains("@")) {
                photoUrl = photoUrl.substring(0, photoUrl.lastIndexOf("@"));
            }
        }

        // A comment without photos, or with a null or empty first URL, opens nothing.
        if (StringUtil.isEmpty(photoUrl)) {
            return;
        }

        ArrayList<String> imageUrls = new ArrayList<>();
        Intent intent = new Intent();
        imageUrls.add(photoUrl);
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        // The viewer gets a one-item list and starts at index 0.
        intent.putExtra("initItem", 0);

        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    /**
     * 点击评论里的头像或名字
     *
     * @param comment Comment
     */
    @Override
    public void onClickCommentUser(Comment comment) {
        if (mIView == null) {
            return;
        }

        // Builds the same bundle as onClickCommentScanUser. Both open the profile of the comment's
        // sender.
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", comment.getSender().getAccountid());
        bundle.putString("nickname", comment.getSender().getNickname());
        bundle.putString("portrait", comment.getSender().getPortrait());

        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    /**
     * 回复某人的评论
     *
     * @param comment Comment
     */
    @Override
    public void onClickCommentReply(Comment comment) {
        String nickName = comment.getSender().getNickname();
        long accountId = comment.getSender().getAccountid();

        // Builds the reply prefix for the input box: the localized reply word, the nickname and a
        // colon. It also stores the mention that the next sendComment attaches.
        String commentName = mIView.getResString(R.string.record_track_reply) + nickName + ":";
        atListId = "@" + nickName + "=" + accountId;

        mIView.replyComment(commentName);
    }

    /**
     * 点击评论的头像或名字
     *
     * @param comment Comment
     */
    @Override
    public void onClickCommentScanUser(Comment comment) {
        if (mIView == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("friendId", comment.getSender().getAccountid());
        bundle.putString("nickname", comment.getSender().getNickname());
        bundle.putString("portrait", comment.getSender().getPortrait());

        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    /**
     * 删除评论
     *
     * @param activity Activity
     * @param comment  Comment
     */
    @Override
    public void onClickCommentDelete(final Activity activity, final Comment comment) {
        // Non-cancelable confirmation. Only the positive button sends the delete, and its reply
        // reaches handleDeleteCallBack through deleteCommentCallBack.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mIView.getResString(R.string.app_tip))
                .setMessage(mIView.getResString(R.string.record_comment_delete_tip))
                .setCancelable(false)
                .setPositiveButton(mIView.getResString(R.string.app_confirm), (dialog, which) -> {
                    mIView.showCustomDialog(mIView.getResString(R.string.record_comment_delete));
                    deleteCommentDisposable = mIModel.deleteComment(comment.getCommentId(), deleteCommentCallBack);
                })
                .setNegativeButton(mIView.getResString(R.string.app_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 发送评论
     *
     * @param contString String
     */
    @Override
    public void sendComment(final String contString) {
        // When offline, sending fails at once with a toast, before any progress dialog is shown.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }

        if (user == null) {
            user = LitePal.findFirst(User.class);
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_comment_send));
        // Without a picture, the comment is sent directly with an empty image path. With one, the
        // file is uploaded first and the comment request carries the returned imagePath.
        if (StringUtil.isEmpty(upLoadPic)) {
            sendCommentDisposable = mIModel.sendComment(contString, streamId, atListId, "", sendCommentCallBack);
        } else {
            File file = new File(upLoadPic);
            // If the picture file no longer exists, the send ends as a failure and upLoadPic is
            // kept.
            if (file.exists()) {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                try {
                    params.put("Image", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The upload goes through AsyncHttpClient instead of the model. It sends the
                // user's token as a query parameter and the file as the Image field.
                client.post("https://upload.example/bk_uploadStreamImage?ton=" + user.getToken(), params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            String func = response.getString("func");
                            if ("ok".equals(status) && "uploadStreamImage".equals(func)) {
                                String imagePath = response.getString("imagePath");
                                sendCommentDisposable = mIModel.sendComment(contString, streamId, atListId, imagePath, sendCommentCallBack);
                                // Cleared right after the comment request starts, so the picture
                                // is dropped even if that comment request later fails.
                                upLoadPic = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // upLoadPic is still set when the upload did not lead to a comment request.
                        if (upLoadPic != null) {
                            handleSendCallBack(null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed upload keeps upLoadPic, so the same picture can be sent again.
                        handleSendCallBack(null);
                    }
                });
            } else {
                handleSendCallBack(null);
            }
        }
    }

    /**
     * 从相册选照片
     */
    @Override
    public void onCamera(RecordTrackFragment fragment) {
        // Passes true, which opens the gallery picker with result code 101 in onPermissionGranted.
        requestPermissions(fragment, true);
    }

    /**
     * 拍照
     */
    @Override
    public void onTakePhoto(RecordTrackFragment fragment) {
        // Passes false, which starts the system camera capture with result code 102 in
        // onPermissionGranted.
        requestPermissions(fragment, false);
    }

    private void requestPermissions(final RecordTrackFragment fragment, final boolean isCamera) {
        // Both paths ask only for the CAMERA permission. The callback gets whether every
        // permission asked for was granted.
        XXPermissions.with(fragment)
                .permission(Manifest.permission.CAMERA)
                .request((permissions, allGranted) -> onPermissionGranted(fragment, allGranted, isCamera));
    }

    private void onPermissionGranted(RecordTrackFragment fragment, Boolean allGranted, boolean isCamera) {
        // The fragment may be gone by the time the permission result arrives. Then nothing is
        // launched.
        if (fragment == null) {
            return;
        }

        if (!allGranted) {
            mIView.showToast(mIView.getResString(R.string.chat_message_permission_deny));
            return;
        }

        if (isCamera) {
            // Thumbnails are a quarter of the screen width to fit the 4 columns, e.g. 1080 px
            // gives 270 px.
            int screenWidth = QMUIDisplayHelper.getScreenWidth(AppApplication.getContext());
            int imageWidth = screenWidth / 4;
            PictureSelector.create(fragment)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_Sina_style)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))// 自定义拍照保存路径
                    .enableCrop(false)
                    .compress(true)// 是否压缩
                    .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//压缩图片保存地址
                    .synOrAsy(false)//同步true或异步false 压缩
                    .glideOverride(imageWidth, imageWidth)// 长宽尺寸,单位px
                    .isGif(false)// 是否显示gif图片
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .minimumCompressSize(120)// 小于120kb的图片不压缩
                    .forResult(101);
        } else {
            // The target file is named after the current time in milliseconds,
            // comment_image_<millis>.jpg. upLoadPic is set before the camera starts, so the 102
            // result only has to preview it.
            long timeMillis = System.currentTimeMillis();
            upLoadPic = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "comment_image_" + timeMillis + ".jpg";
            File file = new File(upLoadPic);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below Android N a file Uri is passed directly. From N on, a FileProvider content Uri
            // with a read grant is used, because exposing file Uris to another app throws there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                try {
                    Uri uri = Uri.fromFile(file);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    fragment.startActivityForResult(intent, 102);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Uri uri = FileProvider.getUriForFile(AppApplication.getContext(), "cn.cydavex.blackbirdinternational.provider", file);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fragment.startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * 选择照片
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIView == null) {
            return;
        }

        // 101 is the comment gallery pick, 102 the comment camera shot, and
        // WATER_MAKER_PIC_REQUEST_CODE the watermark background.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) { // 选择照片
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    String compressPath;
                    // Uses the compressed copy when the picker made one with a non-empty path, and
                    // the original path otherwise.
                    if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
                        compressPath = media.getCompressPath();
                    } else {
                        compressPath = media.getPath();
                    }

                    upLoadPic = compressPath;
                    mIView.showImagePre(upLoadPic);
                }
            }
        } else if (requestCode == 102) {
            // A cancelled or failed shot clears the preset path, so the next comment does not try
            // to upload a file that was never written.
            if (resultCode == Activity.RESULT_OK) {
                if (upLoadPic != null) {
                    mIView.showImagePre(upLoadPic);
                }
            } else {
                upLoadPic = null;
            }
        } else if (requestCode == WATER_MAKER_PIC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                String compressPath;
                if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
                    compressPath = media.getCompressPath();
                } else {
                    compressPath = media.getPath();
                }

                toShareWaterMarkImage(compressPath);
            }
        }
    }

    private void toShareWaterMarkImage(String backGroundUrl) {
        // Needs the record loaded, because every watermark value comes from it.
        if (mIView == null || record == null) {
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        WaterImage waterImage = new WaterImage();
        // Distance is divided by 1000 before doubleRound with precision 2, e.g. 12345 gives 12.345
        // as its input.
        waterImage.setMileageStr(PublicUtils.doubleRound(record.getDistance() / 1000.00, 2) + "");
        waterImage.setTimeStr(PublicUtils.secondToString2(record.getDuration()) + "");
        waterImage.setAltitudeStr(record.getMaxHeight() + "");
        waterImage.setClimbStr(record.getSumHeight() + "");
        waterImage.setImagePath(backGroundUrl);
        // server times are UTC+8, shifted to the device's zone as RecordDataFragment does
        waterImage.setDateTimeStr(dateFormat.format(new Date(record.getEndTime() - (8 - DeviceThreeUtil.getLocalTimeZone()) * 3600000)));
        waterImage.setLat(record.getEndLat());
        waterImage.setLng(record.getEndLng());

        // Tracks with more than 2000 points are thinned by taking every step-th point, where step
        // is the integer length/2000. For example, 5000 points give step 2 and 2500 points are
        // kept. At 2000 points or fewer the builder stays empty and the full track is used.
        String[] tracks = record.getTrack().split(";");
        StringBuilder stringBuilder = new StringBuilder();
        if (tracks.length > 2000) {
            int length = tracks.length / 2000;
            for (int i = 0; i < tracks.length; i = i + length) {
                stringBuilder.append(tracks[i]).append(";");
            }
        }

        if (!StringUtil.isEmpty(stringBuilder.toString())) {
            waterImage.setTrack(stringBuilder.toString());
        } else {
            waterImage.setTrack(record.getTrack());
        }

        // The WaterImage travels as a Parcelable together with type 1 to RecordWaterMarkActivity.
        Bundle bundle = new Bundle();
        bundle.putParcelable("waterImage", waterImage);
        bundle.putInt("type", 1);
        mIView.startNewActivity(RecordWaterMarkActivity.class, bundle);
    }

    //发送评论回调
    private SimpleCallBack<String> sendCommentCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleSendCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleSendCallBack(response);
        }
    };

    //删除评论回调
    private SimpleCallBack<String> deleteCommentCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleDeleteCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleDeleteCallBack(response);
        }
    };

    /**
     * 处理发送评论的返回数据
     *
     * @param response String
     */
    private void handleSendCallBack(String response) {
        // The sending dialog closes first on every outcome, including the local upload failures
        // from sendComment.
        mIView.hideCustomDialog();

        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.record_comment_send_fail));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                mIView.showToast(mIView.getResString(R.string.record_comment_send_success));
                atListId = "";
                mIView.setCommentEmpty();
                // Reloads from page 0 so the new comment shows. If a comment load is still
                // running, this call returns without reloading.
                getComments();
            } else {
                mIView.showToast(mIView.getResString(R.string.record_comment_send_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIView.showToast(mIView.getResString(R.string.record_comment_send_fail));
        }
    }

    /**
     * 处理删除评论的返回数据
     *
     * @param response String
     */
    private void handleDeleteCallBack(String response) {
        // On success the view's deleteComment is called with no argument, so the view itself keeps
        // track of which comment was chosen.
        mIView.hideCustomDialog();

        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.record_comment_delete_fail));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                mIView.showToast(mIView.getResString(R.string.record_comment_delete_success));
                mIView.deleteComment();
            } else {
                mIView.showToast(mIView.getResString(R.string.record_comment_delete_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIView.showToast(mIView.getResString(R.string.record_comment_delete_fail));
        }
    }

    /**
     * Lets the view read or replace the pending picture that the next sendComment uploads.
     */
    @Override
    public String getUpLoadPic() {
        return upLoadPic;
    }

    @Override
    public void setUpLoadPic(String upLoadPic) {
        this.upLoadPic = upLoadPic;
    }

    @Override
    public void onMoreClick(Activity mActivity) {
        // Nothing happens before the stream has loaded. Item positions in each switch follow the
        // order of the addItem calls, so adding or reordering an item must be matched in its
        // switch.
        if (mActivity == null) {
            return;
        }

        if (stream != null) {
            long accountId = stream.getSender().getAccountid();
            if (user == null) {
                user = LitePal.findFirst(User.class);
            }
            long myAccountId = user.getAccountid();
            // Three menus: an own stream with negative hotLevel gets appeal, subscribe toggle and
            // delete; any other own stream gets watermark, track show or hide, subscribe toggle,
            // share and delete; someone else's stream gets subscribe toggle, share and report.
            if (accountId == myAccountId) {
                if (stream.getHotLevel() < 0) {
                    BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity)
                            .addItem(mActivity.getString(R.string.record_detail_appeal_record));

                    // Subed N shows the subscribe item and makes onSubRecord call subStream. Any
                    // other value shows the unsubscribe item.
                    if ("N".equals(stream.getSubed())) {
                        builder.addItem(mActivity.getString(R.string.record_detail_sub_record));
                    } else {
                        builder.addItem(mActivity.getString(R.string.record_detail_un_sub_record));
                    }

                    builder.addItem(mActivity.getString(R.string.record_detail_delete_record))
                            .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                                dialog.dismiss();
                                switch (position) {
                                    case 0://申诉帖子
                                        onAppealRecord(mActivity);
                                        break;

                                    case 1://订阅或取消订阅
                                        onSubRecord();
                                        break;

                                    case 2://删除帖子
                                        onDeleteRecord(mActivity);
                                        break;

                                    default:
                                        break;
                                }
                            })
                            .build()
                            .show();
                } else {
                    // getIsShowTrack zero or above counts as shown, so the item offers hiding. A
                    // value below zero offers showing.
                    boolean isShowTrack = stream.getIsShowTrack() >= 0;

                    BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity);
                    builder.addItem(mActivity.getString(R.string.record_detail_water_mark_record));

                    if (isShowTrack) {
                        builder.addItem(mActivity.getString(R.string.record_detail_hide_record));
                    } else {
                        builder.addItem(mActivity.getString(R.string.record_detail_show_record));
                    }

                    if ("N".equals(stream.getSubed())) {
                        builder.addItem(mActivity.getString(R.string.record_detail_sub_record));
                    } else {
                        builder.addItem(mActivity.getString(R.string.record_detail_un_sub_record));
                    }

                    builder.addItem(mIView.getResString(R.string.record_share))
                            .addItem(mActivity.getString(R.string.record_detail_delete_record))
                            .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                                dialog.dismiss();
                                switch (position) {
                                    case 0://打水印
                                        mIView.onWaterMarkRecord();
                                        break;

                                    case 1://隐藏或显示帖子
                                        onShowOrHideRecord();
                                        break;

                                    case 2://订阅或取消订阅
                                        onSubRecord();
                                        break;

                                    case 3://帖子截图分享
                                        onCropRecord(mActivity);
                                        break;

                                    case 4://删除帖子
                                        onDeleteRecord(mActivity);
                                        break;

                                    default:
                                        break;
                                }
                            })
                            .build()
                            .show();
                }
            } else {
                BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity);
                if ("N".equals(stream.getSubed())) {
                    builder.addItem(mActivity.getString(R.string.record_detail_sub_record));
                } else {
                    builder.addItem(mActivity.getString(R.string.record_detail_un_sub_record));
                }

                builder.addItem(mIView.getResString(R.string.record_share));
                builder.addItem(mActivity.getString(R.string.record_detail_report_record));

                builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    switch (position) {
                        case 0://订阅或取消订阅
                            onSubRecord();
                            break;

                        case 1://帖子截图分享
                            onCropRecord(mActivity);
                            break;

                        case 2://举报帖子
                            onReportRecord(mActivity);
                            break;

                        default:
                            break;
                    }
                }).build().show();
            }
        }
    }

    /**
     * 帖子截图分享
     *
     * @param mActivity Activity
     */
    private void onCropRecord(Activity mActivity) {
        // Clears Glide's memory cache, then asks the view for the map screenshot. The progress
        // dialog shown here is not hidden in this method.
        mIView.showCustomDialog(mIView.getResString(R.string.record_crop_dialog_title));
        GlideUtil.clearMemory(mActivity);
        mIView.cropMapScreenShot();
    }

    /**
     * 帖子打水印
     */
    @Override
    public void onWaterMarkRecord(RecordTrackFragment fragment) {
        // Uses the same picker setup as the comment gallery, except that the result code routes
        // the pick to toShareWaterMarkImage.
        int screenWidth = ScreenUtil.getScreenWidth(AppApplication.getContext());
        int imageWidth = screenWidth / 4;
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .selectionMode(PictureConfig.SINGLE)
                .imageSpanCount(4)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//保存路径
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)// 同步true或异步false 压缩
                .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))//压缩图片保存地址
                .glideOverride(imageWidth, imageWidth)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(WATER_MAKER_PIC_REQUEST_CODE);
    }

    @Override
    public void goToTrackDetailActivity(RecordMapInfo mapInfo) {
        // Returns without doing anything unless stream, record and a non-empty point list are all
        // present.
        if (mIModel == null || mIView == null || stream == null || record == null || mapInfo == null || mapInfo.getLatLngList() == null) {
            return;
        }

        if (mapInfo.getLatLngList().size() < 1) {
            return;
        }

        // The detail screen opens only when the track is visible or the viewer owns the stream. It
        // gets recordType network and the record id, not the points.
        boolean isMeShare = user.getAccountid() == stream.getSender().getAccountid();
        if (stream.getIsShowTrack() >= 0 || isMeShare) {
            Bundle bundle = new Bundle();
            bundle.putString("recordType", "network");
            bundle.putLong("recordId", record.getRecordId());

            mIView.startNewActivity(TrackDetailActivity.class, bundle);
        }
    }

    /**
     * 隐藏或显示帖子里的运动轨迹
     */
    private void onShowOrHideRecord() {
        if (mIModel == null || mIView == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_detail_operate));
        // Asks for the opposite of the current state: -1 hides a shown track and 1 shows a hidden
        // one. The local flag changes only when the setShowTrack reply succeeds.
        int mode = stream.getIsShowTrack() >= 0 ? -1 : 1;
        moreDisposable = mIModel.setShowTrack(streamId, mode, moreCallBack);
    }

    /**
     * 申诉帖子
     *
     * @param mActivity Activity
     */
    private void onAppealRecord(final Activity mActivity) {
        if (mActivity == null || mIView == null) {
            return;
        }

        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mActivity);
        builder.setTitle(mActivity.getString(R.string.record_detail_appeal_title))
                .setPlaceholder(mActivity.getString(R.string.record_detail_appeal_tip))
                .addAction(mActivity.getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, R.string.record_detail_appeal_btn, 2, (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    final String appealReason = text.toString().trim();
                    if (StringUtil.isEmpty(appealReason)) {
                        mIView.showToast(mActivity.getString(R.string.record_detail_appeal_record_empty));
                        return;
                    }

                    dialog.dismiss();
                    // Set before the request, so the sendReport reply shows the appeal toast
                    // instead of the report toast.
                    isAppeal = true;
                    appealStream(appealReason);
                });
        builder.create().show();
    }

    @Override
    public void showShareDialog(Activity mActivity, String fileName) {
        // Position 0 shares to a chat friend and position 1 to another app. Both compress the
        // screenshot first.
        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity);
        builder.addItem(mIView.getResString(R.string.record_share_friend));
        builder.addItem(mIView.getResString(R.string.record_share_other));
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            switch (position) {
                case 0://分享给私聊好友
                    compressShareRecord(mActivity, fileName, false);
                    break;

                case 1://分享到第三方应用
                    compressShareRecord(mActivity, fileName, true);
                    break;

                default:
                    break;
            }
        }).build().show();
    }

    private void compressShareRecord(Activity mActivity, final String fileName, final boolean isShare) {
        // Luban leaves files under 100 KB uncompressed, the filter excludes empty paths and GIFs,
        // and output goes to the LUBAN directory. On error the uncompressed file is shared
        // instead, so sharing goes ahead either way.
        Luban.with(mActivity)
                .load(fileName)
                .ignoreBy(100)
                .setTargetDir(Constants.getBlackBirdDir(Constants.BlackBirdDirType.LUBAN))
                .setFocusAlpha(false)
                .filter(path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        String path = file.getPath();
                        shareRecordBitmap(mActivity, path, isShare);
                    }

                    @Override
                    public void onError(Throwable e) {
                        shareRecordBitmap(mActivity, fileName, isShare);
                    }
                }).launch();
    }

    /**
     * 延迟一秒后分享帖子里的地图截图文件
     *
     * @param mActivity Activity
     * @param fileName  String
     * @param isShare   true 分享到第三方应用，false 分享给好友
     */
    private void shareRecordBitmap(Activity mActivity, String fileName, boolean isShare) {
        mIView.showCustomDialog(mIView.getResString(R.string.record_crop_processing));
        // Waits one second before sharing. shareToOutSide or goToPersonFriendActivity then hides
        // the processing dialog shown here.
        disposable = Observable.timer(1000, TimeUnit.MILLISECONDS).subscribe(aLong -> {
            if (isShare) {
                shareToOutSide(mActivity, fileName);
            } else {
                goToPersonFriendActivity(fileName);
            }
        });
    }

    /**
     * 调用系统自带的分享弹框分享
     *
     * @param fileName String
     */
    private void shareToOutSide(Activity mActivity, String fileName) {
        mIView.hideCustomDialog();

        // The file is exposed through the FileProvider with a read grant, so the receiving app can
        // open it.
        Uri photoURI = FileProvider.getUriForFile(mActivity, "cn.cydavex.blackbirdinternational.provider", new File(fileName));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mIView.startNewActivity(Intent.createChooser(sendIntent, mIView.getResString(R.string.record_share)));
    }

    /**
     * 跳转到好友列表页面分享
     *
     * @param fileName String
     */
    private void goToPersonFriendActivity(String fileName) {
        mIView.hideCustomDialog();
        // Disposes the delay timer whose tick led to this call.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        Bundle bundle = new Bundle();
        bundle.putString("shareType", "img");
        bundle.putString("shareContent", fileName);
        bundle.putString("actionName", mIView.getResString(R.string.record_share));
        bundle.putInt("personType", 2);
        mIView.startNewActivity(PersonFriendActivity.class, bundle);
    }

    /**
     * 申诉帖子
     *
     * @param reason 申诉理由
     */
    private void appealStream(String reason) {
        if (mIModel == null || mIView == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_detail_appealing));
        // An appeal goes through the report request with type 1. Its reply comes back as
        // sendReport, which is why isAppeal tells the two apart.
        moreDisposable = mIModel.reportStream(streamId, "1", reason, moreCallBack);
    }

    /**
     * 订阅或取消订阅帖子
     */
    private void onSubRecord() {
        if (mIModel == null || mIView == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_detail_operate));
        // Picks subStream for N and unSubStream for anything else. The local subed value changes
        // only when the reply succeeds.
        if ("N".equals(stream.getSubed())) {
            moreDisposable = mIModel.subStream(streamId, moreCallBack);
        } else {
            moreDisposable = mIModel.unSubStream(streamId, moreCallBack);
        }
    }

    /**
     * 删除帖子
     *
     * @param mActivity Activity
     */
    private void onDeleteRecord(final Activity mActivity) {
        if (mIModel == null || mIView == null) {
            return;
        }

        // The stream is deleted only after confirmation. A successful reply posts the events and
        // closes the screen in handleMoreCallBack.
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle(mIView.getResString(R.string.app_tip))
                .setMessage(mIView.getResString(R.string.record_detail_delete_tip))
                .addAction(mIView.getResString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, mIView.getResString(R.string.app_confirm), 2, (dialog, index) -> {
                    dialog.dismiss();
                    mIView.showCustomDialog(mIView.getResString(R.string.record_detail_delete));
                    moreDisposable = mIModel.deleteStream(streamId, moreCallBack);
                })
                .show();
    }

    /**
     * 举报帖子
     *
     * @param mActivity Activity
     */
    private void onReportRecord(final Activity mActivity) {
        if (mActivity == null || mIView == null) {
            return;
        }

        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity)
                .addItem(mActivity.getString(R.string.record_detail_report_record_speed))
                .addItem(mActivity.getString(R.string.record_detail_report_record_time))
                .addItem(mActivity.getString(R.string.record_detail_report_record_score))
                .addItem(mActivity.getString(R.string.record_detail_report_record_other));
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            // The preset reasons send codes -1, -2 and -3 with the localized label as the reason
            // text. The last item opens a free-text dialog that sends code 0.
            switch (position) {
                case 0://速度
                    reportStream("-1", mActivity.getString(R.string.record_detail_report_record_speed));
                    break;

                case 1://时间
                    reportStream("-2", mActivity.getString(R.string.record_detail_report_record_time));
                    break;

                case 2://分数
                    reportStream("-3", mActivity.getString(R.string.record_detail_report_record_score));
                    break;

                case 3://其他原因
                    showReportDialog(mActivity);
                    break;

                default:
                    break;
            }
        });

        builder.build().show();
    }

    /**
     * 展示举报的对话框
     *
     * @param mActivity Activity
     */
    private void showReportDialog(final Activity mActivity) {
        if (mActivity == null || mIView == null) {
            return;
        }

        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mActivity);
        builder.setTitle(mActivity.getString(R.string.record_detail_report_record_title))
                .setPlaceholder(mActivity.getString(R.string.record_detail_report_record_tip))
                .addAction(mActivity.getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, R.string.record_detail_report_record_btn, 2, (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    String reportReason = text.toString().trim();
                    // As with the appeal dialog, an empty reason shows a toast and keeps the
                    // dialog open.
                    if (StringUtil.isEmpty(reportReason)) {
                        mIView.showToast(mActivity.getString(R.string.record_detail_report_record_empty));
                        return;
                    }
                    dialog.dismiss();
                    reportStream("0", reportReason);
                });

        builder.create().show();
    }

    /**
     * 举报帖子
     *
     * @param type   String
     * @param reason String
     */
    private void reportStream(String type, String reason) {
        if (mIModel == null || mIView == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_detail_reporting));
        moreDisposable = mIModel.reportStream(streamId, type, reason, moreCallBack);
    }

    /**
     * One callback serves every more-menu and kudos request. handleMoreCallBack branches on the
     * reply's func.
     */
    private SimpleCallBack<String> moreCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleMoreCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleMoreCallBack(response);
        }
    };

    /**
     * 处理更多操作的返回数据
     *
     * @param response String
     */
    private void handleMoreCallBack(String response) {
        if (mIView == null) {
            return;
        }

        mIView.hideCustomDialog();

        // A null or empty reply from onError gives the generic failure toast.
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.record_detail_operate_fail));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if ("ok".equals(status)) {
                // On delete, two EventBus events go out before the screen finishes: a HomeEvent of
                // type 4, and a HomeMomentEvent marked deleted that carries this stream and type.
                if ("deleteStream".equals(func)) {
                    HomeEvent homeEvent = new HomeEvent();
                    homeEvent.setType(4);
                    EventBus.getDefault().post(homeEvent);
                    HomeMomentEvent event = new HomeMomentEvent();
                    event.setDelete(true);
                    event.setType(type);
                    event.setStream(stream);
                    EventBus.getDefault().post(event);
                    mIView.finishActivity();
                } else if ("setShowTrack".equals(func)) {
                    // Flips the local flag the same way onShowOrHideRecord chose the request, e.g.
                    // -1 becomes 1 and 0 becomes -1, then shows a toast for the new state.
                    int mode = stream.getIsShowTrack() < 0 ? 1 : -1;
                    stream.setIsShowTrack(mode);
                    String message = mode >= 0 ? mIView.getResString(R.string.record_detail_show_tip) : mIView.getResString(R.string.record_detail_hide_tip);
                    mIView.showToast(message);
                } else if ("sendReport".equals(func)) {
                    if (isAppeal) {
                        mIView.showToast(mIView.getResString(R.string.record_detail_appeal_success));
                        isAppeal = false;
                    } else {
                        mIView.showToast(mIView.getResString(R.string.record_detail_report_success));
                    }
                } else if ("addSubStream".equals(func)) {
                    // Only the local copy is updated, so the next menu shows the matching
                    // subscribe or unsubscribe item.
                    stream.setSubed("Y");
                    mIView.showToast(mIView.getResString(R.string.record_detail_has_sub));
                } else if ("removeSubStream".equals(func)) {
                    stream.setSubed("N");
                    mIView.showToast(mIView.getResString(R.string.record_detail_un_sub));
                } else if ("addStreamKudos".equals(func)) {
                    // Kudos changes reload the stream without a refresh, so the new kudos state
                    // comes from the server.
                    getStream(false);
                } else if ("removeStreamKudos".equals(func)) {
                    getStream(false);
                }
            } else {
                // Failed replies show a toast only for these funcs. An empty func gives the
                // generic failure.
                if ("deleteStream".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.record_detail_delete_fail));
                } else if ("".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.record_detail_operate_fail));
                } else if ("addStreamKudos".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.record_detail_kudos_fail));
                } else if ("removeStreamKudos".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.record_detail_cancel_kudos_fail));
                }
            }
        } catch (Exception e) {
            // Also catches replies that lack status or func, which getString rejects.
            e.printStackTrace();
            mIView.showToast(mIView.getResString(R.string.record_detail_operate_fail));
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        // Cancels each pending EasyHttp subscription and drops its handle.
        if (getCommentsDisposable != null) {
            EasyHttp.cancelSubscription(getCommentsDisposable);
            getCommentsDisposable = null;
        }
        if (sendCommentDisposable != null) {
            EasyHttp.cancelSubscription(sendCommentDisposable);
            sendCommentDisposable = null;
        }
        if (deleteCommentDisposable != null) {
            EasyHttp.cancelSubscription(deleteCommentDisposable);
            deleteCommentDisposable = null;
        }
        if (moreDisposable != null) {
            EasyHttp.cancelSubscription(moreDisposable);
            moreDisposable = null;
        }
    }

    @Override
    public void onBackClick(int size) {
        // Writes the view's comment count into the stream and posts it with type. Nothing is
        // posted before the stream has loaded.
        if (stream != null) {
            HomeMomentEvent homeMomentEvent = new HomeMomentEvent();
            homeMomentEvent.setType(type);
            stream.setCommentSize(size);
            homeMomentEvent.setStream(stream);
            EventBus.getDefault().post(homeMomentEvent);
        }
    }

    @Override
    public void onUserClick() {
        if (mIView == null || stream == null) {
            return;
        }

        // Opens the profile of the stream's sender with its id, nickname and portrait.
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", stream.getSender().getAccountid());
        bundle.putString("nickname", stream.getSender().getNickname());
        bundle.putString("portrait", stream.getSender().getPortrait());
        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    @Override
    public void onKudosClick() {
        if (mIModel == null || mIView == null || stream == null) {
            return;
        }

        mIView.showCustomDialog(mIView.getResString(R.string.record_detail_operate));
        // Sends the current kudosed value with the stream id. Replies with func addStreamKudos or
        // removeStreamKudos then reload the stream.
        moreDisposable = mIModel.onKudosClick(streamId, stream.getKudosed(), moreCallBack);
    }
}
