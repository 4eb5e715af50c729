/*
 * Runs the password-reset screen: it checks the e-mail, code and password input, sends a
 * verification-code mail and submits the new password. Before either request it looks for a stored
 * User with a token. If there is none, it first calls setClient and records in type which action
 * to resume. All three requests report through one shared callback, and handleCallback routes each
 * response by its "func" field. A successful setClient saves a new User and asks the view to run
 * the pending action again. onDestroy cancels the latest request.
 */
package cn.cydavex.blackbirdinternational.presenter.auth;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterReSetContract;
import cn.cydavex.blackbirdinternational.model.auth.RegisterReSetModel;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RegisterReSetPresenter extends RegisterReSetContract.AbstractRegisterReSetPresenter {

    /**
     * Pending action for a setClient call: 1 means getCode started it, 2 means reSetPsw started
     * it, and -1 means none; handleCallback and setClientResult read it to pick messages and the
     * action to resume.
     */
    private int type = -1;
    /**
     * Shared by the getCode, setClient and reSetPsw requests, so responses are told apart by their
     * "func" field and not by the caller; an ApiException becomes a null response, which
     * handleCallback shows as a network error.
     */
    private SimpleCallBack<String> callBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCallback(null);
        }
        @Override
        public void onSuccess(String response) {
            handleCallback(response);
        }
    };
    /**
     * Holds only the most recent request's subscription; each new request overwrites it, and
     * onDestroy cancels it.
     */
    private Disposable callbackDisposable;

    public static RegisterReSetPresenter getInstance() {
        return new RegisterReSetPresenter();
    }

    @Override
    public RegisterReSetContract.IRegisterReSetModel getModel() {
        return RegisterReSetModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getCode(String mail) {
        if (mIView == null || mIModel == null) {
            return;
        }
        // 邮箱地址为空
        if (StringUtil.isEmpty(mail)) {
            mIView.showToast(mIView.getResString(R.string.auth_register_user_tip_email));
            return;
        } else if (!mail.contains("@")) {
            // 邮箱地址不合法
            mIView.showToast(mIView.getResString(R.string.register_email_is_not_legal));
            return;
        }
        // 检查网络
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }

        // 开始计时
        mIView.startTime();

        // 本地数据库中查用户信息，若有用户，请求获取验证码
        User mUser = LitePal.findFirst(User.class);
        // A missing user and a user with an empty token are handled alike: the client is set up
        // first, and type 1 makes setClientResult ask the view for the code again once a token is
        // saved.
        if (mUser == null || StringUtil.isEmpty(mUser.getToken())) {
            // 用户数据为空，先注册  ---->————> 调用注册接口
            type = 1;
            setClient();
        } else {
            callbackDisposable = mIModel.getCode(mail, callBack);
        }
    }

    /**
     * 注册
     */
    private void setClient() {
        if (mIModel == null || mIView == null) {
            return;
        }
        callbackDisposable = mIModel.setClient(callBack);
    }

    /**
     * 处理返回数据
     */
    private void handleCallback(String response) {
        if (mIView == null || mIModel == null) {
            return;
        }
        // The dialog is closed for every response unless a reset is pending; the
        // resetPasswordWithEmail branches close it themselves.
        if (type != 2) {
            mIView.closeCustomDialog();
        }

        // 结果为空
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws if "status" or "func" is absent; the catch block below then reports
            // failure for the pending type.
            String status = jsonObject.getString("status");
            String func = jsonObject.getString("func");
            // Example: {"status":"ok","func":"sendVerifyCodeMail"} shows the mail-sent toast,
            // while an "ok" response with an unrecognised func shows nothing.
            if ("ok".equals(status)) {
                if ("sendVerifyCodeMail".equals(func)) {
                    // 显示邮件已发送
                    mIView.showToast(mIView.getResString(R.string.register_email_has_send));
                } else if ("resetPasswordWithEmail".equals(func)) {
                    mIView.closeCustomDialog();
                    // 显示重置密码成功
                    mIView.showToast(mIView.getResString(R.string.register_re_set_psw_success));
                    // 结束界面
                    mIView.finishPage();
                } else if ("setClient".equals(func)) {
                    setClientResult(jsonObject);
                }
            } else {
                if ("sendVerifyCodeMail".equals(func)) {
                    // 邮件发送失败
                    mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
                } else if ("resetPasswordWithEmail".equals(func)) {
                    mIView.closeCustomDialog();
                    // 密码重置失败
                    mIView.showToast(mIView.getResString(R.string.register_re_set_psw_fail));
                } else if ("setClient".equals(func)) {
                    // A failed setClient is reported as a failure of the action it was started
                    // for, and the pending marker is cleared.
                    if (type == 1) {
                        type = -1;
                        mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
                    } else if (type == 2) {
                        mIView.closeCustomDialog();
                        type = -1;
                        mIView.showToast(mIView.getResString(R.string.register_re_set_psw_fail));
                    }
                }
            }

        } catch (Exception e) {
            // Reached on malformed JSON or missing keys; when type is -1, only the stack trace is
            // printed and the user sees no message.
            if (type == 1) {
                type = -1;
                mIView.showToast(mIView.getResString(R.string.register_email_send_fail));
            } else if (type == 2) {
                mIView.closeCustomDialog();
                type = -1;
                mIView.showToast(mIView.getResString(R.string.register_re_set_psw_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * 设置客户端ID 结果
     */
    private void setClientResult(JSONObject jsonObject) {
        if (mIView == null || mIModel == null) {
            return;
        }
        try {
            // All five token fields must be present; if one is missing, JSONException skips saving
            // and resuming, and type keeps its value.
            JSONObject tokenObject = jsonObject.getJSONObject("token");
            long clientId = tokenObject.getLong("clientId");
            String token = tokenObject.getString("token");
            String refreshToken = tokenObject.getString("refreshToken");
            long expireTime = tokenObject.getLong("expireTime");

            User mUser = new User();
            mUser.setClientid(clientId);
            mUser.setToken(token);
            mUser.setRefreshToken(refreshToken);
            // 保存过期时间
            mUser.setExpireTime(String.valueOf(expireTime * 3 + System.currentTimeMillis()));
            // 是否离线 （保存状态）
            mUser.setOnline("online");
            // 保存用户信息
            mUser.save();

            // type is reset before the view is called back, so the resumed request starts with no
            // pending action.
            if (type == 1) {
                type = -1;
                mIView.getCode();
            } else if (type == 2) {
                type = -1;
                mIView.reSetPsw();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reSetPsw(String mail, String code, String newPsw, String reNewPsw) {
        if (mIView == null || mIModel == null) {
            return;
        }

        // 邮箱地址为空
        if (StringUtil.isEmpty(mail)) {
            mIView.showToast(mIView.getResString(R.string.auth_register_user_tip_email));
            return;
        } else if (!mail.contains("@")) {
            // 邮箱地址格式错误
            mIView.showToast(mIView.getResString(R.string.register_email_is_not_legal));
            return;
        }

        // 验证码为空
        if (StringUtil.isEmpty(code)) {
            mIView.showToast(mIView.getResString(R.string.register_code_is_empty));
            return;
        }
        // Code and password share a four-character minimum: "123" is rejected and "1234" passes;
        // the e-mail check above only requires an "@".
        if (code.length() < 4) {
            mIView.showToast(mIView.getResString(R.string.register_code_is_not_legal));
            return;
        }

        // 新密码为空
        if (StringUtil.isEmpty(newPsw)) {
            mIView.showToast(mIView.getResString(R.string.register_psw_is_empty));
            return;
        }
        // 新密码长度过短
        if (newPsw.length() < 4) {
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_legal));
            return;
        }

        // 重复新密码为空
        if (StringUtil.isEmpty(reNewPsw)) {
            mIView.showToast(mIView.getResString(R.string.register_psw_again_is_empty));
            return;
        }
        // 两次输入密码不一致
        if (!reNewPsw.equals(newPsw)) {
            mIView.showToast(mIView.getResString(R.string.register_psw_is_not_correct));
            return;
        }

        // 本地数据库中查用户信息，若有用户，请求重置密码
        User mUser = LitePal.findFirst(User.class);
        // Same token check as getCode but with type 2; the "resetting" dialog is shown only when a
        // token already exists and the reset is sent directly.
        if (mUser == null || StringUtil.isEmpty(mUser.getToken())) {
            // 用户数据为空，先注册  ----> ---->————> 调用注册接口
            type = 2;
            setClient();
        } else {
            // 提示框
            mIView.showCustomDialog(mIView.getResString(R.string.register_re_set));
            // 重置密码
            callbackDisposable = mIModel.reSetPsw(mail, code, newPsw, callBack);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last stored request so its callback cannot reach a destroyed view.
        if (callbackDisposable != null) {
            EasyHttp.cancelSubscription(callbackDisposable);
            callbackDisposable = null;
        }
    }
}
