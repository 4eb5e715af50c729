/*
 * Sends user feedback made of optional text plus pictures. Pictures go to OSS one at a time
 * through ossService, which init builds on a pool thread. Each success adds a public URL to
 * sbAlbum, and after the last picture a message to PresenterHandler calls uploadToSever, which
 * posts the text, the token and the URL list through the model. During each batch an 80-second
 * TimeCount probes the network when about 30 seconds remain and reports a timeout at the end;
 * either outcome posts to the same handler and clears netAvailable, which halts the batch. The
 * static handler reaches the presenter through mInstance, which newInstance sets.
 */
package cn.cydavex.blackbirdinternational.presenter.more;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.more.MoreFeedBackContract;
import cn.cydavex.blackbirdinternational.model.more.MoreFeedBackModel;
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

/**
 * 意见反馈
 */

public class MoreFeedBackPresenter extends MoreFeedBackContract.AbstractMoreFeedBackPresenter {

    private static final String TAG = "MomentCirclePresenter";
    /**
     * Reassigned by every newInstance call; the static handler reads it, so only the most recently
     * created presenter gets upload messages.
     */
    private static MoreFeedBackPresenter mInstance;

    private OssService ossService;

    /**
     * imageNumber is the picture count of the current batch and currentImage the index being
     * uploaded; the OSS callbacks step currentImage forward one at a time.
     */
    private int imageNumber = 0;
    private int currentImage = 0;
    /**
     * Cleared by a timeout, a failed network probe or onDestroy; while it is false, the OSS
     * callbacks and uploadToSever do nothing. uploadContent sets it again for each submission.
     */
    private boolean netAvailable = true;
    /**
     * Codes 10 to 13 form one range; the handler forwards only messages within it.
     */
    private static final int OSS_UPLOAD_IMAGE_SUCCESS = 10;//阿里云ok
    private static final int OSS_UPLOAD_IMAGE_FAIL = 11;//阿里云上传fail
    private static final int OSS_UPLOAD_IMAGE_OUT_TIME = 12;
    private static final int OSS_UPLOAD_NET_NOT_AVAILABLE = 13;

    private String currentContent;
    /**
     * Comma-joined public URLs of the uploaded pictures. uploadImage rebuilds it for each batch,
     * and it is sent as the album argument of the server call.
     */
    private StringBuilder sbAlbum = new StringBuilder();
    /**
     * albumsArray holds the local file paths and uploadFileName the matching object keys, index
     * for index.
     */
    private ArrayList<String> albumsArray = new ArrayList<>();
    private ArrayList<String> uploadFileName = new ArrayList<>();
    private TimeCount timeCount;
    private PresenterHandler handler = new PresenterHandler();
    private User user;

    /**
     * Message
     */
    private static final class PresenterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The class is static and holds no presenter of its own; it goes through mInstance and
            // drops messages once the view is gone.
            if (mInstance == null || mInstance.mIView == null) return;
            // Any message ends the batch, so the timeout timer is stopped first.
            if (mInstance.timeCount != null) {
                mInstance.timeCount.cancel();
            }
            if (msg.what >= OSS_UPLOAD_IMAGE_SUCCESS && msg.what <= OSS_UPLOAD_NET_NOT_AVAILABLE) {
                mInstance.handleUploadMessage(msg);
            }
        }
    }

    private UIDispatcher uiDispatcher;
    private ExecutorService executorService;

    /**
     * Runs on the main thread. Success goes on to post the feedback, and the fail code only shows
     * a toast. Timeout and network-down show the message text when there is one, else a generic
     * failure, and they stop the batch. currentImage is reset in every case.
     */
    private void handleUploadMessage(Message msg) {
        mIView.closeLoadingView();
        switch (msg.what) {
            case OSS_UPLOAD_IMAGE_SUCCESS://阿里云上传success
                uploadToSever(currentContent);
                break;
            case OSS_UPLOAD_IMAGE_FAIL://阿里云上传fail
                mIView.showToast(mIView.getResString(R.string.app_upload_fail));
                break;
            case OSS_UPLOAD_IMAGE_OUT_TIME:
            case OSS_UPLOAD_NET_NOT_AVAILABLE://上传超时或网络不可用
                String result = (String) msg.obj;
                if (StringUtil.isEmpty(result)) {
                    mIView.showToast(mIView.getResString(R.string.app_upload_fail));
                } else {
                    mIView.showToast(result);
                }
                setNetAvailable(false);//停止本批次剩余的上传
                break;
        }
        currentImage = 0;//不论什么情况，当这次发送完毕之后，都要重置为零
    }

    private MoreFeedBackPresenter() {
    }

    @Override
    public MoreFeedBackContract.IMoreFeedBackModel getModel() {
        return MoreFeedBackModel.newInstance();
    }

    /**
     * 提交数据到服务器回调
     */
    private void callBack(Object t) {
        // A null reply, which comes from onError, only closes the dialog with no toast, and an
        // empty reply shows the failure toast. Status ok shows success and calls onUploadResult;
        // malformed JSON is only logged.
        if (mIView == null) return;
        mIView.closeLoadingView();
        if (t == null) return;
        String result = (String) t;
        if (StringUtil.isEmpty(result)) {
            mIView.showToast(mIView.getResString(R.string.more_feed_back_fail));
            return;
        }
        LogUtil.e(TAG, result);
        try {
            JSONObject resultJson = new JSONObject(result);
            String status = resultJson.getString("status");
            if ("ok".equals(status)) {
                mIView.showToast(mIView.getResString(R.string.more_feed_back_success));
                mIView.onUploadResult();
            } else {
                mIView.showToast(mIView.getResString(R.string.more_feed_back_fail));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parsing json error");
        }
    }

    /**
     * Replaces the static mInstance on each call, which the handler depends on.
     */
    public static MoreFeedBackPresenter newInstance() {
        mInstance = new MoreFeedBackPresenter();
        return mInstance;
    }

    @Override
    public void init(Context context) {
        // Builds a fixed pool of three named threads with a queue of 1024 tasks. It is created
        // once, and TimeCount reuses it if it is present.
        this.uiDispatcher = new UIDispatcher(Looper.getMainLooper());
        if (executorService == null) {
            ThreadFactory threadFactory = new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    return new Thread(r, "MomentCirclePresenter # " + mCount.getAndIncrement());
                }
            };
            executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(1024), threadFactory);
        }
        // The user row is read from LitePal once and cached; its token is needed for the OSS auth
        // address below.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // OSS client setup runs on a pool thread, and ossService is assigned only when this task
        // completes.
        executorService.execute(() -> {
            String keyUrl = "https://www.vendor.example/app/auth/oss?ticket=" + user.getToken() + "&sm=0";//OSS鉴权地址
            ossService = new OssService(OssUtil.getOss(context, keyUrl), "image-ibike", false);
        });
    }

    @Override
    public void uploadContent(Context context, String content, List<LocalMedia> pictures) {

        if (mIView == null) return;
        // Rejects a submission that has neither text nor pictures; pictures must not be null.
        if (StringUtil.isEmpty(content) && pictures.size() < 1) {
            mIView.showToast(mIView.getResString(R.string.moment_circle_please_input));
            return;
        }
        if (!NetUtil.isConnectInternet(context)) {
            mIView.showToast(mIView.getResString(R.string.moment_circle_connect_net));
            return;
        }
        mIView.showLoadingView(mIView.getResString(R.string.moment_circle_uploading));

        // Re-enables uploads that an earlier timeout or probe may have switched off.
        setNetAvailable(true);//将其置为true
        this.currentContent = content;
        // With pictures, the text waits in currentContent until the OSS batch ends; without
        // pictures it goes straight to the server.
        if (pictures.size() > 0) {
            uploadImage(pictures, context);
        } else {
            //有文字+无图片
            uploadToSever(currentContent);
        }
    }

    /**
     * Builds the object keys as stream/<yyyyMM>/<accountid>_<now+i>, with .gif or .jpg chosen by
     * picture type. The sum i + now is long arithmetic inside parentheses, so for account 7 and
     * now 1000 two jpgs become stream/<yyyyMM>/7_1000.jpg and 7_1001.jpg.
     */
    private void uploadImage(List<LocalMedia> albums, Context context) {
        SimpleDateFormat sDF = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        String dateNow = sDF.format(new java.util.Date());
        long now = System.currentTimeMillis();
        uploadFileName.clear();
        currentImage = 0;
        albumsArray.clear();
        this.albumsArray = getAlbumsArray(albums);
        imageNumber = albumsArray.size();
        sbAlbum = new StringBuilder();
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getPictureType().contains("gif")) {
                String name = "stream/" + dateNow + "/" + user.getAccountid() + "_" + (i + now) + ".gif";
                uploadFileName.add(name);
            } else {
                String name = "stream/" + dateNow + "/" + user.getAccountid() + "_" + (i + now) + ".jpg";
                uploadFileName.add(name);
            }
        }
        // An 80-second timer with 1-second ticks. It starts before the first put, and the handler
        // cancels it on any message.
        timeCount = new TimeCount(80 * 1000, 1000, context);
        timeCount.start();
        // Only the first picture starts here; each OSS callback starts the next one.
        uploadStreamImageToOss(uploadFileName.get(currentImage), currentImage);
    }

    @Override
    public void uploadToSever(String currentContent) {
        // Does nothing once netAvailable is false, so a batch cut short by a timeout or a probe is
        // never posted.
        if (isNetAvailable()) {
            //region 提交反馈数据
            if (user == null) {
                user = LitePal.findFirst(User.class);
            }
            // The reply, or null on error, is handled in callBack.
            mIModel.uploadToServer(currentContent, user.getToken(), sbAlbum.toString())
                    .subscribe(new BaseSubscriber<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            callBack(null);
                        }

                        @Override
                        public void onNext(String s) {
                            super.onNext(s);
                            callBack(s);
                        }
                    });
            //endregion
        }
    }

    /**
     * 获取 最终上传服务器的 图片地址数组
     */
    private ArrayList<String> getAlbumsArray(List<LocalMedia> albums) {
        ArrayList<String> imageArray = new ArrayList<>();
        // GIFs always use their original path; other pictures use the compressed path when
        // isCompressed is true.
        if (albums != null && albums.size() > 0) {
            for (int i = 0, len = albums.size(); i < len; i++) {
                if (albums.get(i).getPictureType().contains("gif")) {
                    imageArray.add(albums.get(i).getPath());
                } else {
                    if (albums.get(i).isCompressed()) {
                        imageArray.add(albums.get(i).getCompressPath());
                    } else {
                        imageArray.add(albums.get(i).getPath());
                    }
                }
            }
        }
        return imageArray;
    }


    //上传图片 到阿里云
    private void uploadStreamImageToOss(String picFile, int now) {
        // picFile is the object key and albumsArray.get(now) the local file; the put runs
        // asynchronously, and its result arrives in getPutCallback.
        if (isNetAvailable()) {
            ossService.asyncPutImage(picFile, albumsArray.get(now), getPutCallback(), new ProgressCallbackFactory<PutObjectRequest>().get());
        }
    }

    //没有进度的 上传
    private UICallback<PutObjectRequest, PutObjectResult> getPutCallback() {
        return new UICallback<PutObjectRequest, PutObjectResult>(uiDispatcher) {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.e("PutObject", "UploadSuccess");
                LogUtil.e("ETag", result.getETag());
                LogUtil.e("RequestId", result.getRequestId());
                // Adds this picture's URL, with a trailing comma unless it is the last of the
                // batch; with three pictures, indexes 0 and 1 get commas and index 2 does not.
                // Then it starts the next picture or, after the last, posts the success code.
                addCallback(() -> {
                    if (!isNetAvailable()) return;
                    if (imageNumber == 1) {
                        sbAlbum.append("http://pics.vendor.example").append("/").append(uploadFileName.get(currentImage));
                    } else {
                        if (currentImage < (imageNumber - 1)) {
                            sbAlbum.append("http://pics.vendor.example").append("/").append(uploadFileName.get(currentImage)).append(",");
                        } else if (currentImage == (imageNumber - 1)) {
                            sbAlbum.append("http://pics.vendor.example").append("/").append(uploadFileName.get(currentImage));
                        }
                    }
                    currentImage++;
                    if (currentImage < imageNumber) {
                        uploadStreamImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message message = Message.obtain();
                        message.what = OSS_UPLOAD_IMAGE_SUCCESS;
                        handler.sendMessage(message);
                    }
                }, null);
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failed picture adds no URL and the batch moves on. If the final picture fails,
                // the fail code is sent even when earlier pictures succeeded.
                addCallback(null, () -> {
                    if (!isNetAvailable()) return;
                    //有一张图失败，不影响其他照片
                    currentImage++;
                    if (currentImage < imageNumber) {
                        uploadStreamImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message message = Message.obtain();
                        message.what = OSS_UPLOAD_IMAGE_FAIL;
                        handler.sendMessage(message);
                    }
                });
                super.onFailure(request, clientException, serviceException);
            }
        };
    }

    private boolean isNetAvailable() {
        return netAvailable;
    }

    private void setNetAvailable(boolean netAvailable) {
        this.netAvailable = netAvailable;
    }

    //进度回调
    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get() {
            return new UIProgressCallback<T>(uiDispatcher) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    super.onProgress(request, currentSize, totalSize);
                    // currentSize / totalSize is long division, so this logs 0 until the upload is
                    // complete and 1 after it.
                    LogUtil.e(TAG, String.valueOf((currentSize / totalSize)));
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        //清空缓存中的 反馈图片，就是share里的相关数据
        for (String temp : albumsArray) {
            if (temp.contains("/blackbirdinternational/share/")) {
                File file = new File(temp);
                if (file.exists()) {
                    if (file.delete()) {
                        LogUtil.e(TAG, "delete ok");
                    }
                }
            }
        }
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
        }
        setNetAvailable(false);
        if (handler != null) {
            // Drops pending upload messages. The handler is set to null afterwards, so a late
            // network callback that calls handler.sendMessage would throw.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onStart() {
    }

    class TimeCount extends CountDownTimer {
        /**
         * onTick divides the remaining milliseconds by flag, so with checkTime 30 the probe runs
         * on the tick where 30000 to 30999 ms remain.
         */
        private int flag = 1000;//设置时间间隔为1秒
        private int checkTime = 30;//设置多少秒开始检测netAvailable的值，因为文件上传还未完成
        private Context context;

        private TimeCount(long millisInFuture, long timeInterval, Context context) {
            super(millisInFuture, timeInterval);
            this.context = context;
        }

        @Override
        public void onFinish() {

            // A timeout is reported only while uploads are still enabled, so a batch the probe has
            // already stopped sends nothing more.
            if (isNetAvailable()) {
                //上传超时
                Message msg = new Message();
                msg.what = OSS_UPLOAD_IMAGE_OUT_TIME;
                msg.obj = mIView.getResString(R.string.moment_circle_upload_out_time);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTick(long tick) {
            if (tick / flag == checkTime) {
                // Creates the pool again, with the same settings as init, if it is missing.
                if (executorService == null) {
                    ThreadFactory threadFactory = new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        public Thread newThread(Runnable r) {
                            return new Thread(r, "MomentCirclePresenter # " + mCount.getAndIncrement());
                        }
                    };
                    executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(1024), threadFactory);
                }
                // The probe runs on a pool thread. When getNetworkType returns 1 the Wi-Fi check
                // decides; otherwise a ping does. A negative result clears netAvailable and posts
                // the network-down code with a matching message.
                executorService.execute(() -> {
                    if (NetworkUtils.getNetworkType(context) == 1) {
                        boolean wifi = NetworkUtils.isWifiAvailable(context);
                        setNetAvailable(wifi);
                        if (!isNetAvailable()) {
                            Message msg = new Message();
                            msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                            msg.obj = mIView.getResString(R.string.moment_circle_net_wifi_error);
                            handler.sendMessage(msg);
                        }
                    } else {
                        boolean mobile = NetworkUtils.isAvailableByPing(context);
                        setNetAvailable(mobile);
                        if (!isNetAvailable()) {
                            Message msg = new Message();
                            msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                            msg.obj = mIView.getResString(R.string.moment_circle_net_mobile_error);
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }
}
