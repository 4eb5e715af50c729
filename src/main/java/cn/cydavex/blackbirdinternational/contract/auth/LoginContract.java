/*
 * Declares the login screen's MVP contract: a view for progress dialogs, closing the screen and
 * string lookup, a model for the network calls, and an abstract presenter typed by both through
 * BasePresenter. Email login and setClient return RxJava Observables of raw String responses.
 * test, getCityInfo and the Facebook call take a SimpleCallBack instead and return a Disposable,
 * which the caller can dispose to cancel the request.
 */
package cn.cydavex.blackbirdinternational.contract.auth;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Login MVP
 */

public interface LoginContract {

    /**
     * Screen side of the login flow; the presenter drives it.
     */
    interface ILoginView extends IBaseActivity {
        void showProgressDialog(String message);
        void hideProgressDialog();
        void finishLogin();
        String getPasswordStr();
        void login();
        String getResString(int res);
    }

    interface ILoginModel extends IBaseModel {
        /**
         * Unlike the presenter's onLogin, this also takes an fcmToken, so whoever calls it must
         * already hold a token.
         */
        Observable<String> onLogin(String email, String psw, String fcmToken);
        Observable<String> setClient();

        Disposable test(SimpleCallBack<String> callBack, String cityId);
        Disposable getCityInfo(SimpleCallBack<String> callBack, String cityId);
        /**
         * The Facebook AccessToken and Profile are passed through as SDK objects, next to a
         * separate email argument.
         */
        Disposable callLoginWithFacebook(String email, AccessToken accessToken, Profile profile, SimpleCallBack<String> callBack);
    }

    abstract class AbstractLoginPresenter extends BasePresenter<ILoginModel, ILoginView> {

        public abstract void onLogin(String email, String psw);
        public abstract void test();
        public abstract void loginWithFacebook(AccessToken accessToken, Profile profile);
        public abstract void initFcmToken();
        public abstract void onDestroy();
    }

}
