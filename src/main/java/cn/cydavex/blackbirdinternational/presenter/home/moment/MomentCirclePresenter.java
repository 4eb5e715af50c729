/*
 * Posts a moment made of text and optional images: the images go one at a time to OSS object
 * storage, their public URLs are joined into an album string, and the text plus album are then
 * sent to the server through the model. uploadStreamContent is the entry point. With images it
 * starts an 80-second TimeCount and the first OSS put, and each put callback starts the next. The
 * final outcome reaches PresenterHandler as a message that closes the loading view and, on
 * success, asks the view to call uploadStreamToSever, whose reply callBack parses. init must run
 * before any image upload, because it builds the executor, the dispatcher and the OSS service.
 */
package cn.cydavex.blackbirdinternational.presenter.home.moment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.home.moment.MomentCircleContract;
import cn.cydavex.blackbirdinternational.model.home.moment.MomentCircleModel;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.oss.OssService;
import cn.cydavex.blackbirdinternational.module.oss.OssUtil;
import cn.cydavex.blackbirdinternational.module.oss.UICallback;
import cn.cydavex.blackbirdinternational.module.oss.UIDispatcher;
import cn.cydavex.blackbirdinternational.module.oss.UIProgressCallback;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.NetworkUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.litepal.LitePal;

public class MomentCirclePresenter extends MomentCircleContract.AbstractMomentCirclePresenter{

    private final static String TAG = "MomentCirclePresenter";


    /**
     * imageNumber is the image count of the current batch and currentImage is the index whose put
     * is in flight; uploadStreamImage resets both.
     */
    private int imageNumber=0;
    private int currentImage = 0;
    /**
     * PresenterHandler forwards only what values in the range 10 to 13 as upload results, so a new
     * code must stay inside that range or widen the check.
     */
    private static final int OSS_UPLOAD_IMAGE_SUCCESS = 10;
    private static final int OSS_UPLOAD_IMAGE_FAIL = 11;
    private static final int OSS_UPLOAD_IMAGE_OUT_TIME = 12;
    private static final int OSS_UPLOAD_NET_NOT_AVAILABLE = 13;


    /**
     * The TimeCount network check clears this flag. While it is false, no further OSS put starts
     * and uploadStreamToSever returns early. uploadStreamContent sets it back to true on every
     * attempt.
     */
    private boolean netAvailable = true;

    private OssService ossService;
    /**
     * Holds the comma-joined image URLs built by the put callbacks and sent as the album
     * parameter; replaced by a new builder for each image batch.
     */
    private StringBuilder sbAlbum = new StringBuilder();
    /**
     * Local file paths, kept in the same order as uploadFileName so that index i of both lists
     * describes the same image.
     */
    private ArrayList<String> albumsArray = new ArrayList<>();

    private User user;
    private ArrayList<String> uploadFileName = new ArrayList<>();

    private String currentContent;
    private TimeCount timeCount;
    private ExecutorService executorService;
    private UIDispatcher uiDispatcher;

    private PresenterHandler handler;

    /**
     * The most recent presenter from newInstance; the static handler reaches presenter state only
     * through this field.
     */
    private static MomentCirclePresenter mInstance;



    @Override
    public MomentCircleContract.IMomentCircleModel getModel() {
        return MomentCircleModel.newInstance();
    }

    /**
     * A Handler built without a Looper binds to the calling thread's looper, so newInstance must
     * run on a thread that has one. handleMessage then runs there even for messages sent from pool
     * threads.
     */
    private MomentCirclePresenter() {
        if (handler==null){
            LogUtil.e(TAG,"--Handler");
            handler = new PresenterHandler();
        }
    }

    /**
     * Being static, the handler holds no implicit presenter reference and acts on whatever
     * mInstance is when a message arrives.
     */
    private static final class PresenterHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mInstance != null && mInstance.mIView != null) {
                // Any result message stops the countdown, so onFinish cannot post a timeout after
                // the outcome is already known.
                if (mInstance.timeCount != null) {
                    mInstance.timeCount.cancel();
                }
                if (msg.what >= OSS_UPLOAD_IMAGE_SUCCESS&&msg.what<=OSS_UPLOAD_NET_NOT_AVAILABLE){
                    mInstance.handleUploadMessage(msg);

                }}

        }
    }

    /**
     * Turns an upload result message into UI feedback and resets currentImage on every path, so
     * the next batch starts at index 0.
     */
    private void handleUploadMessage(Message msg){
        if (mIView == null || mIModel == null) {
            return;

        }
        mIView.closeLoadingView();

        if (msg.what == OSS_UPLOAD_IMAGE_SUCCESS) {
            // Success does not post directly; the view is asked to do it, passing the text saved
            // in uploadStreamContent.
            mIView.uploadStreamToSever(currentContent);
        } else if (msg.what == OSS_UPLOAD_IMAGE_FAIL) {
            mIView.showToast(mIView.getResString(R.string.app_upload_fail));
        } else if (msg.what == OSS_UPLOAD_IMAGE_OUT_TIME || msg.what == OSS_UPLOAD_NET_NOT_AVAILABLE) {
            // obj carries a localized text from TimeCount. It stays null if the view was gone when
            // the message was built, and then the generic failure text is shown.
            String info = (String) msg.obj;
            if (StringUtil.isEmpty(info)) {
                mIView.showToast(mIView.getResString(R.string.app_upload_fail));
            } else {
                mIView.showToast(info);
            }
            currentImage = 0;
        }
        currentImage = 0;
    }

    /**
     * Receives the raw server reply, or null from onError. The loading view is closed in both
     * cases, and null, empty or unparsable replies end with no toast.
     */
    private void callBack(Object callBackObject) {
        if (mIView == null)
            return;
        mIView.closeLoadingView();

        if (callBackObject == null) {
            return;
        }

        String callObject = (String) callBackObject;
        if (StringUtil.isEmpty(callObject))
            return;

        LogUtil.e(TAG, callObject);


        try {
            JSONObject objResponse = new JSONObject(callObject);
            // getString throws when either key is missing; the catch below only logs it.
            String status = objResponse.getString("status");
            String func = objResponse.getString("func");

            if ("ok".equals(status)) {
                // An "ok" status with any other func value shows nothing.
                if ("updateStreamContent".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.app_upload_success));

                    Stream stream = StreamCreator.parseFramJSON(objResponse.getJSONObject("stream"));
                    mIView.onUploadResult(stream,sbAlbum.toString(),currentContent);

                }
            } else {
                // errorCode is optional. "010002" maps to the correct-text prompt; any other code,
                // or none, maps to the generic failure text.
                String error = objResponse.has("errorCode") ? objResponse.getString("errorCode") : null;
                if ("010002".equals(error)) {
                    mIView.showToast(mIView.getResString(R.string.moment_circle_input_correct_text));
                }else {
                    mIView.showToast(mIView.getResString(R.string.app_upload_fail));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parsing json error");
        }




    }

    /**
     * Each call replaces mInstance, so handler messages go to the newest presenter.
     */
    public static MomentCirclePresenter newInstance(){
        mInstance = new MomentCirclePresenter();
        return mInstance;
    }

    @Override
    public void init(final Context context) {
        uiDispatcher = new UIDispatcher(Looper.getMainLooper());
        if (executorService == null) {
            ThreadFactory threadFactory = new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "MomentCirclePresenter # " + mCount.getAndIncrement());
                }
            };
            // A fixed pool of exactly three threads with a queue bounded at 1024 tasks. It is
            // built only once and reused by later init calls.
            executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory);
        }
        if (user == null) {
            // User comes from the first LitePal row; its token and account id are used without
            // null checks later.
            user = LitePal.findFirst(User.class);
        }
        // ossService is assigned on a pool thread, so it exists only after this task has finished,
        // and image uploads depend on it.
        executorService.execute(() -> {
            String url_get_info = "https://www.sport.example/app/auth/oss?ticket=" + user.getToken() + "&sm=0";
            ossService = new OssService(OssUtil.getOss(context, url_get_info), "image-ibike", false);
        });
    }

    @Override
    public void uploadStreamContent(Context context, String currentDialog,List<LocalMedia> picSelectList, long mComId) {
        if (mIView == null) {
            return;
        }
        // Rejects a post with neither text nor pictures.
        if (StringUtil.isEmpty(currentDialog) && picSelectList.size() < 1) {
            mIView.showToast(mIView.getResString(R.string.moment_circle_please_input));
            return;
        }
        if (!NetUtil.isConnectInternet(context)) {
            mIView.showToast(mIView.getResString(R.string.moment_circle_connect_net));
            return;
        }
        mIView.showLoadingView(mIView.getResString(R.string.moment_circle_uploading));
        // Clears a failed network verdict left over from an earlier attempt.
        setNetAvailable(true);
        currentContent = currentDialog;

        if (picSelectList.size() > 0) {
            uploadStreamImage(picSelectList,context);
        } else {
            uploadStreamToSever(currentDialog, context, mComId);
        }
    }

    private void uploadStreamImage(List<LocalMedia> picSelectList,Context context) {
        // The month folder name, so keys from one month share a prefix.
        String timeStamp = new SimpleDateFormat("yyyyMM", Locale.getDefault()).format(new Date());
        long timeStamping = System.currentTimeMillis();
        uploadFileName.clear();
        currentImage = 0;
        albumsArray.clear();
        albumsArray = getAlbumsArray(picSelectList);
        imageNumber = albumsArray.size();
        sbAlbum = new StringBuilder();
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // Keys take the form stream/<yyyyMM>/<accountid>_<millis+i>.<ext>. With timeStamping 1000
        // and accountid 7, a non-gif second image gets "7_1001.jpg". Adding i keeps keys distinct
        // within one batch.
        for (int i = 0; i < picSelectList.size(); i++) {
            if (picSelectList.get(i).getPictureType().contains("gif")){
                uploadFileName.add("stream/" + timeStamp + "/" + user.getAccountid() + "_" + (timeStamping + i) + ".gif");
            }else {
                uploadFileName.add("stream/" + timeStamp + "/" + user.getAccountid() + "_" + (timeStamping + i) + ".jpg");
            }
        }
        // 80000 ms in total with a tick every 1000 ms; the network is probed once when 30 seconds
        // remain.
        timeCount = new TimeCount(80000, 1000,context);
        timeCount.start();
        // Only the first put starts here. The rest are chained from put callbacks, so uploads run
        // strictly one after another.
        uploadStreamImageToOss(uploadFileName.get(currentImage),currentImage);
    }

    @Override
    public void uploadStreamToSever(String content, Context context, long mComId) {
        // Returns when the network check marked the link as down. The handler has already closed
        // the loading view through the NET_NOT_AVAILABLE message.
        if (!netAvailable){
            return;
        }
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }

        // The album parameter is the current text of sbAlbum.
        mIModel.uploadStreamToServer(content, mComId, user.getToken(), sbAlbum.toString())
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        // Passing null makes callBack only close the loading view.
                        callBack(null);
                    }

                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        callBack(response);
                    }
                });
    }



    /**
     * Output order mirrors the input list. Gifs always use the original path; other images use the
     * compressed path when compression was done. A null or empty list gives an empty list.
     */
    private ArrayList<String> getAlbumsArray(List<LocalMedia> picSelectList) {
        ArrayList<String> imagetAlbums = new ArrayList<>();
        if (null != picSelectList && picSelectList.size() > 0) {
            for (LocalMedia localMedia : picSelectList) {
                if (localMedia.getPictureType().contains("gif")){
                    imagetAlbums.add(localMedia.getPath());
                }else {
                    if (localMedia.isCompressed()) {
                        imagetAlbums.add(localMedia.getCompressPath());
                    } else {
                        imagetAlbums.add(localMedia.getPath());
                    }
                }

            }
        }
        return imagetAlbums;
    }

    private void uploadStreamImageToOss(String fileName, int currentImage) {
        // When the flag is false the chain stops here without a message; TimeCount already
        // reported the failure.
        if (isNetAvailable()){
            // The parameter currentImage shadows the field of the same name; both index
            // albumsArray and uploadFileName.
            ossService.asyncPutImage(fileName, albumsArray.get(currentImage), getPutCallback(), new MomentCirclePresenter.ProgressCallbackFactory().get());
        }
    }

    private UICallback<PutObjectRequest, PutObjectResult> getPutCallback() {
        final UICallback<PutObjectRequest, PutObjectResult> result = new UICallback<PutObjectRequest, PutObjectResult>(uiDispatcher) {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.e("PutObject", "UploadSuccess");
                LogUtil.e("ETag", result.getETag());
                LogUtil.e("RequestId", result.getRequestId());
                // The step is registered through addCallback as the success action, with null for
                // the failure action.
                addCallback(() -> {
                    // onDestroy nulls both fields, so a put finishing after teardown stops the
                    // chain here.
                    if (handler == null || uploadFileName == null) {
                        return;
                    }
                    // Image URLs are joined with commas, without a trailing separator
                    if (imageNumber == 1) {
                        sbAlbum.append("http://pics.sport.example").append("/").append(uploadFileName.get(currentImage));
                    } else if (currentImage < imageNumber - 1) {
                        sbAlbum.append("http://pics.sport.example").append("/").append(uploadFileName.get(currentImage)).append(",");
                    } else if (currentImage == imageNumber - 1) {
                        sbAlbum.append("http://pics.sport.example").append("/").append(uploadFileName.get(currentImage));
                    }
                    currentImage = currentImage + 1;
                    // More images remain, so the next put starts; otherwise the batch is reported
                    // as a success.
                    if (currentImage < imageNumber) {
                        uploadStreamImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = OSS_UPLOAD_IMAGE_SUCCESS;
                        handler.sendMessage(msg);
                    }
                }, null);
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failed image is skipped, not retried, and the chain moves on. After the last
                // image, the message sent depends only on whether that last put succeeded or
                // failed.
                addCallback(null, () -> {
                    if (handler == null || uploadFileName == null) {
                        return;
                    }
                    currentImage = currentImage + 1;
                    if (currentImage < imageNumber) {
                        uploadStreamImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = OSS_UPLOAD_IMAGE_FAIL;
                        handler.sendMessage(msg);
                    }

                });
                super.onFailure(request, clientExcepion, serviceException);
            }
        };
        return result;
    }

    private boolean isNetAvailable() {
        return netAvailable;
    }

    private void setNetAvailable(boolean netAvailable) {
        this.netAvailable = netAvailable;
    }


    /**
     * An inner class, so it reads and updates the presenter's fields and handler directly.
     */
    class TimeCount extends CountDownTimer {
        /**
         * flag converts milliseconds to whole seconds; checkTime is the remaining second at which
         * the network is probed.
         */
        private int flag = 1000;
        private int checkTime = 30;
        private Context context;

        private TimeCount(long millisInFuture, long countDownInterval,Context context) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.context = context;
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // If the probe already cleared the flag, a NET_NOT_AVAILABLE message was sent, so no
            // timeout is added.
            if (isNetAvailable()) {
                Message msg = new Message();
                msg.what = OSS_UPLOAD_IMAGE_OUT_TIME;
                if (mIView != null) {
                    msg.obj = mIView.getResString(R.string.moment_circle_upload_out_time);
                }
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// Checks the network once when checkTime seconds remain
            // For example, 30400 ms left gives 30 and runs the probe; every other tick returns at
            // once.
            int time = (int) ((millisUntilFinished) / flag);
            if (time != checkTime) {
                return;
            }
            // Builds the same three-thread pool as init when none exists.
            if (executorService == null){
                ThreadFactory threadFactory = new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "MomentCirclePresenter # " + mCount.getAndIncrement());
                    }
                };

                executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory);

            }
            // The probe, which may ping, runs on a pool thread rather than the timer's thread.
            executorService.execute(() -> {
                // On Wi-Fi, Wi-Fi availability decides; on any other type a ping decides. Each
                // case has its own error text.
                if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                    setNetAvailable(NetworkUtils.isWifiAvailable(context));
                    if (!isNetAvailable()){
                        Message msg = new Message();
                        msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                        if (mIView != null) {
                            msg.obj = mIView.getResString(R.string.moment_circle_net_wifi_error);
                        }
                        handler.sendMessage(msg);
                    }


                } else {
                    setNetAvailable(NetworkUtils.isAvailableByPing(context));
                    if (!isNetAvailable()){
                        Message msg = new Message();
                        msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                        if (mIView != null) {
                            msg.obj = mIView.getResString(R.string.moment_circle_net_mobile_error);
                        }
                        handler.sendMessage(msg);
                    }

                }
            });


        }

    }



    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get() {
            UIProgressCallback<T> result = new UIProgressCallback<T>(uiDispatcher) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    super.onProgress(request, currentSize, totalSize);
                    // Integer division logs 0 until currentSize reaches totalSize, then 1; 512 of
                    // 1024 logs 0.
                    LogUtil.e(TAG, String.valueOf(currentSize / totalSize));
                }
            };
            return result;
        }
    }

    @Override
    public void onDestroy() {
        // Deletes only picked files whose path contains the share folder; other files stay.
        for (String path :albumsArray){
            if (path.contains("/blackbirdinternational/share/")){
                File file = new File(path);
                if (file.exists()){
                    if (file.delete()){
                        LogUtil.e(TAG, "delete ok");
                    }
                }
            }
        }

        // The collections and handler are nulled so that late put callbacks return early.
        if (albumsArray != null) {
            albumsArray.clear();
            albumsArray = null;
        }

        if (uploadFileName != null) {
            uploadFileName.clear();
            uploadFileName = null;
        }

        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }

        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }

        if (handler != null) {
            // A null token removes every queued message and callback, so no result reaches the
            // view after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onStart() {

    }
}
