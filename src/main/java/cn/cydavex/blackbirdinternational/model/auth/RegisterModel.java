package cn.cydavex.blackbirdinternational.model.auth;

import cn.cydavex.blackbirdinternational.constant.user.UserConstant;
import cn.cydavex.blackbirdinternational.contract.auth.RegisterContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

/**
 * Requests of the sign-up screen. The client token comes from the stored user, which the
 * presenter makes sure exists (through setClient) before calling the others.
 */
public class RegisterModel extends BaseModel implements RegisterContract.IRegisterModel {

    /**
     * Each call returns a new instance.
     */
    public static RegisterModel getInstance() {
        return new RegisterModel();
    }

    /**
     * Mails a verification code to the address.
     */
    @Override
    public Disposable getCode(String mailBox, SimpleCallBack<String> callBack) {
        // When no user is stored yet, "ton" goes out empty.
        return EasyHttp.get(UserConstant.USER_SEND_VERIFY_CODE_MAIL)
                .params("ton", getToken())
                .params("email", mailBox)
                .execute(callBack);
    }

    @Override
    public Disposable setClient(SimpleCallBack<String> callBack) {
        return LoginModel.setClientRequest().execute(callBack);
    }

    /**
     * Checks that the address is not taken yet and that the mailed code matches; the account
     * itself is created when the profile is completed (RegisterDetailCompleteActivity sends
     * bk_registerEmail with the password), so the password is not sent here.
     */
    @Override
    public Disposable registerEmail(String email, String code, String pwd, SimpleCallBack<String> callBack) {
        // pwd is part of the contract but is not sent by this request.
        return EasyHttp.get(UserConstant.CHECK_USER_ID)
                .params("ton", getToken())
                .params("userId", email)
                .params("verifyCode", code)
                .execute(callBack);
    }

    /**
     * This reads the first stored User. With none stored it returns "", so requests sent before
     * setClient carry an empty client token.
     */
    private String getToken() {
        User user = LitePal.findFirst(User.class);
        return user == null ? "" : user.getToken();
    }
}
