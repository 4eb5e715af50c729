/*
 * Validates the email registration form, requests a verification code and registers the email,
 * reporting every outcome through the view as a toast. Requests need a client token from the
 * stored User. When it is missing, setClient fetches one first, and the type field remembers which
 * action was waiting so setClientResult can ask the view to repeat it. Every reply, whichever
 * request sent it, arrives at one callback and is dispatched on the JSON "func" field.
 */
package cn.cydavex.blackbirdinternational.presenter.auth;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterContract;
import cn.cydavex.blackbirdinternational.model.auth.RegisterModel;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RegisterPresenter extends RegisterContract.AbstractRegisterPresenter {
    /**
     * Holds only the latest request. Each new request replaces it, so onDestroy cancels only the
     * most recent one.
     */
    private Disposable callbackDisposable;
    /**
     * Pending action while a client token is fetched: -1 means none, 1 means getCode, 2 means
     * registerEmail. It is reset to -1 once the setClient outcome is handled.
     */
    private int type = -1;

    public static RegisterPresenter getInstance() {
        return new RegisterPresenter();
    }

    @Override
    public RegisterContract.IRegisterModel getModel() {
        return RegisterModel.getInstance();
    }

    @Override
    public void getCode(String email, String password, String passwordAgain) {
        if(null == mIView || mIModel == null){
            return;
        }
        if(StringUtil.isEmpty(email)){
            mIView.showToast(mIView.getResString(R.string.auth_register_user_tip_email));
            return;
        }
        if(!email.contains("@")){
            mIView.showToast(mIView.getResString(R.string.register_email_is_not_legal));
            return;
        }
        if(StringUtil.isEmpty(password)){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_empty));
            return;
        }
        if(password.length() < 4){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_legal));
            return;
        }
        if(StringUtil.isEmpty(passwordAgain)){
            mIView.showToast(mIView.getResString(R.string.register_psw_again_is_empty));
            return;
        }
        if(!passwordAgain.equals(password)){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_correct));
            return;
        }
        if(!NetUtil.isConnectInternet(AppApplication.getContext())){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        // The view's countdown starts before the request, on both the direct and the setClient
        // path.
        mIView.startTime();
        User user = LitePal.findFirst(User.class);
        if(user != null && !StringUtil.isEmpty(user.getToken())){
            callbackDisposable = mIModel.getCode(email, callBack);
        }else {
            type = 1;
            setClient();
        }
    }

    private void setClient(){
        if(null == mIModel || mIView == null){
            return;
        }
        // The setClient reply comes back through the same callBack, distinguished by func
        // "setClient".
        callbackDisposable = mIModel.setClient(callBack);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void registerEmail(String email, String code, String password, String passwordAgain) {
        if(null == mIView || mIModel == null){
            return;
        }
        if(StringUtil.isEmpty(email)){
            mIView.showToast(mIView.getResString(R.string.auth_register_user_tip_email));
            return;
        }
        if(!email.contains("@")){
            mIView.showToast(mIView.getResString(R.string.register_email_is_not_legal));
            return;
        }
        if(StringUtil.isEmpty(code)){
            mIView.showToast(mIView.getResString(R.string.register_code_is_empty));
            return;
        }
        if(code.length() < 4){
            mIView.showToast(mIView.getResString(R.string.register_code_is_not_legal));
            return;
        }
        if(StringUtil.isEmpty(password)){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_empty));
            return;
        }
        if(password.length() < 4){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_legal));
            return;
        }
        if(StringUtil.isEmpty(passwordAgain)){
            mIView.showToast(mIView.getResString(R.string.register_psw_again_is_empty));
            return;
        }
        if(!passwordAgain.equals(password)){
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_correct));
            return;
        }
        User user = LitePal.findFirst(User.class);
        if(user != null && !StringUtil.isEmpty(user.getToken())) {
            // The progress dialog is shown only on the direct path. The setClient path shows none
            // until the view calls back.
            mIView.showCustomDialog(mIView.getResString(R.string.register_email));
            callbackDisposable = mIModel.registerEmail(email, code, password, callBack);
        }else {
            type = 2;
            setClient();
        }

    }

    private SimpleCallBack<String> callBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCallback(null);
        }

        @Override
        public void onSuccess(String s) {
            handleCallback(s);
        }
    };

    private void handleCallback(String result){
        if(null == mIView || mIModel == null){
            return;
        }
        LogUtil.e("RegisterPresenter", "result："+ result);
        // While a registration waits for its client token (type 2), the dialog is left open. In
        // every other case it is closed before the reply is read.
        if(type != 2){
            mIView.closeCustomDialog();
        }
        // A null from onError shows the network-error toast.
        if(StringUtil.isEmpty(result)){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            if("ok".equals(status)) {
                if ("sendVerifyCodeMail".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.register_email_has_send));
                } else if ("checkUserId".equals(func)) {
                    mIView.goToRegisterDetailActivity();
                    mIView.closeCustomDialog();
                }else if("setClient".equals(func)) {
                    setClientResult(jsonObject);
                }
            }else {
                if ("sendVerifyCodeMail".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
                } else if ("checkUserId".equals(func)) {
                    mIView.closeCustomDialog();
                    mIView.showToast(mIView.getResString(R.string.register_email_has_register));
                }else if("setClient".equals(func)) {
                    // For a failed setClient, the pending type picks the message and is reset. For
                    // example, type 1 gives the send-failed toast.
                    if (type == 1) {
                        type = -1;
                        mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
                    } else if (type == 2) {
                        mIView.closeCustomDialog();
                        type = -1;
                        mIView.showToast(mIView.getResString(R.string.register_email_has_register));
                    }
                }
            }
        }catch (Exception e){
            // Parse errors are reported the same way by type. With type -1, only the stack trace
            // is printed.
            if(type == 1){
                type = -1;
                mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
            }else if(type == 2){
                mIView.closeCustomDialog();
                type = -1;
                mIView.showToast(mIView.getResString(R.string.register_email_has_register));
            }
            e.printStackTrace();
        }
    }

    private void setClientResult(JSONObject jsonObject){
        if(null == mIView || mIModel == null){
            return;
        }
        try {
            JSONObject token = jsonObject.getJSONObject("token");
            long clientId = token.getLong("clientId");
            String tokenInfo = token.getString("token");
            String refreshToken = token.getString("refreshToken");
            long expireTime = token.getLong("expireTime");
            // A new User row is always saved here rather than updating the first one. The expiry
            // uses the same formula as login: expireTime times three plus the current millis.
            User user = new User();
            user.setClientid(clientId);
            user.setToken(tokenInfo);
            user.setRefreshToken(refreshToken);
            user.setExpireTime(String.valueOf(expireTime * 3 + System.currentTimeMillis()));
            user.setOnline("online");
            user.save();
            // After the token is saved, the view repeats the waiting action: getCode() for type 1,
            // checkUser() for type 2.
            if(type == 1){
                type = -1;
                mIView.getCode();
            }else if(type == 2){
                type = -1;
                mIView.checkUser();
            }
        } catch (JSONException e) {
            // A parse error here is only printed, and type keeps its pending value.
            e.printStackTrace();
        }
    }

    @Override
    public void goToProtocolView() {
        if(null == mIView){
            return;
        }
        // Opens WebActivity with the terms-of-service address passed under the "url" key.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://www.sportapp.example/public/docs/terms-of-service");
        mIView.startNewActivity(WebActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        if(null != callbackDisposable){
            EasyHttp.cancelSubscription(callbackDisposable);
            callbackDisposable = null;
        }
    }
}
