/*
 * Runs the home screen's logic between the contract view and the shared home model. It loads the
 * user's profile and yearly stats, parses the JSON replies, copies them into the locally stored
 * user and sport rows, and pushes them to the view. It also checks pending medal and level grants
 * kept in shared preferences, shows unread counts and system-message dialogs, and writes default
 * voice settings before sending a push token or checking for a new version. Before record sync it
 * checks Bluetooth and its permissions, and it uploads local records after a delay. Most entry
 * points return early until the base presenter holds both mIModel and mIView. onDestroy cancels
 * the requests, timer and executor that the other methods store in fields.
 */
package cn.cydavex.blackbirdinternational.presenter.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.home.HomeContract;
import cn.cydavex.blackbirdinternational.model.home.HomeModel;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceBikeComputerActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16SyncRecordActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXSyncRecordActivity;
import cn.cydavex.blackbirdinternational.module.home.bean.AppBanner;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.honor.level.HonorLevelActivity;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.MedalListActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;
import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploadListener;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.record.kudo.KudosActivity;
import cn.cydavex.blackbirdinternational.module.ride.helper.RequestMedalUtil;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.update.UpdateManager;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonSearchActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.service.UserService;
import cn.cydavex.blackbirdinternational.service.impl.UserServiceImpl;
import cn.cydavex.blackbirdinternational.ui.custom.SystemMsgAlertDialog;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.baidu.tts.client.SpeechSynthesizer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * HomePresenter
 * 业务层代码
 */
public class HomePresenter extends HomeContract.AbstractHomePresenter{
    /**
     * Builds a new presenter on every call, so each caller has its own cached user, parsed message
     * fields and subscription handles.
     */
    public static HomePresenter getInstance() {
        return new HomePresenter();
    }
    private static final String TAG = "HomePresenter";
    /**
     * The fields from imagePath to paramData2 are filled by showSystemMessage from a message's
     * param string and read later by its button listener. They are not cleared between messages,
     * so they keep whatever the latest parsed message set.
     */
    private String imagePath = "";
    private String msgTypeName = "";
    private String paramData1 = "";
    private String paramData2 = "";
    private UserService userService;
    /**
     * Loaded once in the constructor. updateDbUser writes server values into this instance and
     * saves it, and several navigation methods reload it when it is still null.
     */
    private User mUser ;
    /**
     * Cached sport row. updateDbUser replaces it with the first server copy when no local row
     * existed, and otherwise updates and saves it in place.
     */
    private SportInfo mSportInfo;
    /**
     * The two func values of level replies that handleRequestLevelCallBack acts on; replies with
     * any other func are ignored there.
     */
    private static final String REQUEST_NEW_LEVEL = "requestNewLevel";
    private static final String GET_LEVEL_HISTORY = "getLevelHistory";


    /**
     * Replaced with a fresh single-thread executor by each goToGrantActivity call, then shut down
     * by whichever grant path fires first, or by onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private Disposable requestLevelDisposable;
    private Disposable readLastSystemMessageDisposable;
    private Disposable getUnReadMessageDisposable;
    private Disposable sendTokenDisposable;
    private Disposable checkVersionDisposable;
    private Disposable uploadDisposable;                   // 延时上传本地记录的订阅
    /**
     * Created lazily on the first uploadLocalRecord run, which also registers uploadListener on it
     * once.
     */
    private RecordUploader recordUploader;                 // 上传单例
    @Override
    public HomeContract.IHomeModel getModel() {
        // Every presenter reaches the same model through its static accessor.
        return HomeModel.getInstance();
    }


    private HomePresenter() {
        super();

        // findFirst returns null when the table has no rows, so both cached rows may be null until
        // user data has been stored.
        mUser = LitePal.findFirst(User.class);
        mSportInfo = LitePal.findFirst(SportInfo.class);
    }
    private List<AppBanner> banners = new ArrayList<>();
    private List<String> bannerArray = new ArrayList<>();

    /**
     * Needs no start-up work; the screen triggers each load through the public methods below.
     */
    @Override
    public void onStart() {

    }


    /*=== 用户信息 ====================================================================================*/
    /**
     * 读取用户信息
     *
     * @param hasCache 是否发送之前缓存的数据
     */
    public void getUserInfo(boolean hasCache) {
        // Without an attached model and view there is nothing to request or update.
        if (mIModel == null || mIView == null) {
            return;
        }
        // 读取用户信息
        Observable<String> observable = mIModel.getUserInfo(hasCache, mUser);

        // Success and failure both go through callBack. A failure passes null, so the
        // unread-message refresh in callBack still runs but no profile is parsed.
        observable.subscribe(new BaseSubscriber<String>() {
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

    /**
     * 获取用户年度统计信息
     *
     * @param isCache 是否启用缓存
     */
    public void getUserYearInfo(boolean isCache) {
        // Reloads the stored user when none is cached. The request sends its token and the current
        // calendar year as a decimal string.
        if (mUser == null) {
            mUser = LitePal.findFirst(User.class);
        }
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", mUser.getToken()));
        params.add(new RequestParameter("year", Calendar.getInstance().get(Calendar.YEAR) + ""));

        // The reply's func is getUserStatByYear, so callBack routes it to updateUserData. Errors
        // are ignored, which leaves the view's previous yearly values on screen.
        new BaseEasyHttp.Builder()
                .url("user_getUserStatByYear")
                .parameter(params)
                .cachePolicy(isCache)
                .callback(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        callBack(response);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                })
                .build()
                .execute();
    }
    /**
     * 载入数据回调
     *
     * @param json 返回数据
     */
    private void callBack(String json) {
        // Shared handler for the profile and yearly-stats replies; it tells them apart by the
        // reply's func field.
        if (mIModel == null || mIView == null) {
            return;
        }
        // Runs before the empty check, so every reply, including a failed one, refreshes the
        // unread badge.
        geUnReadMessage();
        if (StringUtil.isEmpty(json)) {
            return;
        }

        LogUtil.e(TAG, ":" + json);
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when status or func is missing. The catch below only logs it, so a
            // malformed reply leaves the view unchanged.
            String status = obj.getString("status");
            String func = obj.getString("func");
            if ("ok".equals(status)) {
                String isResetId;
                String userId;
                int level ;
                // Builds both the User and the SportInfo from the same userInfo object, updates
                // the view first and then persists the values.
                if ("getUserInfo".equals(func)) {        // 获取用户信息
                    JSONObject userInfo = obj.getJSONObject("userInfo");
                    SportInfo sportInfo = SportInfo.parseFromJSON(userInfo);
                    User user = new User(userInfo);

                    mIView.updateUserInfo(user, sportInfo);
                    updateDbUser(user, sportInfo);
                    // isUserIdResetEnable and userId are required and throw into the catch when
                    // absent; level falls back to 0 when the key is missing.
                    isResetId = userInfo.getString("isUserIdResetEnable");
                    userId = userInfo.getString("userId");
                    level = userInfo.has("level")?userInfo.getInt("level"):0;
                    mIView.updateUserLevel(isResetId, userId, level);
                } else if("getUserStatByYear".equals(func)) { // 获取用户年度统计信息
                    JSONObject yeareInfo = obj.getJSONObject("yearStat");
                    // 年度成绩
                    String yearStat = yeareInfo.has("score")?yeareInfo.getInt("score")+"":"---";
                    // 当年总里程
                    int yearDistance = yeareInfo.has("distance")?yeareInfo.getInt("distance"):0;
                    mIView.updateUserData(yearStat, yearDistance);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    /**
     * 更新数据到本地数据库
     *
     * @param user {@link User}
     * @param sportInfo {@link SportInfo}
     */
    private void updateDbUser(User user, SportInfo sportInfo) {
        // 更新用户信息
        if (mUser != null && user != null) {
            // Copies only these fields into the stored row instead of saving the parsed User.
            // Fields not listed here, such as the token and account id, keep their stored values.
            mUser.setSignature(user.getSignature());
            mUser.setNickname(user.getNickname());
            mUser.setWeight(user.getWeight());
            mUser.setAge(user.getAge());
            mUser.setGender(user.getGender());
            mUser.setEmail(user.getEmail());
            mUser.setCredit(user.getCredit());
            mUser.setUsername(user.getUsername());
            mUser.setPortrait(user.getPortrait());
            mUser.setCityName(user.getCityName());
            mUser.setCityId(user.getCityId());

            mUser.save();
        }

        // 更新运动数据
        if (sportInfo != null) {
            // With no local sport row yet, the parsed object is saved as a new row and becomes the
            // cached instance, so later replies update it in place.
            if (mSportInfo == null) {
                sportInfo.save();
                mSportInfo = sportInfo;
            } else {
                mSportInfo.setCalories(sportInfo.getCalories());
                mSportInfo.setDistance(sportInfo.getDistance());
                mSportInfo.setDuration(sportInfo.getDuration());
                mSportInfo.setHeightDistance(sportInfo.getHeightDistance());
                mSportInfo.setHistoryScore(sportInfo.getHistoryScore());
                mSportInfo.setMaxSpeed(sportInfo.getMaxSpeed());
                mSportInfo.setRank(sportInfo.getRank());
                mSportInfo.setScore(sportInfo.getScore());
                mSportInfo.setSportId(sportInfo.getSportId());
                mSportInfo.setSportTimes(sportInfo.getSportTimes());
                mSportInfo.setSumHeight(sportInfo.getSumHeight());
                mSportInfo.setToDefault(sportInfo.toString());
                mSportInfo.save();
            }
        }
    }


    /*=== 请求勋章及升级信息 **********************************************************************************/
    /**
     * 检查授予新的勋章
     */
    @Override
    public void checkGrantMedal() {
        // Three pending stores drive this: grant info under key 1 (medal), key 2 (level) and the
        // list of medals still to request. When all three are empty, the view goes straight to its
        // level-grant path.
        if (mIModel == null || mIView == null) {
            return;
        }
        Context context = AppApplication.getContext();
        String receiveMedal = ShareUtil.getGrantInfo(context, 1);
        String receiveLevel = ShareUtil.getGrantInfo(context, 2);
        String requestMedal = ShareUtil.getGrantRequestList(context);
        if (StringUtil.isEmpty(receiveMedal) && StringUtil.isEmpty(receiveLevel) && StringUtil.isEmpty(requestMedal)) {
            mIView.goToGrantLevel();
        } else {
            judgeAllMedal(context, receiveMedal, receiveLevel, requestMedal);
        }
    }

    /**
     * A medal grant wins over a level grant, and only one of the three view paths runs per call.
     * The request list is handled afterwards whatever path was taken.
     */
    private void judgeAllMedal(Context context, String receiveMedal, String receiveLevel, String requestMedal) {
        // 先判断勋章，再判断等级
        if (!StringUtil.isEmpty(receiveMedal)) {
            goToGrantActivity(context,receiveMedal, 1);
        } else if (!StringUtil.isEmpty(receiveLevel)) { // 跳转等级界面
            goToGrantActivity(context,receiveLevel, 2);
        }  else {
            mIView.goToGrantLevel();

        }
        if (!requestMedal.isEmpty()) {
            LogUtil.e(TAG, "有需要申请的勋章," + requestMedal);
            // Entries are comma-separated, and each splits on '-' into four parts: int, string,
            // string, long. For example, "3-a-b-42" calls requestMedal(3, "a", "b", 42) with 42
            // also as the record id. Entries that don't give exactly four parts are skipped, and a
            // non-numeric first or last part throws NumberFormatException out of this method.
            String[] requestMedals = requestMedal.split(",");
            for (String item : requestMedals) {
                String[] data = item.split("-");
                if (data.length == 4) {
                    new RequestMedalUtil(context,Long.parseLong(data[3]), null)
                            .requestMedal(Integer.parseInt(data[0]), data[1], data[2], Long.parseLong(data[3]));
                }
            }
        }
    }

    /**
     * Preloads the grant image at url so the grant screen can show it. It then navigates exactly
     * once, on whichever comes first: load success, load failure or a 4-second timeout.
     */
    private void goToGrantActivity(Context context,String url, final int key) {
        //开启一个子线程
        ThreadFactory threadFactory = new ThreadFactory() {
            // Numbers the executor's threads from 1 for their names.
            private final AtomicInteger mCount = new AtomicInteger(1);
            public Thread newThread(Runnable r) {
                return new Thread(r, "homePresenterSubThread # " + mCount.getAndIncrement());
            }
        };
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1,threadFactory);
        // Shared by the timer and both image callbacks. compareAndSet lets only the first of the
        // three call goToGrantActivity.
        final AtomicBoolean navigated = new AtomicBoolean(false);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each path shuts the executor down, so the pending timer can no longer fire once
                // an image result has arrived.
                if (!scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService.shutdownNow();
                }

                LogUtil.i(TAG,"执行timerTask里面的内容,跳转去勋章授予页");
                if (navigated.compareAndSet(false, true)) {
                    // When the timeout path wins, this runs on the executor's thread rather than
                    // the thread of the image callbacks.
                    mIView.goToGrantActivity(key,url);
                }
            }
        };
        // Fallback so a slow image load still opens the grant screen after 4 seconds.
        scheduledExecutorService.schedule(timerTask,4, TimeUnit.SECONDS);

        // A failed load shows the default honor background instead.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.icon_default_honor_bg)
                .error(R.drawable.icon_default_honor_bg);

        //请求创建监听器
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            //图片加载失败
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (!scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService.shutdownNow();
                }
                LogUtil.e(TAG,"onLoadFailed  不能可以显示勋章授予页了");
                if (navigated.compareAndSet(false, true)) {
                    mIView.goToGrantActivity(key,url);
                }
                // Returning false lets Glide carry on with its own failure handling after this
                // listener.
                return false;
            }

            //资源加载完成
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (!scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService.shutdownNow();
                }
                LogUtil.e(TAG,"onResourceReady,可以显示勋章授予页了");
                if (navigated.compareAndSet(false, true)) {
                    mIView.goToGrantActivity(key,url);
                }
                // Returning false keeps Glide's normal handling of the loaded resource.
                return false;
            }
        };

        // preload fetches into Glide's cache without a target view, so the grant screen can show
        // the image at once.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .apply(requestOptions)
                .listener(requestListener)
                .preload();
    }

    /**
     * 请求升级
     * @param level 等级
     */
    public void requestLevel(int level) {
        if (mIModel == null || mIView == null) {
            return;
        }
        // requestLevel, getHistoryLevel and checkMyMedalJson all store into
        // requestLevelDisposable, so onDestroy cancels whichever was stored last. Their replies
        // share requestLevelCallBack.
        requestLevelDisposable = mIModel.requestLevel(mUser, level, requestLevelCallBack);
    }

    /**
     * 请求历史等级勋章
     * @param context
     * @param level
     */
    public void getHistoryLevel(Context context, int level) {
        if (mIModel == null || mIView == null) {
            return;
        }
        requestLevelDisposable = mIModel.getHistoryLevel(mUser, level, requestLevelCallBack);
    }

    /**
     * 检查勋章信息
     */
    public void checkMyMedalJson() {
        if (mIModel == null || mIView == null) {
            return;
        }
        // Replies to this call carry neither level func, so handleRequestLevelCallBack takes no
        // action on them.
        requestLevelDisposable = mIModel.checkMyMedals(mUser, requestLevelCallBack);
    }

    /**
     * Maps errors to null, which handleRequestLevelCallBack drops at its empty check.
     */
    private SimpleCallBack<String> requestLevelCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleRequestLevelCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleRequestLevelCallBack(response);
        }
    };
    /**
     * 读取系统信息
     */
    public void readLastSystemMessage() {
        if (mIModel == null || mIView == null) {
            return;
        }
        // The reply is only logged; the view's own readLastSystemMessage calls this after the
        // dialog is closed.
        readLastSystemMessageDisposable = mIModel.readLastSystemMessage(readLastSystemMessageCallBack, mUser);
    }
    private SimpleCallBack<String> readLastSystemMessageCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {

        }

        @Override
        public void onSuccess(String response) {
            LogUtil.e(TAG, response);
        }
    };
    /**
     * 请求升级，得到勋章列表的回调
     */
    private void handleRequestLevelCallBack(String json) {
        // A successful requestNewLevel reply opens the grant screen with type 2 and the new level.
        // A getLevelHistory reply is cached raw under "levelHistory".
        if(mIView == null){
            return;
        }
        if (StringUtil.isEmpty(json)) {
            return;
        }
        LogUtil.e(TAG, json);
        try {
            JSONObject obj = new JSONObject(json);
            String status = obj.getString("status");
            String func = obj.getString("func");
            if ("ok".equals(status)) {
                if (REQUEST_NEW_LEVEL.equals(func)) {
                    LogUtil.e(TAG, "升级成功，跳转到升级授予页面");
                    int level = obj.getInt("level");
                    mIView.goToGrantLevelActivity(2, level);
                } else if (GET_LEVEL_HISTORY.equals(func)) {
                    HttpCache.saveMedalsUrlCache(json,"levelHistory");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*=== 系统消息 ====================================================================================*/
    /**
     * 获取未读消息
     */
    public void geUnReadMessage() {
        if (mIModel == null || mIView == null) {
            return;
        }
        // The reply goes to handleGetUnReadMessageCallBack, which updates the badge and may show a
        // system message.
        getUnReadMessageDisposable = mIModel.getUnReadMessage(getUnReadMessageCallBack, mUser);
    }
    private SimpleCallBack<String> getUnReadMessageCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleGetUnReadMessageCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleGetUnReadMessageCallBack(response);
        }
    };
    private void handleGetUnReadMessageCallBack(String json){
        if (mIModel == null || mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            String status = object.getString("status");
            // org.json returns the text "null" from getString for a JSON null. This check stops
            // getInt from failing on such a reply.
            if ("ok".equals(status)&&
                    object.has("messageNumber")&&
                    !"null".equals(object.getString("messageNumber"))) {
                int messageNumber = object.getInt("messageNumber");
                String msgText = "";
                // Badge text: 1 to 99 are padded with spaces (7 gives " 7 "), more than 99 gives
                // "99+", and 0 or less gives an empty string.
                if(messageNumber > 0 && messageNumber <= 99){
                    msgText = " " + messageNumber + " ";
                } else if(messageNumber > 99){
                    msgText = "99+";
                }

                mIView.showMessageView(messageNumber,msgText);
                // An unread system message comes with its content, param and time; each is shown
                // as the alert once, however many checks report it.
                if (object.has("systemMessage")) {
                    JSONObject systemMessage = object.getJSONObject("systemMessage");
                    long time = systemMessage.getLong("time");
                    // The time must be strictly newer than the stored one. It is saved before
                    // content and param are read, so a message lacking either key is marked as
                    // seen without being shown.
                    if (time > ShareUtil.getSystemLastTime(AppApplication.getContext())) {
                        ShareUtil.setSystemLastTime(AppApplication.getContext(), time);
                        mIView.showSystemMessage(systemMessage.getString("content"), systemMessage.getString("param"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示系统消息
     *
     * @param activity {@link Activity}
     * @param message  消息的内容
     * @param param    消息参数
     */
    public void showSystemMessage(final Activity activity, String message, String param) {
        // param is comma-separated. The part before '=' in the first piece holds the image path.
        // An optional second piece is tag=content, where the tag is the speech library's PARAM_URL
        // constant or "routeBook". For example, "img=p.png,routeBook=12|Loop" sets the image to
        // p.png, the type to routeBook, paramData1 to "12" and paramData2 to "Loop".
        final SystemMsgAlertDialog dialog = new SystemMsgAlertDialog(activity);
        dialog.builder();
        if (!StringUtil.isEmpty(message)) {
            dialog.setTitle(activity.getString(R.string.message_system));
            dialog.setMsg(message);
        }
        // The dialog can only be closed through its buttons, and each button marks the message as
        // read.
        dialog.setCancelable(false);
        if (!StringUtil.isEmpty(param)) {
            String[] params = param.split(",");
            if (params.length == 1) {       // 只有图片
                if (!StringUtil.isEmpty(params[0])) {
                    // A piece without '=' throws ArrayIndexOutOfBoundsException here, as does a
                    // routeBook content without '|' below.
                    imagePath = params[0].split("=")[1];
                }
            } else if (params.length == 2) {        // 有图片， 还有执行动作
                if (!StringUtil.isEmpty(params[0])) {
                    imagePath = params[0].split("=")[1];
                }
                if (!StringUtil.isEmpty(params[1])) {
                    String[] action = params[1].split("=");
                    String tag = action[0];
                    String content = action[1];
                    if (SpeechSynthesizer.PARAM_URL.equals(tag)) {        // 跳转的链接
                        msgTypeName = SpeechSynthesizer.PARAM_URL;
                        paramData1 = content;
                    } else if ("routeBook".equals(tag)) {     // 路线书
                        msgTypeName = "routeBook";
                        String[] contents = content.split("\\|");
                        paramData1 = contents[0];
                        paramData2 = contents[1];
                    }
                }
            }
        }

        // The positive button is only added when an action type is set. Both of its branches open
        // the target, tell the view the message is read, and close the dialog.
        if (!StringUtil.isEmpty(msgTypeName)) {
            dialog.setPositiveButton(activity.getString(R.string.message_system_read), view -> {
                if (SpeechSynthesizer.PARAM_URL.equals(msgTypeName)) {        // 跳转的链接
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens paramData1 as a link with ACTION_VIEW, letting the system pick the
                    // handler.
                    Uri content_url = Uri.parse(paramData1);
                    intent.setData(content_url);
                    mIView.startNewActivity(intent);
                    mIView.readLastSystemMessage();
                    dialog.close();
                } else if ("routeBook".equals(msgTypeName)) {     // 路线书
                    // Builds the download link from the route book id in paramData1 and passes
                    // paramData2 as the book's name. The book is opened read-only with an empty
                    // track map.
                    String url = "https://www.routes.example/routebook/download/" + paramData1;
                    Intent intent = new Intent();
                    intent.putExtra("routeBookName", paramData2);
                    intent.putExtra("routeBookUrl", url);
                    intent.putExtra("isEditable", false);
                    intent.putExtra("trackmap", "");
                    mIView.startNewActivity(BookDetailActivity.class, intent);
                    mIView.readLastSystemMessage();
                    dialog.close();
                }
            });
        }
        // Closes the dialog and marks the message as read without any further action.
        dialog.setNegativeButton(activity.getString(R.string.message_system_click), view -> {
            mIView.readLastSystemMessage();
            dialog.close();
        });
        dialog.show();
        // Sets the image after show(); a missing path falls back to the bundled cover image.
        if (StringUtil.isEmpty(imagePath)) {
            dialog.showImage(R.drawable.journal_cover_img);
        } else {
            dialog.showImage(imagePath);
        }
    }

    /*=== TTS语音播报模式 **********************************************************************************/
    /**
     * 初始化语音模式
     */
    public void initTTS() {
        Context context = AppApplication.getContext();
        // 未设置语音播报模式时写入默认设置
        SharedPreferences setPref = context.getSharedPreferences("RideSet", Context.MODE_MULTI_PROCESS);
        int myRadio = setPref.getInt("ttsMode", -1);
        if (myRadio == -1) {
            ShareUtil.saveRideSetVoice(context, true);
            ShareUtil.saveTTSTime(context, "5");
            ShareUtil.saveTtsMode(context, 1);
        }
        String fcmToken = ShareUtil.getGetFcmToken(context);
        // Logs only whether a push token is pending, not the token itself.
        LogUtil.e(TAG, "fcmToken:" + (StringUtil.isEmpty(fcmToken) ? "empty" : "set"));
        if (mIModel == null || mIView == null) {
            return;
        }
        // When a push token is pending, this call sends it and returns without checking the
        // version. Only calls with no pending token ask the view to check for updates.
        if (!StringUtil.isEmpty(fcmToken)) {
            sendTokenDisposable = mIModel.setDeviceToken(fcmToken, mUser.getToken(), deviceTokenCallBack);
            return;
        }

        // 检查版本更新
        mIView.checkVersion();
    }
    private SimpleCallBack<String> deviceTokenCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleSendTokenCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleSendTokenCallBack(response);
        }
    };
    /**
     * 发送token请求回调
     */
    private void handleSendTokenCallBack(String json) {

        if (StringUtil.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            // ret 0 clears the stored token so it isn't sent again. Any other ret, an error, or a
            // missing ret keeps it for the next initTTS call.
            int errCode = object.getInt("ret");
            if (errCode == 0) {
                ShareUtil.saveFcmToken(AppApplication.getContext(),"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*=== 跳转界面 **********************************************************************************/

    /**
     * 跳转勋章列表
     *
     * @param level 等级
     */
    public void goToMedalListActivity(int level) {
        if (mIView == null) {
            return;
        }
        // Reloads the stored user when none is cached, since the bundle needs its nickname.
        if (mUser == null) {
            mUser = LitePal.findFirst(User.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("name", mUser.getNickname());
        bundle.putInt("level", level);
        mIView.startNewActivity(MedalListActivity.class, bundle);
    }

    /**
     * 跳转关注我的列表
     */
    public void goToFollowMeActivity() {
        if (mIView == null) {
            return;
        }
        if (mUser == null) {
            mUser = LitePal.findFirst(User.class);
        }
        Bundle intent = new Bundle();
        // goToFollowMeActivity and goToMeFollowActivity open the same screen for the user's
        // account id; type 1 and type 2 select which list it shows.
        intent.putLong("friendId", mUser.getAccountid());
        intent.putInt("type", 1);
        mIView.startNewActivity(KudosActivity.class, intent);
    }

    /**
     * 跳转我关注的列表
     */
    public void goToMeFollowActivity() {
        if (mIView == null) {
            return;
        }
        if (mUser == null) {
            mUser = LitePal.findFirst(User.class);
        }
        Bundle intent = new Bundle();
        intent.putLong("friendId", mUser.getAccountid());
        intent.putInt("type", 2);
        mIView.startNewActivity(KudosActivity.class, intent);
    }

    /**
     * 跳转信息列表
     */
    public void goToMessageActivity() {
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(MessageActivity.class);
    }

    /**
     * 跳转请求好友列表
     */
    public void goToPersonSearchActivity() {
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(PersonSearchActivity.class);
    }

    /**
     * 跳转等级列表
     */
    public void goToHonorLevelActivity() {
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(HonorLevelActivity.class);
    }

    /**
     * 跳转个人界面
     */
    public void goToPersonInfoActivity() {
        if (mIView == null) {
            return;
        }
        if (mUser == null) {
            mUser = LitePal.findFirst(User.class);
        }
        Bundle intent = new Bundle();
        intent.putLong("friendId", mUser.getAccountid());
        // Age is passed as a string, unlike the account id.
        intent.putString("age", String.valueOf(mUser.getAge()));
        intent.putString("nickname", mUser.getNickname());
        intent.putString("portrait", mUser.getPortrait());
        intent.putString("gender", mUser.getGender());
        mIView.startNewActivity(PersonInfoActivity.class, intent);
    }

    /**
     * 检查蓝牙状态及权限后跳转上传记录界面
     */
    public void goToUploadRecordActivity(Activity activity) {
        if (mIView == null || activity == null) {
            return;
        }
        // Checks run in order: BLE support, then adapter presence, then whether Bluetooth is on.
        // Each failure shows its own message and stops.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mIView.showToast(mIView.getResString(R.string.device_not_support_ble_bluetooth));

            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (mBluetoothAdapter == null) {                  // 不支持蓝牙功能
            mIView.showToast(mIView.getResString(R.string.device_not_support_bluetooth));
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {           // 没有打开蓝牙功能
            int version = Build.VERSION.SDK_INT;
            // Below Android 12 it asks the system to enable Bluetooth with request code 0x12 and
            // stops, leaving the next step to the activity's result handling. From Android 12 on
            // it only shows a hint and goes on to the permission request.
            if(version < android.os.Build.VERSION_CODES.S) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 0x12);
                return;
            }else {
                mIView.showSnackBar(mIView.getResString(R.string.device_open_bluetooth));
            }
        }
        checkBluePermission(activity);
    }

    /**
     * 检查并申请蓝牙权限
     *
     * @param activity {@link Activity}
     */
    private void checkBluePermission(final Activity activity) {

        List<String> permissionList = new ArrayList<>();

        // Android 12 runtime permissions needed to connect to and scan for the bike computer.
        permissionList.add(Permission.BLUETOOTH_CONNECT);
        permissionList.add(Permission.BLUETOOTH_SCAN);

        XXPermissions.with(activity).permission(permissionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                // Only a full grant continues to the device step; a partial grant shows the
                // refusal hint.
                if (!allGranted) {
                    mIView.showSnackBar(activity.getResources().getString(R.string.start_permission_refuse));
                } else {
                    goToUploadRecordActivityNext(activity.getApplicationContext());
                }
            }
        });

    }

    /**
     * 查询绑定的信息，如果有绑定码表，跳转到同步记录界面，否则跳转到码表设备界面
     *
     * @param context {@link Context}
     */
    public void goToUploadRecordActivityNext(Context context) {
        if (userService == null) {
            userService = new UserServiceImpl(AppApplication.getContext());
        }
        String deviceName = ShareUtil.getGpsDeviceName(context);
        String deviceAddress = ShareUtil.getGpsDeviceMac(context);


        // With no saved device name or address, the device screen opens in sync mode. Otherwise a
        // BB16 or BB18 name prefix picks the sync screen, opened with request code 0x11. Any other
        // name opens nothing.
        if (deviceName.isEmpty() || deviceAddress.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("syncBike", true);
            mIView.startNewActivity(DeviceBikeComputerActivity.class, intent);
        } else {
            Bundle bundle = new Bundle();
            if (deviceName.startsWith("BB16")) {
                mIView.startNewActivityForResult(BB16SyncRecordActivity.class, bundle, 0x11);
            } else if (deviceName.startsWith("BB18")) {
                mIView.startNewActivityForResult(BBXSyncRecordActivity.class, bundle, 0x11);
            }
        }
    }

    /**
     * 显示是否选择连接其它设备还是上传数据
     */
    public void showScanBlueToothTip(Activity activity) {
        // Cancel only dismisses. Confirm opens the device screen in sync mode so another bike
        // computer can be bound.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setTitle(mIView.getResString(R.string.inbike_bind_tips))
                .setMessage(mIView.getResString(R.string.inbike_bind_other_decive))
                .addAction(mIView.getResString(R.string.app_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(0, mIView.getResString(R.string.app_confirm), 2, (dialog, index) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("syncBike", true);
                    mIView.startNewActivity(DeviceBikeComputerActivity.class, intent);
                }).create().show();
    }


    /*=== 本地数据上传 **********************************************************************************/
    /**
     * 上传本地数据
     */
    public void uploadRecord() {
        // Waits 3 seconds on the computation scheduler, then runs the upload check on the main
        // thread. onDestroy disposes of the timer if it has not fired yet.
        uploadDisposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> uploadLocalRecord());
    }

    /**
     * 初始上传线程，注册监听
     */
    private void uploadLocalRecord() {

        // The uploader is fetched from its static accessor and the listener registered only once
        // per presenter.
        if (recordUploader == null) {
            recordUploader = RecordUploader.getInstance(AppApplication.getContext());
            recordUploader.setRecordUploadListener(uploadListener);
        }

        // 判断是否网络连接
        if (NetUtil.isConnectInternet(AppApplication.getContext())) {
            int number = recordUploader.checkUploadRecord();
            if (number > 0) {
                recordUploader.startAutoUploadingRecord();
            }
        }
    }

    private RecordUploadListener uploadListener = new RecordUploadListener() {
        // 自动上传开始
        @Override
        public void uploadingBegin(String localRecordId) {
            if (mIView != null) {
                // 提示正在自动上传
                mIView.showToast(mIView.getResString(R.string.home_local_record_auto_upload));
            }
        }

        // 自动上传线程结束
        @Override
        public void uploadingFinished(int uploadingNumber) {
            // Posts a type 5 home event when the finished run reports a count above 0.
            if (uploadingNumber > 0) {
                HomeEvent event = new HomeEvent();
                event.setType(5);
                EventBus.getDefault().post(event);
            }
        }

        // 自动上传记录成功
        @Override
        public void uploadingSuccess(String localRecordId, RecordUploadResult recordUploadResult) {
            if (mIView != null) {
                // 提示自动上传成功
                mIView.showToast(mIView.getResString(R.string.home_local_record_auto_upload_success));
            }
            // 读取骑行记录
            Record localRecord = LitePal.where("localrecordid = ?", localRecordId).findFirst(Record.class);
            String fileName = localRecord.getRecordFileName();
            Record record = SportRecord.readRecordFromFile(fileName, false);
            // 请求勋章
            RequestMedalUtil requestMedalUtil = new RequestMedalUtil(AppApplication.getContext(),
                    recordUploadResult.getRecordId(), record);
            requestMedalUtil.toCheckGetMedalNew();
        }

        // 自动上传记录失败
        @Override
        public void uploadingFailed(String localRecordId, String errorCode, String errorMessage) {
            // 提示自动上传失败
            if (mIView != null) {
                mIView.showToast(mIView.getResString(R.string.home_local_record_auto_upload_fail));
            }
        }
    };

    @Override
    public void checkVersion() {
        // 是否需要检测版本
        Context context = AppApplication.getContext();
        String checkVersionNumber = ShareUtil.getCheckVersionNumber(context);
        long checkVersionTime = ShareUtil.getCheckVersionTime(context);
        String currentVersionNumber = Constants.getVersion();

        // A check runs when the stored version differs from the running one, or when more than 2 ×
        // 60 × 60 × 1000 = 7,200,000 ms have passed. For example, a check one hour ago on the same
        // version is skipped.
        boolean hasChanged = !checkVersionNumber.equals(currentVersionNumber);
        long time = System.currentTimeMillis();
        if (time - checkVersionTime > 2 * 60 * 60 * 1000 || hasChanged) {     // 两个小时检测一次更新
            // Time and version are saved before the request, so a failed request still counts as
            // this period's check.
            ShareUtil.saveCheckVersionTime(context, time);
            ShareUtil.saveCheckVersionNumber(context, currentVersionNumber);
            checkVersionDisposable = mIModel.checkVersion(currentVersionNumber,mUser.getToken(),checkVersionCallBack);
        }
    }

    private SimpleCallBack<String> checkVersionCallBack = new SimpleCallBack<String>() {
        @Override
        public void onSuccess(String response) {
            handleCheckVersionCallBack(response);
        }

        @Override
        public void onError(ApiException e) {

        }
    };

    /**
     * 检查版本回执
     */
    private void handleCheckVersionCallBack(String json) {
        // status, ret and url are required, and a missing one throws into the catch.
        // currentVersion and feature fall back to "". An empty url stops without telling the view.
        try {
            JSONObject object = new JSONObject(json);
            String status = object.getString("status");
            if ("ok".equals(status)) {

                int ret = object.getInt("ret");
                String url = object.getString("url");
                String currentVersion = object.has("currentVersion") ?
                        object.getString("currentVersion") : "";
                String des = "";
                if (object.has("feature")) {
                    des = object.getString("feature");
                }
                if (StringUtil.isEmpty(url)) {
                    return;
                }
                mIView.updateVersion(url, ret,currentVersion,des);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新包
     */
    @Override
    public void updateVersion(Activity activity ,String url, int type,String version,String feature) {
        // The view passes ret from the version reply as type. UpdateManager does the update work
        // from here.
        new UpdateManager(activity, url, type,version,feature).checkUpdate();
    }

    /**
     * 请求链接用于测试
     */
    @Override
    public void test() {
        if(mIView == null ){
            return;
        }
        // Opens a text-input dialog whose action opens WebActivity with the typed address. Empty
        // input leaves the dialog open.
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mIView.getActivity());
        builder.setTitle("跳转webview")
                .setPlaceholder("请输入网址")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("跳转", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", text.toString());
                            mIView.startNewActivity(WebActivity.class,bundle);

                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        // Shuts down the grant executor, cancels the HTTP subscriptions through EasyHttp and
        // disposes of the Rx handles. Each field is set to null, so a second call does nothing.
        if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
        if(getUnReadMessageDisposable != null){
            EasyHttp.cancelSubscription(getUnReadMessageDisposable);
            getUnReadMessageDisposable = null;
        }

        if(readLastSystemMessageDisposable != null){
            EasyHttp.cancelSubscription(readLastSystemMessageDisposable);
            readLastSystemMessageDisposable = null;
        }

        if(requestLevelDisposable != null){
            EasyHttp.cancelSubscription(requestLevelDisposable);
            requestLevelDisposable = null;
        }

        if(sendTokenDisposable != null){
            EasyHttp.cancelSubscription(sendTokenDisposable);
            sendTokenDisposable = null;
        }

        // The upload timer and version check are disposed of directly rather than through
        // EasyHttp.
        if(uploadDisposable != null && !uploadDisposable.isDisposed()){
            uploadDisposable.dispose();
            uploadDisposable = null;
        }

        if(checkVersionDisposable != null && !checkVersionDisposable.isDisposed()){
            checkVersionDisposable.dispose();
            checkVersionDisposable = null;
        }
    }

}
