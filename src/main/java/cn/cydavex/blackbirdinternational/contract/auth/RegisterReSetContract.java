/*
 * Declares the password-reset MVP contract. The view covers the code countdown, dialogs, the reset
 * trigger and closing the page. The model returns Disposables for callback-based requests, and an
 * abstract presenter ties the two through BasePresenter.
 */
package cn.cydavex.blackbirdinternational.contract.auth;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public interface RegisterReSetContract {

    interface IRegisterReSetView extends IBaseActivity{
        void getCode();
        void startTime();
        void closeCustomDialog();
        void showCustomDialog(String text);
        void reSetPsw();
        void finishPage();
        String getResString(int res);
    }

    interface IRegisterReSetModel extends IBaseModel{
        Disposable getCode(String mailBox, SimpleCallBack<String> callBack);
        Disposable reSetPsw(String account, String code, String pwd, SimpleCallBack<String> callBack);
        Disposable setClient(SimpleCallBack<String> callBack);
    }

    abstract class AbstractRegisterReSetPresenter extends BasePresenter<IRegisterReSetModel, IRegisterReSetView>{
        public abstract void getCode(String email);
        public abstract void onDestroy();
        /**
         * Takes a confirmation password that the model's reSetPsw has no parameter for, so the
         * model receives only one password.
         */
        public abstract void reSetPsw(String tel, String code, String pwd, String confirm_pwd);
    }

}
