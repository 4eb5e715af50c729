/*
 * Declares the email-registration MVP contract. The view handles the code countdown, dialogs and
 * the move to the detail screen. The model issues the requests, and the abstract presenter binds
 * the two through BasePresenter. Every model call takes a SimpleCallBack<String> for the raw
 * response and returns a Disposable that can cancel it.
 */
package cn.cydavex.blackbirdinternational.contract.auth;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public interface RegisterContract {

    interface IRegisterView extends IBaseActivity{
        void getCode();
        void startTime();
        void closeCustomDialog();
        void checkUser();
        void showCustomDialog(String text);
        void goToRegisterDetailActivity();
        String getResString(int res);
    }

    interface IRegisterModel extends IBaseModel{
        Disposable getCode(String mailBox, SimpleCallBack<String> callBack);
        Disposable setClient(SimpleCallBack<String> callBack);
        Disposable registerEmail(String email, String code, String pwd, SimpleCallBack<String> callBack);
    }

    abstract class AbstractRegisterPresenter extends BasePresenter<IRegisterModel, IRegisterView>{
        /**
         * The presenter's getCode takes email, code and password, while the model's getCode takes
         * only the mail box.
         */
        public abstract void getCode(String email,String code,String psw);
        public abstract void onDestroy();
        public abstract void registerEmail(String tel, String code, String pwd, String confirm_pwd);
        public abstract void goToProtocolView();
    }

}
