/*
 * Declares the contracts for editing a user's profile. The presenter fills the view from a User
 * and accepts age, sex, weight and key-value edits. It saves through the model's updateUserInfo,
 * handles portrait updates and activity results, and can open account cancellation.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoSetActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public interface PersonInfoSetContract {
    interface IPersonInfoSetView extends IBaseActivity {
        void showUserView(User user);
        void showCustomDialogView(String msg);
        void closeCustomDialogView();
        void finishActivity();
        String getResString(int id);
        void updatePortraitSetView(String nailUrl);
    }

    interface IPersonInfoSetModel extends IBaseModel {
        /**
         * Sends a whole User and reports a String reply to the callback; the Disposable lets the
         * request be cancelled.
         */
        Disposable updateUserInfo(User user, SimpleCallBack<String> callBack);
    }

    abstract class AbstractPersonInfoSetPresenter extends BasePresenter<IPersonInfoSetModel, IPersonInfoSetView> {
        public abstract void goToAccountCancel();
        public abstract void initView();
        public abstract void onDestroy();
        public abstract void saveInfo(String key, String value);
        /**
         * Age and weight arrive as strings and sex as an int resource id, so converting them is
         * left to the presenter.
         */
        public abstract void setAge(String s);
        public abstract void setSex(int resId);
        public abstract void setWeight(String trim);
        public abstract void onActivityResult(PersonInfoSetActivity personInfoSetActivity, int requestCode, int resultCode, Intent data);
        public abstract void updatePortrait(PersonInfoSetActivity activity);
    }
}
