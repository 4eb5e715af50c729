/*
 * Drives the login screen through two routes, username/password and Facebook, both of which need a
 * client token kept on the single locally stored User row (the first LitePal User). If no token is
 * stored, setClient fetches one and setClientResult saves it. It then either hands control back to
 * the view through login() or continues into the Facebook path. The Facebook path first asks for
 * the city, saves it, then after a 500 ms delay calls the Facebook login, whose reply fills in the
 * user and picks the next screen. The Facebook credentials are kept in fields across these
 * asynchronous steps, and onDestroy cancels the pending requests and delayed calls.
 */
package cn.cydavex.blackbirdinternational.presenter.auth;

import android.content.Intent;
import android.os.Handler;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.auth.LoginContract;
import cn.cydavex.blackbirdinternational.model.auth.LoginModel;
import cn.cydavex.blackbirdinternational.module.auth.RegisterDetailCompleteActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class LoginPresenter extends LoginContract.AbstractLoginPresenter {

    private static final String TAG = "LoginPresenter";

    /**
     * Holds the request started by test(); onDestroy cancels it.
     */
    private Disposable callLoginWithFacebookDisposable;
    /**
     * Created lazily the first time a delayed step is posted, and cleared in onDestroy so posted
     * steps do not run after the screen is gone.
     */
    private Handler handler;
    /**
     * Holds the city lookup started by callLoginWithFacebook so onDestroy can cancel it.
     */
    private Disposable getCityInfokDisposable;//请求用户城市信息
    /**
     * Kept between loginWithFacebook and the setClient reply, because setClientResult reads it
     * once the client token exists.
     */
    private AccessToken accessToken;
    private Profile currentProfile;

    /**
     * Builds a new presenter on every call rather than returning a shared one.
     */
    public static LoginPresenter getInstance() {
        return new LoginPresenter();
    }

    /**
     * Every call returns LoginModel.getInstance().
     */
    @Override
    public LoginContract.ILoginModel getModel() {
        return LoginModel.getInstance();
    }


    /**
     * 设置 client
     */
    private void setClient(boolean isFacebook){
        // If either the model or the view is missing, no request is sent and no callback fires.
        if(null != mIModel && null != mIView){
            mIModel.setClient().subscribe(new BaseSubscriber<String>() {

                // An error is passed on as a null result, which onCallback reports as a login
                // failure.
                @Override
                public void onError(ApiException e) {
                    e.printStackTrace();
                    onCallback(null, isFacebook);
                }

                @Override
                public void onNext(String s) {
                    onCallback(s, isFacebook);
                }
            });
        }
    }

    /**
     * setClient/ login回调统一处理
     * @param isFacebook 是否属于Facebook回调
     */
    private void onCallback(String result, boolean isFacebook){
        // Handles both setClient and login replies; the reply's func field decides which handler
        // runs.
        if(null == mIView || mIModel == null){
            return;
        }
        LogUtil.e(TAG, "onCallback result:"+result);
        // A null or empty body, including the one passed on network errors, is treated as a failed
        // login.
        if(StringUtil.isEmpty(result)){
            loginFail();
            return;
        }
        LogUtil.e(TAG, result);
        // A body that is not JSON, or that lacks status or func, throws and ends in loginFail. A
        // reply with status "ok" and any other func value does nothing here.
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if("ok".equals(status)) {
                if ("setClient".equals(func)) {
                    setClientResult(jsonObject, isFacebook);
                } else if ("login".equals(func)) {
                    onLoginResult(jsonObject);
                }
            }else {
                loginFail();
            }
        }catch (Exception e){
            e.printStackTrace();
            loginFail();
        }
    }

    /**
     * Hides the progress dialog and shows the generic failure message; it does nothing if the view
     * or model is gone.
     */
    private void loginFail(){
        if(null == mIView || mIModel == null){
            return;
        }
        mIView.hideProgressDialog();
        mIView.showToast(mIView.getResString(R.string.login_fail));
    }

    /**
     * setClient 成功回调处于
     */
    private void setClientResult(JSONObject jsonObject, boolean isFacebook){
        if(null == mIView || mIModel == null){
            return;
        }
        try {
            // The token object must carry clientId, token, refreshToken and expireTime. If any is
            // missing, a JSONException sends the flow to loginFail before anything is saved.
            JSONObject token = jsonObject.getJSONObject("token");
            long clientId = token.getLong("clientId");
            String tokenInfo = token.getString("token");
            String refreshToken = token.getString("refreshToken");
            long expireTime = token.getLong("expireTime");
            User user = LitePal.findFirst(User.class);
            if(user != null){
                user.setClientid(clientId);
                user.setToken(tokenInfo);
                user.setRefreshToken(refreshToken);
                // The stored expiry is expireTime times three plus the current time in
                // milliseconds. For example, expireTime 1000 at clock 50000 stores "53000".
                user.setExpireTime(String.valueOf(expireTime * 3 + System.currentTimeMillis()));
                user.setOnline("online");
                user.save();
                // For Facebook this continues with the credentials saved in the fields; otherwise
                // the view's login() takes over.
                if(isFacebook){
                    callLoginWithFacebook(accessToken, currentProfile, user.getToken());
                }else {
                    mIView.login();
                }
            }else {
                // The new row gets the same fields as an existing one would.
                User user1 = new User();
                user1.setClientid(clientId);
                user1.setToken(tokenInfo);
                user1.setRefreshToken(refreshToken);
                user1.setExpireTime(String.valueOf(expireTime * 3 + System.currentTimeMillis()));
                user1.setOnline("online");
                user1.save();
                if(isFacebook){
                    callLoginWithFacebook(accessToken, currentProfile, user1.getToken());
                }else {
                    mIView.login();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginFail();
        }
    }

    /**
     * 登录回调处理
     */
    private void onLoginResult(JSONObject jsonObject){
        if(null == mIView || mIModel == null){
            return;
        }
        try {
            // Every field is read before any setter runs, so a missing required key throws and
            // leaves the stored row untouched.
            JSONObject user = jsonObject.getJSONObject("user");
            User usr = LitePal.findFirst(User.class);
            long accountId = user.getLong("accountId");
            String nickname = user.getString("nickname");
            String userId = user.getString("userId");
            String portrait = user.getString("portrait");
            JSONObject city = user.getJSONObject("city");
            int cityId = city.getInt("cityId");
            String cityName = city.getString("cityName");
            String gender = user.getString("gender");
            String headPicture = user.getString("headPicture");
            String signature = user.getString("signature");
            int age = user.getInt("age");
            int weight = user.getInt("weight");
            String mem = user.getString("mem");
            // Only scope and online are optional, and default to 0 and an empty string.
            int scope = user.has("scope")?user.getInt("scope"):0;
            String online = user.has("online")?user.getString("online"):"";
            int credit = user.getInt("credit");

            usr.setAccountid(accountId);
            usr.setNickname(nickname);
            usr.setUsername(userId);
            // The password is stored as empty, so it is never kept on the device.
            usr.setPassword("");
            usr.setPortrait(portrait);
            usr.setCityId(cityId);
            usr.setCityName(cityName);
            usr.setGender(gender);
            usr.setCredit(credit);
            usr.setAge(age);
            usr.setHeadPicture(headPicture);
            usr.setSignature(signature);
            // The login time is saved as epoch milliseconds in a string.
            usr.setLoginTime(String.valueOf(System.currentTimeMillis()));
            usr.setMem(mem);
            usr.setWeight(weight);
            usr.setScope(scope);
            usr.setOnline(online);
            usr.save();
            // The dialog is hidden only on this success path; the failure paths hide it through
            // loginFail.
            mIView.hideProgressDialog();
            goToMainActivity();

        } catch (JSONException e) {
            e.printStackTrace();
            loginFail();
        }
    }

    /**
     * Opens MainActivity and then closes the login screen.
     */
    private void goToMainActivity() {
        if(null == mIView || mIModel == null){
            return;
        }
        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP lets an existing MainActivity be brought forward, clearing the
        // activities above it, rather than stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIView.startNewActivity(MainActivity.class, intent);
        mIView.finishLogin();

    }

    @Override
    public void onStart() {

    }

    /**
     * Asks Firebase for the push token and saves it only if it is non-empty and no token has been
     * stored yet, so an already saved token is never overwritten.
     */
    @Override
    public void initFcmToken(){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed task is only logged; nothing is stored.
                    if (!task.isSuccessful()) {
                        LogUtil.e(TAG,"getInstanceId failed", task.getException());
                        return;
                    }
                    if(task.getResult() != null){
                        String token = task.getResult();
                        if(!StringUtil.isEmpty(token) && StringUtil.isEmpty(ShareUtil.getGetFcmToken(AppApplication.getContext()))){
                            ShareUtil.saveFcmToken(AppApplication.getContext(), token);
                            LogUtil.e(TAG,"getInstanceId token saved");
                        }
                    }

                });


    }

    /**
     * Checks run in order: username, then password, then network. The first one that fails shows
     * its own message and stops before the progress dialog appears.
     */
    @Override
    public void onLogin(String username,String password) {
        if(null == mIView){
            return;
        }
        if(StringUtil.isEmpty(username)){
            mIView.showToast(mIView.getResString(R.string.login_username_is_empty));
            return;
        }
        if(StringUtil.isEmpty(password)){
            mIView.showToast(mIView.getResString(R.string.login_password_is_empty));
            return;
        }
        if(!NetUtil.isConnectInternet(AppApplication.getContext())){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        mIView.showProgressDialog(mIView.getResString(R.string.login_tip));
        User user = LitePal.findFirst(User.class);
        // With a stored client token the credentials go straight to the model. Without one,
        // setClient runs first and its result reaches the view through login() rather than logging
        // in here.
        if(user != null && !StringUtil.isEmpty(user.getToken())) {
            mIModel.onLogin(user.getToken(), username, password).subscribe(new BaseSubscriber<String>() {

                @Override
                public void onError(ApiException e) {
                    e.printStackTrace();
                    onCallback(null, false);
                }

                @Override
                public void onNext(String s) {
                    onCallback(s, false);
                }
            });
        }else {
            setClient(false);
        }
    }

    /**
     * Goes straight to the city lookup when a client token is already stored. Otherwise it keeps
     * the credentials in fields and fetches a client token first.
     */
    @Override
    public void loginWithFacebook(AccessToken accessToken, Profile currentProfile) {
        if(null == mIView){
            return;
        }
        mIView.showProgressDialog(mIView.getResString(R.string.login_tip));
        User user = LitePal.findFirst(User.class);
        if(user != null && !StringUtil.isEmpty(user.getToken())){
            callLoginWithFacebook(accessToken, currentProfile, user.getToken());
        }else {
            this.accessToken = accessToken;
            this.currentProfile = currentProfile;
            setClient(true);
        }
    }

    /**
     * Runs the model's test request with the stored token and sends its reply to the Facebook
     * login handler. Without a token it takes the Facebook setClient route.
     */
    @Override
    public void test() {
        if(null == mIView){
            return;
        }
        mIView.showProgressDialog(mIView.getResString(R.string.login_tip));
        User user = LitePal.findFirst(User.class);
        if(user != null && !StringUtil.isEmpty(user.getToken())) {
            callLoginWithFacebookDisposable = mIModel.test(callLoginWithFacebookBack, user.getToken());
        }else {
            setClient(true);
        }
    }

    /**
     * Starts the city lookup that must come before the Facebook login. It returns without a
     * request if the model or either credential is null.
     */
    private void callLoginWithFacebook(AccessToken accessToken, Profile currentProfile, String clientToken){
        if(null == mIModel || accessToken == null || currentProfile == null){
            return;
        }
        // Saving the credentials again lets the delayed login in handleCityInfoBack read them
        // later.
        this.accessToken = accessToken;
        this.currentProfile = currentProfile;
        getCityInfokDisposable = mIModel.getCityInfo(getCityInfoBack, clientToken);
    }

   /**
    * Errors are passed on as null, which handleCityInfoBack reports as a login failure.
    */
   private SimpleCallBack<String> getCityInfoBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCityInfoBack(null);
        }

        @Override
        public void onSuccess(String s) {
            handleCityInfoBack(s);
        }
    };

    /**
     * Saves the city from the lookup reply onto the stored User, then schedules the Facebook
     * login. Only an empty reply stops the flow.
     */
    private void handleCityInfoBack(String result){
        if(null == mIView){
            return;
        }
        if(StringUtil.isEmpty(result)){
            mIView.hideProgressDialog();
            mIView.showToast(mIView.getResString(R.string.login_fail));
            return;
        }
        LogUtil.e(TAG, result);
        User user = LitePal.findFirst(User.class);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            // The Handler is bound to the Looper of the thread that runs this callback.
            if(handler == null){
                handler = new Handler();
            }
            if("ok".equals(status)) {
                if ("getCityJSONByIp".equals(func)) {
                    JSONObject cityInfo = jsonObject.getJSONObject("cityInfo");
                    int cityId = cityInfo.getInt("cityId");
                    String chName = cityInfo.getString("chName");
                    user.setCityId(cityId);
                    user.setCityName(chName);
                    user.save();
                    // The Facebook login runs 500 ms later, using the token and credentials in the
                    // fields at that moment.
                    handler.postDelayed(()->{
                        mIModel.callLoginWithFacebook(user.getToken(), accessToken, currentProfile, callLoginWithFacebookBack);
                    }, 500);
                }
            }else {
                handler.postDelayed(()->{
                    mIModel.callLoginWithFacebook(user.getToken(), accessToken, currentProfile, callLoginWithFacebookBack);
                }, 500);
            }
        }catch (Exception e){
            if(handler == null){
                handler = new Handler();
            }
            handler.postDelayed(()->{
                mIModel.callLoginWithFacebook(user.getToken(), accessToken, currentProfile, callLoginWithFacebookBack);
            }, 500);
        }
    }

    /**
     * Used both by the delayed Facebook login and by test(); errors are passed on as null.
     */
    private SimpleCallBack<String> callLoginWithFacebookBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleLoginWithFacebookBack(null);
        }

        @Override
        public void onSuccess(String s) {
            handleLoginWithFacebookBack(s);
        }
    };

    /**
     * Handles the Facebook login reply. On "registerExt" it stores the account and, after 500 ms,
     * picks the next screen.
     */
    private void handleLoginWithFacebookBack(String result){
        if (null == mIView){
            return;
        }
        // The dialog is hidden first, so every outcome below runs with it closed.
        mIView.hideProgressDialog();
        if(StringUtil.isEmpty(result)){
            mIView.showToast(mIView.getResString(R.string.login_fail));
            return;
        }
        LogUtil.e(TAG, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if("ok".equals(status)) {
                if ("registerExt".equals(func)) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    User usr = LitePal.findFirst(User.class);
                    long accountId = user.getLong("accountId");
                    String nickname = user.getString("nickname");
                    String userId = user.getString("userId");
                    String portrait = user.getString("portrait");
                    JSONObject city = user.getJSONObject("city");
                    int cityId = city.getInt("cityId");
                    String cityName = city.getString("cityName");
                    // A city name already saved locally by the city lookup takes priority over the
                    // one in this reply. The city id always comes from the reply.
                    if(!usr.getCityName().isEmpty()){
                        cityName = usr.getCityName();
                    }
                    usr.setAccountid(accountId);
                    usr.setNickname(nickname);
                    usr.setUsername(userId);
                    usr.setPassword("");
                    usr.setPortrait(portrait);
                    usr.setCityId(cityId);
                    usr.setCityName(cityName);
                    usr.save();
                    if(handler == null){
                        handler = new Handler();
                    }
                    // Passes the saved row to the delayed call that chooses the screen.
                    User finalUsr = usr;
                    handler.postDelayed(()->goToMainOrCompleteActivity(finalUsr), 500);
                }
            }else {
                mIView.showToast(mIView.getResString(R.string.login_fail));
            }
        }catch (Exception e){
            mIView.showToast(mIView.getResString(R.string.login_fail));
        }
    }

    /**
     * Picks the next screen from the stored city id. For example, cityId 1 opens
     * RegisterDetailCompleteActivity and cityId 5 shows the success toast and opens MainActivity;
     * in both cases the login screen is closed.
     */
    private void goToMainOrCompleteActivity(User user){
        if(null == mIView){
            return;
        }
        if(user.getCityId() <= 1){
            //完善街道详细
            mIView.startNewActivity(RegisterDetailCompleteActivity.class);
            mIView.finishLogin();
        }else {
            mIView.showToast(mIView.getResString(R.string.login_success));
            goToMainActivity();
        }
    }

    /**
     * Cancels both tracked requests and removes every pending delayed call, so none of the 500 ms
     * steps fire after this point.
     */
    @Override
    public void onDestroy() {
        if(null != callLoginWithFacebookDisposable){
            EasyHttp.cancelSubscription(callLoginWithFacebookDisposable);
            callLoginWithFacebookDisposable = null;
        }
        if(null != getCityInfokDisposable){
            EasyHttp.cancelSubscription(getCityInfokDisposable);
            getCityInfokDisposable = null;
        }
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
