package cn.cydavex.blackbirdinternational.model.auth;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.auth.AuthConstant;
import cn.cydavex.blackbirdinternational.constant.user.UserConstant;
import cn.cydavex.blackbirdinternational.contract.auth.LoginContract;
import cn.cydavex.blackbirdinternational.util.VersionUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Requests of the login screen. Every reply is the raw JSON text; the presenter reads its
 * "status" and "func".
 */
public class LoginModel extends BaseModel implements LoginContract.ILoginModel {

    /**
     * Each call returns a new instance, not a shared one.
     */
    public static LoginModel getInstance() {
        return new LoginModel();
    }

    /**
     * Registers this install as a client; the reply carries the client token ("ton") that every
     * later request sends. Shared with the register and reset-password models.
     */
    public static GetRequest setClientRequest() {
        AppApplication app = AppApplication.getInstance();
        String version = VersionUtil.getVersion();
        // A null version goes out as an empty "v" parameter, never as the text "null".
        return EasyHttp.get(AuthConstant.SET_CLIENT)
                .params("imei", app.getPhoneImei())
                .params("systemInfo", app.getSystemInfo())
                .params("channel", AppApplication.getChannelCode())
                .params("v", version == null ? "" : version);
    }

    /**
     * The presenter passes the client token first, then the e-mail (the account's user id) and
     * the password. Sent as a POST so the password stays out of the URL.
     */
    @Override
    public Observable<String> onLogin(String ton, String email, String psw) {
        // The e-mail is sent under the key "userId", because the account's user id is its e-mail.
        return EasyHttp.post(AuthConstant.LOGIN)
                .params("ton", ton)
                .params("userId", email)
                .params("password", psw)
                .execute(String.class);
    }

    @Override
    public Observable<String> setClient() {
        // This is the same registration the sign-up and reset screens send. The reply comes back
        // as raw JSON text.
        return setClientRequest().execute(String.class);
    }

    /**
     * Signs in again with the Facebook token and profile the SDK currently holds.
     */
    @Override
    public Disposable test(SimpleCallBack<String> callBack, String ton) {
        // Either SDK value may be null when no Facebook session is held.
        return callLoginWithFacebook(ton, AccessToken.getCurrentAccessToken(), Profile.getCurrentProfile(), callBack);
    }

    /**
     * Asks for the city of the client's IP address; the presenter passes the client token.
     */
    @Override
    public Disposable getCityInfo(SimpleCallBack<String> callBack, String ton) {
        return EasyHttp.get(UserConstant.USER_GET_CITY_INFO)
                .params("ton", ton)
                .execute(callBack);
    }

    /**
     * Registers (or finds) the account bound to the Facebook user; the presenter passes the
     * client token first.
     */
    @Override
    public Disposable callLoginWithFacebook(String ton, AccessToken accessToken, Profile profile, SimpleCallBack<String> callBack) {
        // A null token or profile, or a profile with no name, sends empty strings instead of
        // throwing.
        return EasyHttp.post(UserConstant.REGISTER_EXT)
                .params("ton", ton)
                .params("extType", "facebook")
                .params("extId", accessToken == null ? "" : accessToken.getUserId())
                .params("extToken", accessToken == null ? "" : accessToken.getToken())
                .params("nickname", profile == null || profile.getName() == null ? "" : profile.getName())
                .execute(callBack);
    }
}
