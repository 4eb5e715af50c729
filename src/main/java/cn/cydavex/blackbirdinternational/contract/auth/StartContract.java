/*
 * Declares the start-screen contract. The view requests permissions and routes to the login, main
 * or registration-completion screen. The model declares nothing of its own, and the presenter
 * exposes the hasLogin and hasRegister boolean checks.
 */
package cn.cydavex.blackbirdinternational.contract.auth;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

public interface StartContract {

    interface IStartView extends IBaseActivity{
        void requestPermissions();
        void goToLoginActivity();
        void goToMainActivity();
        void goToRegisterDetailCompleteActivity();
        void checkLoginInfo();
    }

    interface IStartModel extends IBaseModel{
    }

    abstract class AbstractStartPresenter extends BasePresenter<IStartModel, IStartView>{
        public abstract boolean hasLogin();
        public abstract boolean hasRegister();
    }

}
