package cn.cydavex.blackbirdinternational.model.auth;

import cn.cydavex.blackbirdinternational.constant.user.UserConstant;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterReSetContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

/**
 * Requests of the reset-password screen: the mailed code is the same as for sign-up.
 */
public class RegisterReSetModel extends BaseModel implements RegisterReSetContract.IRegisterReSetModel {

    public static RegisterReSetModel getInstance() {
        return new RegisterReSetModel();
    }

    @Override
    public Disposable getCode(String mailBox, SimpleCallBack<String> callBack) {
        // This delegates to a fresh RegisterModel, so reset and sign-up use the same endpoint and
        // the same token lookup.
        return RegisterModel.getInstance().getCode(mailBox, callBack);
    }

    /**
     * Sets the new password of the account when the mailed code matches. Sent as a POST so the
     * password stays out of the URL.
     */
    @Override
    public Disposable reSetPsw(String account, String code, String pwd, SimpleCallBack<String> callBack) {
        // The token is read from the stored User at call time. With no user stored, "ton" is
        // empty.
        User user = LitePal.findFirst(User.class);
        return EasyHttp.post(UserConstant.USER_RESET_PASSWORD_WITH_EMAIL)
                .params("ton", user == null ? "" : user.getToken())
                .params("email", account)
                .params("verifyCode", code)
                .params("password", pwd)
                .execute(callBack);
    }

    @Override
    public Disposable setClient(SimpleCallBack<String> callBack) {
        // This is the same client registration that login and sign-up use.
        return LoginModel.setClientRequest().execute(callBack);
    }
}
