/*
 * Uploads a batch of picked local images to object storage one at a time and reports the joined
 * result to the view. Each upload's callback starts the next one by advancing currentImage. Each
 * success appends that image's public URL to sbAlbum. When the batch ends, or the network check or
 * timeout fires, a message goes through the static PresenterHandler, which cancels the timer and
 * updates the view. init must run first: it builds ossService on a pool thread, and an upload that
 * finds it still null reports failure. A countdown timer checks the network once near its midpoint
 * and reports a timeout when it expires.
 */
package cn.cydavex.blackbirdinternational.presenter.image;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cydavex.blackbirdinternational.contract.image.ImageUploadContract;
import cn.cydavex.blackbirdinternational.model.image.ImageUploadModel;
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

/**
 * Per-batch state in the fields below is reset by uploadImageToOss and read by the upload
 * callbacks and the handler, so a second batch started before the first ends would share and
 * overwrite it.
 */
public class ImageUploadPresenter extends ImageUploadContract.AbstractImageUploadPresenter {

    private static final String TAG = "ImageUploadPresenter";
    /**
     * imageNumber is the batch size and currentImage indexes both uploadFileName and albumsArray;
     * only the upload callbacks advance it, and every handled message resets it to 0.
     */
    private int imageNumber = 0;
    private int currentImage = 0;
    private boolean netAvailable = true;
    /**
     * Written on a pool thread in init and read on the caller's thread in uploadOneImageToOss;
     * volatile makes the finished assignment visible there.
     */
    private volatile OssService ossService;
    private PresenterHandler handler;
    /**
     * Read by PresenterHandler to reach the presenter, so it always points at the instance most
     * recently made by newInstance.
     */
    private static ImageUploadPresenter mInstance;
    private TimeCount timeCount;
    private StringBuilder sbAlbum = new StringBuilder();
    /**
     * albumsArray holds local file paths and uploadFileName holds object keys. They are built from
     * the same image list in the same order, so index i in both refers to one image.
     */
    private ArrayList<String> albumsArray = new ArrayList<>();
    private ArrayList<String> uploadFileName = new ArrayList<>();
    private static final int OSS_UPLOAD_IMAGE_SUCCESS = 10;
    private static final int OSS_UPLOAD_IMAGE_FAIL = 11;
    private static final int OSS_UPLOAD_IMAGE_OUT_TIME = 12;
    private static final int OSS_UPLOAD_NET_NOT_AVAILABLE = 13;
    private UIDispatcher uiDispatcher;
    private ExecutorService executorService;

    /**
     * Handler's no-argument constructor binds to the looper of the constructing thread, so the
     * presenter must be created on a thread that has one.
     */
    private ImageUploadPresenter() {
        if (handler == null) {
            LogUtil.e(TAG, "--Handler");
            handler = new PresenterHandler();
        }
    }

    @Override
    public ImageUploadContract.IImageUploadModel getModel() {
        return ImageUploadModel.newInstance();
    }

    /**
     * Static, so it holds no reference to an instance and goes through mInstance. It cancels the
     * timeout on any message before dispatching, so a finished, failed or network-aborted batch
     * never also reports a timeout.
     */
    private static final class PresenterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mInstance != null && mInstance.mIView != null) {
                if (mInstance.timeCount != null)
                    mInstance.timeCount.cancel();
                mInstance.handleUploadMessage(msg);
            }
        }
    }

    /**
     * Every branch closes the loading view and resets currentImage to 0, so the next uploadImage
     * starts from the first image. For timeout and network messages, msg.obj carries the text to
     * show, with a generic failure text when it is empty.
     */
    private void handleUploadMessage(Message msg) {
        mIView.closeLoadingView();
        if (msg.what == OSS_UPLOAD_IMAGE_SUCCESS) {
            mIView.uploadImageSuccess(sbAlbum.toString());
            currentImage = 0;
        } else if (msg.what == OSS_UPLOAD_IMAGE_FAIL) {
            mIView.showToast("上传失败");
            currentImage = 0;
            mIView.uploadImageFail();
        } else if (msg.what == OSS_UPLOAD_IMAGE_OUT_TIME
                || msg.what == OSS_UPLOAD_NET_NOT_AVAILABLE) {
            String shareString = (String) msg.obj;
            if (StringUtil.isEmpty(shareString))
                mIView.showToast("上传失败");

            else mIView.showToast(shareString);
            // 重新从第一张开始上传
            currentImage = 0;// 重新赋值为0
            mIView.uploadImageFail();
        }
    }

    /**
     * Each call replaces the static instance, so messages from an older presenter's batch are
     * delivered to the newest one.
     */
    public static ImageUploadPresenter newInstance() {
        mInstance = new ImageUploadPresenter();
        return mInstance;
    }

    /**
     * Creates the dispatcher that UI callbacks post through on the main looper. It then builds
     * ossService asynchronously from the token, so it is not ready when this returns.
     */
    @Override
    public void init(Context context, String token) {
        uiDispatcher = new UIDispatcher(Looper.getMainLooper());
        if (executorService == null) {
            ThreadFactory factory = new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ImageUploadPresenter # " + mCount.getAndIncrement());
                }
            };
            // Three fixed threads with a queue bounded at 1024 tasks; the same pool is reused by
            // TimeCount for network checks.
            executorService = new ThreadPoolExecutor(
                    3, 3, 0, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(1024),
                    factory);
        }
        executorService.execute(() -> {
            String url = "https://www.example-app.example/app/auth/oss?ticket=" + token + "&sm=0";
            ossService = new OssService(OssUtil.getOss(context, url), "image-ibike", false);
        });
    }

    // 上传图片到阿里云
    @Override
    public void uploadImage(Context context, User user, List<LocalMedia> albumUrls) {
        // Checks run in order: no view, no images, then no connection. Each early return happens
        // before the loading view is shown, so nothing needs closing.
        if (mIView == null)
            return;
        if (albumUrls.size() < 1) {
            mIView.showToast("请添加图片后上传");
            return;
        }
        if (!NetUtil.isConnectInternet(context)) {
            mIView.showToast("请连接网络");
            return;
        }
        mIView.showLoadingView("正在上传");
        // A previous batch's network check may have left this false, which would make
        // uploadOneImageToOss silently skip every upload.
        setNetAvailable(true);
        if (albumUrls.size() > 0) {
            uploadImageToOss(user, albumUrls, context);
        }
    }

    private void uploadImageToOss(User user, List<LocalMedia> images, Context context) {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        String simpleDate = sdfTime.format(new Date());
        long currentTimeMillis = System.currentTimeMillis();
        uploadFileName.clear();
        currentImage = 0;
        albumsArray.clear();
        albumsArray = getAlbumsArray(images);
        imageNumber = albumsArray.size();
        sbAlbum = new StringBuilder();
        // Keys get a per-image offset on one timestamp to stay distinct within a batch. For
        // example, with millis 1000 the third image (i = 2) becomes
        // stream/<yyyyMM>/<accountid>_1002.jpg, or .gif when its picture type contains gif.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getPictureType().contains("gif")) {
                uploadFileName.add("stream/" + simpleDate
                        + "/" + user.getAccountid() + "_" + (currentTimeMillis + i) + ".gif");
            } else {
                uploadFileName.add("stream/" + simpleDate
                        + "/" + user.getAccountid() + "_" + (currentTimeMillis + i) + ".jpg");
            }
        }
        // 80 seconds for the whole batch, ticking every second; TimeCount uses the ticks only for
        // one network check.
        timeCount = new TimeCount(80000, 1000, context);
        timeCount.start();
        // Only the first image is started here; each later image is started from the previous
        // image's callback, so uploads run strictly one after another.
        uploadOneImageToOss(uploadFileName.get(currentImage), currentImage);
    }

    /**
     * Returns exactly one path per image in input order, which keeps it aligned with
     * uploadFileName. GIFs always use the original path; other images use the compressed path only
     * when compression ran and produced a non-empty path. A null or empty list yields an empty
     * list.
     */
    private ArrayList<String> getAlbumsArray(List<LocalMedia> images) {
        ArrayList<String> albumsUrl = new ArrayList<>();
        if (images != null && images.size() > 0) {
            for (LocalMedia image : images) {
                if (image.getPictureType().contains("gif")) {
                    // gif 图片不使用压缩图
                    albumsUrl.add(image.getPath());
                } else {
                    if (image.isCompressed() && !StringUtil.isEmpty(image.getCompressPath()))
                        albumsUrl.add(image.getCompressPath());
                    else albumsUrl.add(image.getPath());
                }
            }
        }
        return albumsUrl;
    }

    /**
     * While netAvailable is false nothing is sent and no message is posted; the network check that
     * cleared the flag has already posted its own message. A null ossService, when init has not
     * finished, ends the batch with a failure message.
     */
    private void uploadOneImageToOss(String objectKey, int which) {
        if (isNetAvailable()) {
            if (ossService == null) {
                Message msg = Message.obtain();
                msg.what = OSS_UPLOAD_IMAGE_FAIL;
                handler.sendMessage(msg);
                return;
            }
            ossService.asyncPutImage(objectKey, albumsArray.get(which), getPutCallback(), new ProgressCallbackFactory<PutObjectRequest>().get());
        }
    }

    private UICallback<PutObjectRequest, PutObjectResult> getPutCallback() {
        return new UICallback<PutObjectRequest, PutObjectResult>(uiDispatcher) {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.e("PutObject", "UploadSuccess");
                LogUtil.e("ETag", result.getETag());
                LogUtil.e("RequestId", result.getRequestId());
                // Success logic is passed to addCallback as the first argument and the failure
                // slot is null; super.onSuccess is called after registering it. The null checks
                // stop the chain after onDestroy has cleared handler and uploadFileName.
                addCallback(() -> {
                    if (handler == null || uploadFileName == null)
                        return;
                    // 把上传成功的结果全部保存,以逗号隔开
                    if (imageNumber == 1) {
                        sbAlbum.append("http://pics.example-app.example")
                                .append("/")
                                .append(uploadFileName.get(currentImage));
                    } else {
                        if (currentImage < imageNumber - 1) {
                            sbAlbum.append("http://pics.example-app.example")
                                    .append("/")
                                    .append(uploadFileName.get(currentImage))
                                    .append(",");
                        } else if (currentImage == imageNumber - 1) {
                            sbAlbum.append("http://pics.example-app.example")
                                    .append("/")
                                    .append(uploadFileName.get(currentImage));

                        }
                    }
                    currentImage++;// 在上传成功的情况下每个图片成功 currentImage 加1
                    // Either starts the next image or, after the last one, posts success with the
                    // joined string in sbAlbum.
                    if (currentImage < imageNumber) {
                        uploadOneImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = OSS_UPLOAD_IMAGE_SUCCESS;
                        handler.sendMessage(msg);
                    }
                }, null);
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failed image appends nothing and the chain moves on to the next one. Only a
                // failure on the last image posts a failure message; if a later image succeeds,
                // the batch ends in success without the failed URL.
                addCallback(null, () -> {
                    if (handler == null || uploadFileName == null)
                        return;

                    currentImage++;// 上传失败的情况下currentImage 加1
                    if (currentImage < imageNumber) {
                        uploadOneImageToOss(uploadFileName.get(currentImage), currentImage);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = OSS_UPLOAD_IMAGE_FAIL;
                        handler.sendMessage(msg);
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

    /**
     * Inner class, so it reads and writes the presenter's netAvailable and posts through its
     * handler.
     */
    class TimeCount extends CountDownTimer {
        private Context context;
        private int flag = 1000;
        private int checkTime = 30;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private TimeCount(long millisInFuture, long countDownInterval, Context context) {
            super(millisInFuture, countDownInterval);
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division makes this true on the tick whose remaining time is between 30000
            // and 30999 ms, about 50 seconds into the batch, so the network check normally runs
            // once.
            if (millisUntilFinished / flag == checkTime) {
                if (executorService == null) {
                    ThreadFactory factory = new ThreadFactory() {
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "ImageUploadPresenter # " + mCount.getAndIncrement());
                        }
                    };
                    executorService = new ThreadPoolExecutor(
                            3, 3, 0, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(1024),
                            factory);
                }
                // The check runs on the pool because checking by ping blocks. When it fails, it
                // clears netAvailable, which stops further uploads, and posts a message that ends
                // the batch.
                executorService.execute(() -> {
                    if (NetworkUtils.getNetworkType(context) == 1) {
                        // wifi 的情况检查 wifi 是否可用
                        setNetAvailable(NetworkUtils.isWifiAvailable(context));
                        if (!isNetAvailable()) {
                            Message msg = new Message();
                            msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                            msg.obj = "您连接的Wifi不可用";
                            handler.sendMessage(msg);
                        }
                    } else {
                        // 否则需要ping一下
                        setNetAvailable(NetworkUtils.isAvailableByPing(context));
                        if (!isNetAvailable()) {
                            Message msg = new Message();
                            msg.what = OSS_UPLOAD_NET_NOT_AVAILABLE;
                            msg.obj = "移动数据不可用";
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }

        /**
         * A network failure already posted its own message and cleared the flag, so no second
         * timeout message is sent in that case.
         */
        @Override
        public void onFinish() {
            if (isNetAvailable()) {
                Message msg = new Message();
                msg.what = OSS_UPLOAD_IMAGE_OUT_TIME;
                msg.obj = "上传超时";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Gives each upload a progress callback bound to the UI dispatcher; it only delegates to the
     * base class.
     */
    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get() {
            return new UIProgressCallback<T>(uiDispatcher) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    super.onProgress(request, currentSize, totalSize);
                }
            };
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Deletes local copies that live under the share folder, then drops the lists, timer and
     * handler. Nulling handler and uploadFileName is what makes later upload callbacks return
     * early.
     */
    @Override
    public void onDestroy() {
        for (String path : albumsArray) {
            if (path.contains("/blackbird/share/")) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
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
        if (timeCount != null)
            timeCount.cancel();
        // Removing all callbacks and messages drops any result still queued, so the view is not
        // touched after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
