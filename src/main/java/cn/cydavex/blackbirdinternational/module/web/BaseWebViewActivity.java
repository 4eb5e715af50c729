/*
 * Shows a web page in a WebView with a JavaScript bridge and links that page to native screens,
 * device features and the local account. Setup runs in a fixed order: bind the views, configure
 * the WebView, start the first load (getUrl also reads the stored User, whose token later calls
 * need), then register the named bridge handlers. Each handler parses the JSON the page sends and
 * then opens a native screen, starts a multi-step flow, or answers through its response callback.
 * Flows that finish in onActivityResult, a location callback or MyHandler report back by calling
 * page handlers such as onImageUploadResult or onOperateResult.
 */
package cn.cydavex.blackbirdinternational.module.web;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.auth.StartActivity;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.PersonMedalActivity;
import cn.cydavex.blackbirdinternational.module.image.ImageUploadActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.kudo.KudosActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonAlbumActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.ExtInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.service.OnGoogleLocationListener;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.ImageSaveUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.VersionUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.util.ScreenUtil;
import cn.cydavex.sdk.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvilio.jsbridge.WVJBWebView;
import com.elvilio.jsbridge.WVJBWebViewClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Base web screen that subclasses extend. They can override moreItemClick, subPageStarted,
 * subPageFinished and subReceivedError, and reuse the share, cache and refresh helpers without
 * changing the bridge wiring.
 */
public class BaseWebViewActivity extends BaseCompatActivity {
    private static final String TAG = "BaseWebActivity";
    protected WVJBWebView wvjbWebView;
    protected QMUITopBarLayout topbar;
    protected ProgressBar mProgressBar;
    /**
     * Progress-bar value read at every progress callback. The next progress animation starts from
     * it, so the bar moves from where it visibly is rather than jumping back.
     */
    protected int currentProgress;
    protected LinearLayout rootLayout;
    /**
     * Raw address from the launching intent, before getUrl adds login parameters. reFreshWebView
     * reloads from this value when the view is showing an error page.
     */
    protected String url;
    /**
     * Title passed in the intent. While it is empty, onReceivedTitle fills the top bar with the
     * page's own title instead.
     */
    protected String title;


    /**
     * Request codes shared by the startActivityForResult and requestPermissions calls and their
     * result callbacks. Values dispatched by the same callback must stay distinct, or one flow's
     * result would be routed to another.
     */
    protected static final int FILE_CHOOSER_RESULT_CODE = 1;
    protected static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    protected static final int ACTION_IMAGE_UPLOAD = 5;
    protected static final int ACTION_IMAGE_UPLOAD_RESULT = 6;
    protected static final int ACTION_MORE_OPERATE = 7;
    protected static final int ACTION_SHARE_REQUEST = 8;
    protected static final int ACTION_OPEN_SHARE_REQUEST = 9;
    protected static final int CALL_PHONE_REQUEST_CODE = 3;
    protected static final int CALENDAR_REQUEST_CODE = 10;
    private static final int ACTION_PAYMENT_CODE = 4;
    /**
     * Pending callback from the legacy file chooser. onActivityResult answers it and then clears
     * it, so it is answered exactly once.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-URI callback from onShowFileChooser. It follows the same
     * answer-once-then-clear rule as mUploadMessage.
     */
    protected ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Selection limit kept across the gallery round-trip. onActivityResult forwards it to
     * ImageUploadActivity after the picker returns.
     */
    private int singleMaxImageSize = 9;

    /**
     * True while the fade-out animation runs. It stops repeated 100% progress callbacks from
     * starting a second fade on the same load.
     */
    protected boolean isAnimStart = false;

    private CustomWebViewClient customWebViewClient;
    protected LinearLayout errorLayout;
    protected Button errorBtn;

    private String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
    };
    /**
     * Share settings stored by the goToShareView bridge call and read later by shareWebViewInfo.
     * Each one is reset to an empty string when the page leaves out its key, so values never carry
     * over from an earlier call.
     */
    protected String shareType;
    protected String shareTitle;
    protected String shareDescribe;
    protected String shareLink;
    protected String shareImgUrl;

    /**
     * Sent back to the page with every payment result that MyHandler reports.
     */
    private String businessId = "";
    /**
     * Makes sure this activity instance launches the start screen at most once, even if the logout
     * response is handled more than once.
     */
    private boolean hasCall = false;
    /**
     * Loaded from the local database each time getUrl runs. Its token is added to site URLs and
     * sent with the logout request, so it must be loaded before either of these is used.
     */
    protected User user;
    /**
     * Handler holding only a weak reference to the activity. It handles payment messages and runs
     * the delayed share step. onDestroy sets it to null, so later share requests skip scheduling.
     */
    protected MyHandler handler = new MyHandler(this);

    private TextView tvTest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web_view;
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Must run before any WebView exists in the process. It lets the view draw the whole
        // document rather than only the visible part, which the screenshot share needs.
        WebView.enableSlowWholeDocumentDraw();
    }

    /**
     * Static and holding only a weak reference, so queued messages cannot keep a destroyed
     * activity alive. Once the activity is gone, incoming messages are dropped silently.
     */
    protected static class MyHandler extends Handler {
        private WeakReference<BaseWebViewActivity> mActivity;

        private MyHandler(BaseWebViewActivity activity) {
            mActivity = new WeakReference<BaseWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWebViewActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // A message with no object counts as a network failure: a toast is shown and nothing
            // is reported to the page.
            if (msg.obj == null) {
                activity.showShortToast(activity.getResources().getString(R.string.net_connect_error));
                return;
            } else {
                // The object must be a JSON string that contains both status and func. A missing
                // key or a non-string object throws, the catch below absorbs it, and the page
                // receives no result.
                String data = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String status = jsonObject.getString("status");
                    String func = jsonObject.getString("func");
                    // orderPayment reports success only when status is ok. cancelOrderPayment
                    // reports failure whatever its status. Any other func value is ignored.
                    if ("orderPayment".equals(func)) {
                        if ("ok".equals(status)) {
                            activity.setBusinessPaymentResult(true, activity.businessId);
                        } else {
                            activity.setBusinessPaymentResult(false, activity.businessId);
                        }
                    } else if ("cancelOrderPayment".equals(func)) {
                        if ("ok".equals(status)) {
                            activity.setBusinessPaymentResult(false, activity.businessId);
                        } else {
                            activity.setBusinessPaymentResult(false, activity.businessId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Order matters: the views must exist before the clients and settings are attached, and
        // the clients must be attached before the first load so that its progress and errors reach
        // them.
        initView();
        initSet();
        loadUrl();
        registerHandler();
    }

    /**
     * Binds the layout's views. The top bar's back button uses the same history-aware back() as
     * the hardware key, and the right button calls the moreItemClick hook.
     */
    protected void initView() {
        wvjbWebView = findViewById(R.id.webView);
        rootLayout = findViewById(R.id.webview_content);
        mProgressBar = findViewById(R.id.progressBar);
        topbar = findViewById(R.id.top_bar);
        topbar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> {
                    back();
                });
        topbar.addRightImageButton(R.drawable.icon_app_vector_more, R.id.top_bar_right_btn)
                .setOnClickListener(v -> {
                    moreItemClick();
                });
        errorLayout = findViewById(R.id.error_layout);
        errorBtn = findViewById(R.id.error_button);
        // The activity itself is the click listener, and onClick sends the retry button to
        // reLoadClick.
        errorBtn.setOnClickListener(this);
    }

    /**
     * Empty hook for the top bar's right button; subclasses supply the menu behaviour.
     */
    protected void moreItemClick() {

    }

    protected void setRightButtonVisibility(int visibility) {
        topbar.findViewById(R.id.top_bar_right_btn).setVisibility(visibility);
    }

    protected void setTopLayoutvisibility(int visibility) {
        topbar.setVisibility(visibility);
    }

    /**
     * Reads the url and title extras. When url is empty, nothing is loaded and the top bar keeps
     * its layout defaults.
     */
    protected void loadUrl() {
        LogUtil.e("ceshi111", "----");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        LogUtil.e("ceshi111", "url::" + url);
        if (!StringUtil.isEmpty(url)) {
            if (!StringUtil.isEmpty(title)) {
                // A supplied title is fixed here. onReceivedTitle fills the bar only when this
                // extra was empty.
                topbar.setTitle(title);
            }
            String loadUrl = getUrl(url);
            // The NO_TITLE marker, upper or lower case, anywhere in the final address hides the
            // whole top bar. getUrl inserts its parameters before the first '#', so a marker in
            // the fragment survives.
            if (loadUrl.contains("#NO_TITLE") || loadUrl.contains("#no_title")) {
                setTopLayoutvisibility(View.GONE);
            } else {
                setTopLayoutvisibility(View.VISIBLE);
            }
            wvjbWebView.loadUrl(loadUrl);
        }
    }

    /**
     * Returns the address to load. The stored token is added as a ticket parameter, followed by
     * sm=0, only when the host belongs to the same site as the privacy-policy address. Every other
     * address passes through unchanged.
     */
    protected String getUrl(String url) {
        user = LitePal.findFirst(User.class);
        // The two document addresses are matched exactly. The terms address returns untouched. The
        // privacy address also switches the view to a fixed desktop browser user agent, which
        // replaces the string initSet built for this view's later requests as well.
        String URL_PRIVACY = "https://www.ridehub.example/public/docs/privacy-policy";
        String URL_TERMS = "https://www.ridehub.example/public/docs/terms-of-service";
        if (URL_TERMS.equals(url)) {
            return url;
        }
        if (URL_PRIVACY.equals(url)) {
            wvjbWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
            return url;
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (!StringUtil.isEmpty(url)) {
            // Only hosts of the same site get the ticket; all other URLs are copied into the
            // buffer as they are.
            if (isSiteUrl(url, URL_PRIVACY)) {
                if (!url.contains("?")) {
                    // With no query yet, the parameters must go in front of the fragment. For path
                    // P#top and token T, inserting at the index of '#' gives P?ticket=T&sm=0#top.
                    if (url.contains("#")) {
                        int index = url.indexOf("#");
                        String token = "?ticket=" + user.getToken() + "&sm=0";
                        stringBuffer.append(url);
                        stringBuffer.insert(index, token);
                    } else {
                        stringBuffer.append(url);
                        stringBuffer.append("?ticket=");
                        stringBuffer.append(user.getToken());
                        stringBuffer.append("&sm=0");
                    }
                } else {
                    // An existing query gets the parameters joined with '&' instead, but only when
                    // the text ticket appears nowhere in the URL. If it does appear, nothing is
                    // appended and the buffer stays empty.
                    if (!url.contains("ticket")) {
                        if (url.contains("#")) {
                            int index = url.indexOf("#");
                            String token = "&ticket=" + user.getToken() + "&sm=0";
                            stringBuffer.append(url);
                            stringBuffer.insert(index, token);
                        } else {
                            stringBuffer.append(url);
                            stringBuffer.append("&ticket=");
                            stringBuffer.append(user.getToken());
                            stringBuffer.append("&sm=0");
                        }
                    }
                }
            } else {
                stringBuffer.append(url);
            }
        }
        // Handles the branches that left the buffer empty, such as a URL that already contains
        // ticket, by falling back to the raw address.
        if (StringUtil.isEmpty(stringBuffer.toString())) {
            stringBuffer.append(url);
        }
        // 只记录原始地址，不记录登录票据
        LogUtil.e("loadUrl", url);
        return stringBuffer.toString();
    }

    private static boolean isSiteUrl(String url, String siteUrl) {
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String siteHost = Uri.parse(siteUrl).getHost();
        if (host == null || siteHost == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        siteHost = siteHost.toLowerCase(Locale.ROOT);
        String domain = siteHost.startsWith("www.") ? siteHost.substring(4) : siteHost;
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Sends page progress to the progress bar, page titles to the top bar, and file inputs to the
     * image chooser.
     */
    protected class CustomWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells WebView that this code now owns the callback and will answer it
            // in onActivityResult.
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Records where the bar currently stands, to use as the start point of the animation
            // below.
            BaseWebViewActivity.this.currentProgress = BaseWebViewActivity.this.mProgressBar.getProgress();
            // The first callback at 100 snaps the bar to full and starts the fade. Further
            // callbacks at 100 while the fade runs fall through to an ordinary progress animation.
            if (newProgress >= 100 && !BaseWebViewActivity.this.isAnimStart) {
                BaseWebViewActivity.this.isAnimStart = true;
                BaseWebViewActivity.this.mProgressBar.setProgress(newProgress);
                startDismissAnimation(BaseWebViewActivity.this.mProgressBar.getProgress());
            } else {
                startProgressAnimation(newProgress);
            }
            // The view is revealed only above 90 and never while the error layout is showing, so a
            // failed load keeps its error screen.
            if (newProgress > 90) {
                if (BaseWebViewActivity.this.wvjbWebView.getVisibility() != View.VISIBLE &&
                        BaseWebViewActivity.this.errorLayout.getVisibility() == View.GONE) {
                    BaseWebViewActivity.this.wvjbWebView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            super.onReceivedTitle(view, webTitle);
            if (StringUtil.isEmpty(title)) {
                BaseWebViewActivity.this.topbar.setTitle(webTitle);
            }
        }
    }

    /**
     * Attaches the chrome and bridge clients and configures the settings. It must run before
     * loadUrl so the first page already has these settings and the extended user agent.
     */
    protected void initSet() {

        wvjbWebView.setWebChromeClient(new CustomWebChromeClient());
        customWebViewClient = new CustomWebViewClient(wvjbWebView);
        wvjbWebView.setWebViewClient(customWebViewClient);

        // remote debug
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // enable Javascript
        WebSettings settings = wvjbWebView.getSettings();
        // JavaScript must be on for the bridge to work at all. DOM storage below lets pages keep
        // local state between loads.
        settings.setJavaScriptEnabled(true);
        // Wide viewport combined with overview mode fits pages built for wider screens to the
        // view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A fixed text zoom of 100 keeps pages from following the system font scale.
        settings.setTextZoom(100);
        //默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启动DOM Storage Api 支持
        settings.setDomStorageEnabled(true);
        //不阻止网络请求
        settings.setBlockNetworkLoads(false);
        //不影响网络加载图片
        settings.setBlockNetworkImage(false);
        //单列布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.supportMultipleWindows();
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // 支持js弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        // UTF-8编码，显示中文
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setMediaPlaybackRequiresUserGesture(false);//播放音频，多媒体需要用户手动？设置为false为可自动播放

        //图片加载
        settings.setLoadsImagesAutomatically(true);
        // Lets https pages load http sub-resources instead of blocking them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        CookieManager cookieManager = CookieManager.getInstance();
        // Accepts cookies from other sites inside this view, which WebView otherwise blocks from
        // Lollipop on.
        cookieManager.setAcceptThirdPartyCookies(wvjbWebView, true);

        // Adds the app version after the default string. getUrl may replace the whole string for
        // the privacy page.
        settings.setUserAgentString(settings.getUserAgentString() + ";Ridehub/" + VersionUtil.getVersion());
    }

    /**
     * Registers the native functions the page can call by name. Every handler parses
     * data.toString() as JSON and swallows errors, so a call with bad JSON or a missing required
     * key does nothing visible. Only getLocation uses the response callback.
     */
    protected void registerHandler() {
        // goToPersonalView
        wvjbWebView.registerHandler("goToPersonalView", (data, function) -> {
            LogUtil.e("goToPersonalView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // accountId is required; age, nickname, portrait and gender default to empty
                    // strings when absent.
                    long accountId = jsonObject.getLong("accountId");
                    String age = "";
                    if (jsonObject.has("age")) {
                        age = jsonObject.getString("age");
                    }
                    String nickname = "";
                    if (jsonObject.has("nickname")) {
                        nickname = jsonObject.getString("nickname");
                    }
                    String portrait = "";
                    if (jsonObject.has("portrait")) {
                        portrait = jsonObject.getString("portrait");
                    }
                    String gender = "";
                    if (jsonObject.has("gender")) {
                        gender = jsonObject.getString("gender");
                    }
                    toPersonInfo(accountId, age, nickname, portrait, gender);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToSegmentDetailView
        wvjbWebView.registerHandler("goToSegmentDetailView", (data, function) -> {
            LogUtil.e("goToSegmentDetailView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String segmentId = "";
                    if (jsonObject.has("segmentId")) {
                        segmentId = jsonObject.getString("segmentId");
                    }
                    // An absent or non-numeric id is ignored here, which also protects the
                    // Long.parseLong in toSegmentDetail.
                    if (!StringUtil.isNumber(segmentId)) {
                        return;
                    }
                    toSegmentDetail(segmentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToRouteBookView
        wvjbWebView.registerHandler("goToRouteBookView", (data, function) -> {
            LogUtil.e("goToRouteBookView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String routeBookName = "";
                    if (jsonObject.has("routeBookName")) {
                        routeBookName = jsonObject.getString("routeBookName");
                    }
                    String routeBookUrl = "";
                    if (jsonObject.has("routeBookUrl")) {
                        routeBookUrl = jsonObject.getString("routeBookUrl");
                    }
                    toRouteBookDetail(routeBookName, routeBookUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToStreamDetailView
        wvjbWebView.registerHandler("goToStreamDetailView", (data, function) -> {
            LogUtil.e("goToStreamDetailView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String streamId = "";
                    if (jsonObject.has("streamId")) {
                        streamId = jsonObject.getString("streamId");
                    }
                    // Same numeric guard as for segments. toStreamDetail additionally drops ids
                    // that are zero or negative.
                    if (!StringUtil.isNumber(streamId)) {
                        return;
                    }
                    toStreamDetail(streamId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToChatView
        wvjbWebView.registerHandler("goToChatView", (data, function) -> {
            LogUtil.e("goToChatView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    long toAccountId = 0;
                    if (jsonObject.has("toAccountId")) {
                        toAccountId = jsonObject.getLong("toAccountId");
                    }
                    String toNickname = "";
                    if (jsonObject.has("toNickname")) {
                        toNickname = jsonObject.getString("toNickname");
                    }
                    // A missing or non-positive account id ends the call before any chat screen
                    // opens.
                    if (toAccountId <= 0) {
                        return;
                    }
                    onPrivateMessage(toAccountId, toNickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToLinkView
        wvjbWebView.registerHandler("goToLinkView", (data, function) -> {
            LogUtil.e("goToLinkView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // href, type and target are all required. toLinkView then chooses between this
                    // view, a new web screen and an external handler.
                    String href = jsonObject.getString("href");
                    String type = jsonObject.getString("type");
                    String target = jsonObject.getString("target");
                    toLinkView(href, type, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToUserMedalView
        wvjbWebView.registerHandler("goToUserMedalView", (data, function) -> {
            LogUtil.e("goToUserMedalView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // accountId, userName and userLevel are all required; any missing one is
                    // caught and nothing opens.
                    long friendId = jsonObject.getLong("accountId");
                    String name = jsonObject.getString("userName");
                    int level = jsonObject.getInt("userLevel");
                    toUserMedalView(friendId, name, level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // goToAlbumView
        wvjbWebView.registerHandler("goToAlbumView", (data, function) -> {
            LogUtil.e("goToAlbumView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    long friendId = jsonObject.getLong("accountId");
                    toAlbumView(friendId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // goToFansView
        wvjbWebView.registerHandler("goToFansView", (data, function) -> {
            LogUtil.e("goToFansView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    long friendId = jsonObject.getLong("accountId");
                    toFansView(friendId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // getLocation
        wvjbWebView.registerHandler("getLocation", (data, function) -> {
            LogUtil.e("getLocation", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // type is required here, although getLocation does not read it. The answer
                    // goes through the response callback once a fix or a failure arrives.
                    String type = jsonObject.getString("type");
                    getLocation(type, function);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // goToShareView
        wvjbWebView.registerHandler("goToShareView", (data, function) -> {
            LogUtil.e("goToShareView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Only stores the values; nothing is shared until shareWebViewInfo runs later.
                    if (jsonObject.has("type")) {
                        shareType = jsonObject.getString("type");
                    } else {
                        shareType = "";
                    }
                    if (jsonObject.has("title")) {
                        shareTitle = jsonObject.getString("title");
                    } else {
                        shareTitle = "";
                    }
                    if (jsonObject.has("describe")) {
                        shareDescribe = jsonObject.getString("describe");
                    } else {
                        shareDescribe = "";
                    }
                    if (jsonObject.has("link")) {
                        shareLink = jsonObject.getString("link");
                    } else {
                        shareLink = "";
                    }
                    if (jsonObject.has("imgUrl")) {
                        shareImgUrl = jsonObject.getString("imgUrl");
                    } else {
                        shareImgUrl = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // openShareView
        wvjbWebView.registerHandler("openShareView", (data, function) -> {
            LogUtil.e("openShareView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Unlike goToShareView, this shares right away with the values given, and
                    // stores nothing in the share fields.
                    String type = "";
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    }
                    String title = "";
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    String describe = "";
                    if (jsonObject.has("describe")) {
                        describe = jsonObject.getString("describe");
                    }
                    String link = "";
                    if (jsonObject.has("link")) {
                        link = jsonObject.getString("link");
                    }
                    String imgUrl = "";
                    if (jsonObject.has("imgUrl")) {
                        imgUrl = jsonObject.getString("imgUrl");
                    }
                    openShareView(type, title, describe, link, imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // goToPhotoView
        wvjbWebView.registerHandler("goToPhotoView", (data, function) -> {
            LogUtil.e("goToPhotoView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // imagePaths is one comma-separated string. currentImageIndex defaults to 0.
                    String imagePaths = "";
                    if (jsonObject.has("imagePaths")) {
                        imagePaths = jsonObject.getString("imagePaths");
                    }
                    int currentImageIndex = 0;
                    if (jsonObject.has("currentImageIndex")) {
                        currentImageIndex = jsonObject.getInt("currentImageIndex");
                    }
                    toPhotoView(imagePaths, currentImageIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // callPhoneNumber
        wvjbWebView.registerHandler("callPhoneNumber", (data, function) -> {
            LogUtil.e("phoneNumber", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // phoneNumber is required. The dial flow may pause for a permission request
                    // before showing the confirm dialog.
                    String phoneNumber = jsonObject.getString("phoneNumber");
                    toShowCallPhoneDialog(phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // goToImageUploadView
        wvjbWebView.registerHandler("goToImageUploadView", (data, function) -> {
            LogUtil.e("goToImageUploadView", "" + data);
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Defaults to 9 images when the page gives no limit. A value of 1 switches the
                    // picker to single selection.
                    int singleMaxImageSize = 9;
                    if (jsonObject.has("singleMaxImageSize")) {
                        singleMaxImageSize = jsonObject.getInt("singleMaxImageSize");
                    }
                    goToImageUploadView(singleMaxImageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // goApp
        wvjbWebView.registerHandler("goApp", (data, function) -> {
            LogUtil.e("JS-BRIDGE", "goApp");
            if (null != data) {
                String message = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String appName = "";
                    if (jsonObject.has("appName")) {
                        appName = jsonObject.getString("appName");
                    }
                    String link = "";
                    if (jsonObject.has("link")) {
                        link = jsonObject.getString("link");
                    }
                    // Both the app name and the link must be non-empty before any external handler
                    // is tried.
                    if (StringUtil.isEmpty(appName) || StringUtil.isEmpty(link)) {
                        return;
                    }
                    toExternalAppLink(appName, link);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // logout
        wvjbWebView.registerHandler("logout", (data, function) -> {
            LogUtil.e("JS-BRIDGE", "logout");
            // Ignores data; the server request and the local wipe follow in logOff.
            logOff();
        });

        // callScreenShot
        wvjbWebView.registerHandler("callScreenShot", (data, function) -> {
            LogUtil.e("JS-BRIDGE", "callScreenShot");
            // Captures the page and saves it to the album, passing false for the open flag, unlike
            // openShareView's bitmap type.
            shareBitmap(false);
        });
    }

    /**
     * Sends the stored token to the logout endpoint. A network error only shows a toast, and the
     * local account is kept until the server answers ok.
     */
    private void logOff() {

        GetRequest logOff = EasyHttp.get("bk_logOff");
        logOff.params("ton", user.getToken());
        logOff.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                showShortToast(getString(R.string.app_network_error));
            }

            @Override
            public void onSuccess(String response) {
                onLogoutCallBack(response);
            }
        });
    }

    /**
     * A non-ok status or an unparsable response leaves all local data as it is, and the page gets
     * no reply.
     */
    private void onLogoutCallBack(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                // Wipes the local account, records and extra info, the cached medal and
                // level-history responses, the saved level, the medal-check time, and the
                // WebView's storage and cookies, so the next login starts clean.
                LitePal.deleteAll(User.class);
                LitePal.deleteAll(Record.class);
                LitePal.deleteAll(ExtInfo.class);
                HttpCache.clearMealsUrlCache("myMedals");
                HttpCache.clearMealsUrlCache("levelHistory");
                // 清除用户等级
                ShareUtil.saveLevel(this, -1);
                ShareUtil.clearCheckAllMedalsTime(AppApplication.getContext());
                clearWebViewCache();
                if (!hasCall) {
                    hasCall = true;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(StartActivity.class);
                }
                // Closes the rest of the app's screens through the base class, then this one,
                // leaving the start screen as the entry point.
                finishAll();
                finish();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens the link with ACTION_VIEW only for the three accepted appName values, compared
     * ignoring case. Every other name is ignored. All three branches build the same intent.
     */
    private void toExternalAppLink(String appName, String link) {
        if (appName.equalsIgnoreCase("taobao")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(link);
            intent.setData(uri);
            startActivity(intent);
        } else if (appName.equalsIgnoreCase("openapp.jdmoble")) { // 跳转京东购物

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(link);
            intent.setData(uri);
            startActivity(intent);
        } else if (appName.equalsIgnoreCase("xhsdiscover")) {// 跳转小红书
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(link);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Passes the profile fields the page sent, empty strings included, as extras for
     * PersonInfoActivity.
     */
    private void toPersonInfo(long friendId, String age, String nickname, String portrait, String gender) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putString("age", age);
        bundle.putString("nickname", nickname);
        bundle.putString("portrait", portrait);
        bundle.putString("gender", gender);
        intent.putExtras(bundle);
        intent.setClass(this, PersonInfoActivity.class);
        startActivity(intent);
    }

    private void toRouteBookDetail(String routeBookName, String routeBookUrl) {
        Intent intent = new Intent();
        intent.setClass(this, BookDetailActivity.class);
        // An empty name is replaced by a fixed default label, and the route book always opens
        // read-only.
        intent.putExtra("routeBookName", StringUtil.isEmpty(routeBookName) ? "路书" : routeBookName);
        intent.putExtra("routeBookUrl", routeBookUrl);
        intent.putExtra("isEditable", false);
        startActivity(intent);
    }

    private void toStreamDetail(String streamIdStr) {
        // The bridge handler has already checked isNumber, so parsing succeeds here. Zero or
        // negative ids are dropped.
        long streamId = Long.parseLong(streamIdStr);
        if (streamId <= 0) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("streamId", streamId);
        intent.putExtras(bundle);
        intent.setClass(this, RecordDetailActivity.class);
        startActivity(intent);
    }

    private void toSegmentDetail(String segmentIdStr) {
        Intent intent = new Intent(this, SegmentInfoActivity.class);
        // No range check at this point; any numeric id, including 0, is passed on.
        long segmentId = Long.parseLong(segmentIdStr);
        Bundle bundle = new Bundle();
        bundle.putLong("segmentId", segmentId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 进入私人会话
     */
    public void onPrivateMessage(long friendAccountId, String name) {
        // Passes the friend id, type 0 and the display name as extras for ChatActivity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendAccountId);
        bundle.putInt("type", 0);
        bundle.putString("name", name);
        intent.putExtras(bundle);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
    }

    /**
     * inner links stay in the app and anything else goes to the system ACTION_VIEW handler. For
     * inner links, target self replaces this page and any other target opens a new web screen.
     */
    protected void toLinkView(String href, String type, String target) {
        if ("inner".equals(type)) {
            if ("self".equals(target)) {
                // getUrl adds the ticket for site hosts before loading in place, whereas the
                // new-screen branch passes the raw href.
                String finalUrl = getUrl(href);
                wvjbWebView.loadUrl(finalUrl);
            } else {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", href);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(href);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    protected void toUserMedalView(long friendId, String name, int level) {
        Intent intent = new Intent(this, PersonMedalActivity.class);
        intent.putExtra("friendId", friendId);
        intent.putExtra("name", name);
        intent.putExtra("level", level);
        startActivity(intent);
    }

    protected void toAlbumView(long friendId) {
        Intent intent = new Intent(this, PersonAlbumActivity.class);
        intent.putExtra("friendId", friendId);
        startActivity(intent);
    }

    protected void toFansView(long friendId) {
        // Opens KudosActivity with the friend id and type 1 in the bundle.
        Intent intent = new Intent(this, KudosActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void toPhotoView(String images, int currentIndex) {
        // Each comma-separated piece becomes one image URL, so u1,u2 gives two entries.
        // currentIndex is passed as initItem without a range check. An empty string opens nothing.
        if (!StringUtil.isEmpty(images)) {
            String[] split = images.split(",");

            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                imageUrls.add(split[i]);
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("imageUrls", imageUrls);
            intent.putExtra("initItem", currentIndex);
            intent.setClass(this, PhotoViewActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.a5, 0);
        }
    }

    private void toShowCallPhoneDialog(String phoneNumber) {
        // Stored in the field because the permission result arrives later without the number.
        this.phoneNumber = phoneNumber;
        toCallPhone(phoneNumber);
    }

    /**
     * Number waiting to be dialled; onRequestPermissionsResult reads it after a permission grant.
     */
    String phoneNumber = null;

    /**
     * Without the CALL_PHONE permission, first explains why and asks for it; with it, goes
     * straight to the confirm dialog.
     */
    private void toCallPhone(String phoneNumber) {
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            showPhonePermissionTip();
        } else {
            showCallPhoneDialog(phoneNumber);
        }
    }

    private void showPhonePermissionTip() {
        new QMUIDialog.MessageDialogBuilder(BaseWebViewActivity.this)
                .setTitle(getString(R.string.webview_phone_permission))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(getString(R.string.app_confirm), (dialog, index) -> {
                    dialog.dismiss();
                    // The request code routes the answer to the CALL_PHONE_REQUEST_CODE case of
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
                }).show();
    }

    private void showCallPhoneDialog(final String phoneNumber) {
        new QMUIDialog.MessageDialogBuilder(BaseWebViewActivity.this)
                .setTitle(getString(R.string.webview_call_phone))
                .setMessage(getString(R.string.webview_phone_number) + phoneNumber)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(getString(R.string.app_confirm), (dialog, index) -> {
                    dialog.dismiss();
                    try {
                        // ACTION_CALL dials straight away and needs the granted permission. A
                        // SecurityException, for example after the permission was revoked, is
                        // caught and nothing happens.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE_REQUEST_CODE:
                // 0 is PackageManager.PERMISSION_GRANTED. Only the first result is read, because
                // only one permission is requested.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    showCallPhoneDialog(phoneNumber);
                } else {
                    // On denial, offers to open the system app-settings screen. Touching outside
                    // the dialog does not dismiss it.
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(BaseWebViewActivity.this);
                    builder.setTitle(getString(R.string.webview_phone_permission_none))
                            .setMessage(getString(R.string.webview_phone_permission_to_set))
                            .addAction(0, getString(R.string.ride_to_set), 2, (dialog, index) -> {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            });
                    QMUIDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Response callback of the most recent getLocation call. Each new request replaces it, so only
     * the latest caller gets an answer.
     */
    protected WVJBWebView.WVJBResponseCallback locationCallback;

    /**
     * The type argument is not used. Returns early while isLocationing is set.
     */
    protected void getLocation(String type, @Nullable WVJBWebView.WVJBResponseCallback function) {
        if (isLocationing) {
            return;
        }
        locationCallback = function;
        startLocation();
    }

    private boolean isLocationing = false;
    /**
     * Number of listener callbacks since the last answer; reset to 0 each time an answer is sent.
     */
    int locationTime = 0;

    /**
     * Registers the listener, selects client type 1 and starts the shared service. The listener
     * stays set on the singleton after the answer.
     */
    private void startLocation() {
        LogUtil.e(TAG, "startLocation ----------");
        GoogleLocationService.getInstance().setGoogleLocationListener(locationListener);
        GoogleLocationService.getInstance().setLocationClientType(1);
        GoogleLocationService.getInstance().initGoogleLocation();
    }

    /**
     * The first two callbacks can succeed, and the third reports failure whatever it carries.
     * Example: null, null, then a fix gives count 3 and a failure. A fix on the first or second
     * callback is sent and resets the count to 0.
     */
    private final OnGoogleLocationListener locationListener = new OnGoogleLocationListener() {
        public void getGoogleLocation(Location location) {
            GoogleLocationService.getInstance();
            locationTime++;
            if (locationTime > 2) {
                locationTime = 0;
                isLocationing = false;
                callLocationFail(locationCallback);
            } else {
                // Sends errorStatus getLocation:ok with the position labelled WGS84, together with
                // altitude, speed and accuracy, in one data object.
                if (location != null) {
                    locationTime = 0;
                    isLocationing = false;
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    double altitude = location.getAltitude();//alt
                    float speed = location.getSpeed();
                    float accuracy = location.getAccuracy();//精度
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errorStatus", "getLocation:ok");

                        JSONObject jsonObjectData = new JSONObject();
                        jsonObjectData.put("type", "WGS84");
                        jsonObjectData.put("lat", lat);
                        jsonObjectData.put("lng", lng);
                        jsonObjectData.put("alt", altitude);
                        jsonObjectData.put("speed", speed);
                        jsonObjectData.put("accuracy", accuracy);

                        jsonObject.put("data", jsonObjectData);
                        locationCallback.callback(jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
                if (locationTime > 2 && location == null) {
                    locationTime = 0;
                    isLocationing = false;
                    callLocationFail(locationCallback);
                }
            }
        }
    };

    /**
     * errorStatus is always getLocation:fail. The message text depends on connectivity: one
     * message when online and a network message when offline. errorCode is always an empty string.
     */
    private void callLocationFail(WVJBWebView.WVJBResponseCallback function) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorStatus", "getLocation:fail");
            boolean isNetCon = NetUtil.isConnectInternet(BaseWebViewActivity.this);
            if (isNetCon) {
                jsonObject.put("errorMessage", "定位失败");
            } else {
                jsonObject.put("errorMessage", "网络连接有误");
            }
            jsonObject.put("errorCode", "");
            function.callback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void startProgressAnimation(int newProgress) {
        // Animates the bar's progress property from currentProgress to the new value over 300 ms,
        // slowing down toward the end.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Fades the bar out over 1.5 s while filling it to 100. With progress 80, offset is 20, so at
     * fraction 0.5 the bar shows 80 + 20 * 0.5 = 90.
     */
    protected void startDismissAnimation(final int progress) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(valueAnimator -> {
            float fraction = valueAnimator.getAnimatedFraction();
            int offset = 100 - progress;
            mProgressBar.setProgress((int) (progress + offset * fraction));
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 0 and clearing isAnimStart prepares the bar for the next page.
                // onPageStarted makes it visible and opaque again.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                isAnimStart = false;
            }
        });
        anim.start();
    }

    // For Android < 5.0
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Keeps the callback for onActivityResult and asks the system chooser for any openable
        // image.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, getString(R.string.webview_choose_img)), FILE_CHOOSER_RESULT_CODE);
    }

    // For Android > 5.0
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Same flow for the multi-URI callback. The chooser intent wraps the content request so a
        // title can be shown.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.webview_choose_img));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * Dispatches on the request code. Each file-chooser callback is answered exactly once and then
     * cleared, because WebView opens no further chooser while a callback is left unanswered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                if (null == mUploadMessage) return;
                // On success, a missing data intent or URI passes null to the legacy callback.
                Uri result = data == null ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (resultCode == RESULT_OK) {
                if (null == mUploadMessageForAndroid5) return;
                Uri result = data == null ? null : data.getData();
                // The multi-URI callback gets a one-item array, or an empty array when no URI came
                // back. Cancelling passes null.
                Uri[] uris = new Uri[1];
                if (result != null) {
                    uris[0] = result;
                    mUploadMessageForAndroid5.onReceiveValue(uris);
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
            } else {
                if (null != mUploadMessageForAndroid5) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                    mUploadMessageForAndroid5 = null;
                }
            }
        } else if (requestCode == ACTION_IMAGE_UPLOAD) {
            if (resultCode == RESULT_OK) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectList);
                bundle.putInt("singleMaxImageSize", this.singleMaxImageSize);
                startActivityForResult(ImageUploadActivity.class, bundle, ACTION_IMAGE_UPLOAD_RESULT);
            }
        } else if (requestCode == ACTION_IMAGE_UPLOAD_RESULT) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // A successful upload sends the images string to the page; an empty value
                    // sends nothing. RESULT_CANCELED, which is 0, sends a failure with an empty
                    // string.
                    String images = data.getExtras().getString("images");
                    LogUtil.e(TAG, images);
                    if (!StringUtil.isEmpty(images)) {
                        onImageUploadResult(true, images);
                    }
                }
            } else if (resultCode == 0) {
                onImageUploadResult(false, "");
            }
        } else if (requestCode == ACTION_SHARE_REQUEST) {
            // Share screens launched with these codes report ok or fail to the page, tagged with
            // the bridge function name.
            if (resultCode == RESULT_OK) {
                LogUtil.e(TAG, "goToShareView--true");
                onOperateResult(true, "goToShareView");
            } else {
                LogUtil.e(TAG, "goToShareView--false");
                onOperateResult(false, "goToShareView");
            }
        } else if (requestCode == ACTION_OPEN_SHARE_REQUEST) {
            if (resultCode == RESULT_OK) {
                onOperateResult(true, "openShareView");
            } else {
                onOperateResult(false, "openShareView");
            }
        }
    }

    /**
     * Hook for subclasses, called after a main-frame load error has swapped in the error layout.
     */
    protected void subReceivedError() {
    }

    /**
     * Hook called on every page start, after the progress bar has been reset.
     */
    protected void subPageStarted(String url) {
    }

    /**
     * Hook called after the bridge client's own page-finished handling.
     */
    protected void subPageFinished() {
    }

    /**
     * Builds, for example, {"errorStatus":"onBusinessPaymentResult:ok","data":{"businessId":"…"}}
     * and calls the page's onBusinessPaymentResult handler. The page's reply is only logged.
     */
    protected void setBusinessPaymentResult(boolean success, String businessId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (success) {
                jsonObject.put("errorStatus", "onBusinessPaymentResult:ok");
            } else {
                jsonObject.put("errorStatus", "onBusinessPaymentResult:fail");
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put("businessId", businessId);
            jsonObject.put("data", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wvjbWebView.callHandler("onBusinessPaymentResult", jsonObject.toString(), data -> {
            LogUtil.e(TAG, "onBusinessPaymentResult");
        });
    }

    /**
     * Same shape as the payment result, with the images string inside data and the prefix
     * onImageUploadResult.
     */
    protected void onImageUploadResult(boolean success, String images) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (success) {
                jsonObject.put("errorStatus", "onImageUploadResult:ok");
            } else {
                jsonObject.put("errorStatus", "onImageUploadResult:fail");
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put("images", images);
            jsonObject.put("data", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wvjbWebView.callHandler("onImageUploadResult", jsonObject.toString(), data -> {
            LogUtil.e(TAG, "onImageUploadResult");
        });
    }

    /**
     * Builds, for example, {"errorStatus":"ok","fun":"openShareView"}, so one page handler can
     * tell which operation finished.
     */
    protected void onOperateResult(boolean success, String fun) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (success) {
                jsonObject.put("errorStatus", "ok");
            } else {
                jsonObject.put("errorStatus", "fail");
            }
            jsonObject.put("fun", fun);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wvjbWebView.callHandler("onOperateResult", jsonObject.toString(), data -> {
            LogUtil.e(TAG, fun);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_button) {
            reLoadClick();
        }
    }

    /**
     * Goes back in page history when there is history and the current page is not an error.html
     * page. Otherwise the activity closes.
     */
    protected void back() {
        LogUtil.e("Url", "" + wvjbWebView.getUrl());
        if (wvjbWebView != null && wvjbWebView.getUrl() != null && !wvjbWebView.getUrl().contains("error.html") && wvjbWebView.canGoBack()) {
            wvjbWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int eventCode = event.getKeyCode();
        if (eventCode == KeyEvent.KEYCODE_BACK) {// 处理返回按钮的点击事件
            // Back is always consumed here, so the system never closes the activity directly;
            // back() decides.
            back();
            return true; // 已处理，不再传递
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Extends the bridge library's client so the bridge keeps working. It adds progress-bar, hook
     * and error-screen handling around the base behaviour.
     */
    private class CustomWebViewClient extends WVJBWebViewClient {
        String errorPath = "file:///";

        private CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("url", url);
            // Only logs the address; the bridge client still decides how it is handled.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.e("onPageStarted---", url);
            // Shows the bar again at full opacity, undoing the fade left from the previous page.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setAlpha(1.0f);
            subPageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            subPageFinished();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogUtil.e(TAG, "onReceivedError:" + error.getDescription().toString());
            // Errors from sub-resources such as images are ignored. Only a failed main document
            // swaps the web view for the error layout, and only once while that layout is showing.
            if (!request.isForMainFrame()) {
                return;
            }
            if (errorLayout.getVisibility() != View.VISIBLE) {
                BaseWebViewActivity.this.wvjbWebView.setVisibility(View.GONE);
                BaseWebViewActivity.this.errorLayout.setVisibility(View.VISIBLE);
            }
            subReceivedError();
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            LogUtil.e(TAG, sslError.toString());
            // After logging, the base client decides whether to go on or cancel.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * Reloads only when connected, and otherwise shows a toast. The page becomes visible again
     * through onProgressChanged once it passes 90, because the error layout is gone by then.
     */
    protected void reLoadClick() {
        if (NetUtil.isConnectInternet(this)) {
            wvjbWebView.reload();
            errorLayout.setVisibility(View.GONE);
        } else {
            showShortToast(getString(R.string.net_connect_error));
        }
    }

    /**
     * An empty type behaves like link, and unknown types do nothing. bitmap captures the web view,
     * and linkImage downloads imgUrl first.
     */
    protected void openShareView(String type, String title, String describe, String link, String imgUrl) {
        if (!StringUtil.isEmpty(type)) {
            if ("link".equals(type)) {
                openShareLinkView(title, describe, link, imgUrl);
            } else if ("bitmap".equals(type)) {
                shareBitmap(true);
            } else if ("linkImage".equals(type)) {
                shareLinkImage(imgUrl, true);
            }
        } else {
            openShareLinkView(title, describe, link, imgUrl);
        }
    }

    private void openShareLinkView(String title, String describe, String link, String imgUrl) {
        if (!StringUtil.isEmpty(link)) {
            if (StringUtil.isEmpty(title)) {

            }
        }
    }

    /**
     * Same choice as openShareView, but it reads the fields stored earlier by goToShareView.
     * bitmap is captured with the open flag off.
     */
    protected void shareWebViewInfo() {
        if (!StringUtil.isEmpty(shareType)) {
            if ("link".equals(shareType)) {
                shareLink();
            } else if ("bitmap".equals(shareType)) {
                shareBitmap(false);
            } else if ("linkImage".equals(shareType)) {
                shareLinkImage(shareImgUrl, true);
            }
        } else {
            shareLink();
        }
    }

    protected void shareLink() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    protected Bitmap bitmap = null;

    /**
     * Shows a loading dialog, then captures the page and saves it as webviewShare in the share
     * directory. toShare runs one second later on the handler. When the handler is already gone,
     * toShare is not scheduled.
     */
    protected void shareBitmap(boolean isOpen) {
        showCustomLoadingDialog(getString(R.string.webview_loading_get_img));
        bitmap = getBitMap();
        if (bitmap != null) {
            ImageSaveUtil.saveMyBitmap(bitmap, "webviewShare", Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE));
        }
        if (handler != null) {
            handler.postDelayed(() -> {
                toShare(isOpen);
            }, 1000);
        }
    }

    /**
     * Once Glide delivers the image, keeps its bitmap, writes it to the same webviewShare file as
     * the screenshot path, and schedules toShare one second later. A failed load schedules
     * nothing.
     */
    protected void shareLinkImage(String imgUrl, boolean isOpen) {
        Glide.with(BaseWebViewActivity.this).load(imgUrl).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                bitmap = ((BitmapDrawable) resource).getBitmap();
                ImageSaveUtil.saveMyBitmap(bitmap, "webviewShare", Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE));
                if (handler != null) {
                    handler.postDelayed(() -> {
                        toShare(isOpen);
                    }, 1000);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Closes the loading dialog first. A null bitmap means capture or download failed, so nothing
     * is saved. Otherwise the in-memory bitmap is recycled, because the file already holds it, and
     * webviewShare.png is copied from the share directory into the photo album, with a toast when
     * the album returns a URI.
     */
    protected void toShare(boolean isOpen) {
        closeCustomLoadingDialog();
        if (bitmap == null) {
            return;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        File file = new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "webviewShare.png");
        Uri uri = ImageSaveUtil.saveImageFileToAlbum(mContext, file, "webviewShare.png");
        if (uri != null) {
            ToastUtil.showToast(getString(R.string.photo_save_success));
        }
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private void shareImageUsingSystem(String imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        startActivity(Intent.createChooser(shareIntent, "分享图片"));
    }


    protected Bitmap getBitMap() {
        Bitmap screenshot = null;
        try {
            // Returns null when capture throws, which toShare treats as nothing to share.
            screenshot = ScreenUtil.captureWebView(wvjbWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenshot;
    }

    /**
     * Blanks the page and its history and detaches the view from its parent before destroying it.
     * It then drops the handler's queued work so a delayed toShare cannot run on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (wvjbWebView != null) {
            wvjbWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wvjbWebView.clearHistory();
            rootLayout.removeView(wvjbWebView);
            wvjbWebView.destroy();
            wvjbWebView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    protected void clearCache() {
        // createInstance sets up the legacy sync manager. removeAllCookies with a null callback
        // clears cookies without reporting when it is done.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the WebView's processing in step with the activity lifecycle; onPause below is the
        // counterpart.
        wvjbWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wvjbWebView.onPause();
    }

    /**
     * After wiping the caches, switches the view to LOAD_NO_CACHE for this load and all later
     * ones. On an error page the original url goes through getUrl again, since a reload would only
     * repeat the error page. Otherwise the current page reloads.
     */
    protected void reFreshWebView() {
        clearWebViewCache();
        if (wvjbWebView != null) {
            wvjbWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (wvjbWebView.getUrl().contains("error.html")) {
                wvjbWebView.loadUrl(getUrl(url));
            } else {
                wvjbWebView.reload();
            }
        }
    }

    /**
     * Deletes WebView's legacy databases, the private cache and webview directories created
     * through getDir, and the app cache directory, removing their contents recursively. All
     * cookies are cleared afterwards.
     */
    protected void clearWebViewCache() {
        //清除webview缓存
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cacheDirPath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        String webviewCacheDir = this.getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath();
        String cachePath = getCacheDir().getAbsolutePath();
        LogUtil.e("cacheDirPath", cacheDirPath + "");
        LogUtil.e("webviewDirPath", webviewCacheDir + "");
        LogUtil.e("cachePath", cacheDirPath);
        File cacheFile = new File(cacheDirPath);
        File webviewFile = new File(webviewCacheDir);
        File tempCacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            deleteFile(cacheFile);
        }
        if (webviewFile.exists()) {
            deleteFile(webviewFile);
        }
        if (tempCacheFile.exists()) {
            deleteFile(tempCacheFile);
        }
        clearCookies();
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * directory that is not empty. Failed deletions are not reported.
     */
    protected void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Same cookie wipe as clearCache; clearWebViewCache calls it last.
     */
    protected void clearCookies() {
        CookieSyncManager.createInstance(BaseWebViewActivity.this);
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Thumbnails are a quarter of the screen width, for example 270 px on a 1080 px screen. The
     * limit is stored for onActivityResult. A limit of 1 uses single-selection mode; any other
     * value uses multi-select with that maximum and at least one image. Both modes return under
     * ACTION_IMAGE_UPLOAD.
     */
    protected void goToImageUploadView(int singleMaxImageSize) {
        int dimension = (ScreenUtil.getScreenWidth(this) / 4);
        int imageWidth = dimension;
        int imageHeight = dimension;
        this.singleMaxImageSize = singleMaxImageSize;
        if (singleMaxImageSize == 1) {
            PictureSelector
                    .create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)                            //主题样式设置 具体参考 values/styles
                    .minSelectNum(singleMaxImageSize)
                    .imageSpanCount(4)                                  //每行显示个数
                    .selectionMode(1)
                    .previewImage(true)                                 // 是否可预览图片
                    .isCamera(true)                                     // 是否显示拍照按钮
                    .isZoomAnim(true)
                    .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))  //自定义相机输出目录
                    .enableCrop(false)                  //是否裁剪 true
                    .compress(true)                     //压缩 true
                    .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))         //压缩图片保存地址
                    .synOrAsy(false)                     //同步true或异步false 压缩 默认同步
                    .glideOverride(imageWidth, imageHeight)      // glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(false)
                    .previewEggs(true)
                    .minimumCompressSize(120)// 小于120kb的图片不压缩
                    .forResult(ACTION_IMAGE_UPLOAD);
        } else {
            PictureSelector
                    .create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)                            //主题样式设置 具体参考 values/styles
                    .maxSelectNum(singleMaxImageSize)
                    .minSelectNum(1)
                    .imageSpanCount(4)                                  //每行显示个数
                    .selectionMode(2)
                    .previewImage(true)                                 // 是否可预览图片
                    .isCamera(true)                                     // 是否显示拍照按钮
                    .isZoomAnim(true)
                    .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))  //自定义相机输出目录
                    .enableCrop(false)                  //是否裁剪 true
                    .compress(true)                     //压缩 true
                    .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))         //压缩图片保存地址
                    .synOrAsy(false)                     //同步true或异步false 压缩 默认同步
                    .glideOverride(imageWidth, imageHeight)      // glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(false)
                    .previewEggs(true)
                    .minimumCompressSize(120)// 小于120kb的图片不压缩
                    .forResult(ACTION_IMAGE_UPLOAD);
        }
    }
}
