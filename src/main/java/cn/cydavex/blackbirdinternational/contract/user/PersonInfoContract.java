/*
 * Declares the contracts for a user's profile page. The presenter loads user details and toggles
 * attention. It opens settings, portrait, record, medal, gallery, follow and chat screens, and
 * handles activity results and home background clicks. The view shows sport info, medals, album,
 * attention text, nickname and the home background. The model offers user details both as an
 * RxJava Observable and through a callback, plus add friend, remove friend and head picture
 * updates, each returning a Disposable.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public interface PersonInfoContract {
    interface IPersonInfoView extends IBaseActivity {
        void showMessageView(boolean isPerson);
        void showCustomDialogView(String msg);
        void closeCustomDialogView();
        void showSportInfo(SportInfo sportInfo);
        void showMedalAndAlbum(User user);
        /**
         * Local user info arrives as ready strings, an image url and names, whereas
         * showNetUserInfo takes a full User and an isPerson flag.
         */
        void showLocUserInfo(String ambsUrl, String names);
        void showNetUserInfo(User user, boolean isPerson);
        void setNickName(String name);
        void setAttentionView(String text);
        String getResString(int id);
        void showUpdateHomeBg(String path);
    }

    interface IPersonInfoModel extends IBaseModel {
        /**
         * Returns an Observable the caller subscribes to itself, unlike the callback variant
         * below, which returns a Disposable.
         */
        Observable<String> getUserInfoDetail(long uid, String startDate, boolean oom);
        Disposable getUserInfoDetailCallBack(long uid, String startDate, SimpleCallBack<CacheResult<String>> callback);
        /**
         * Add and remove friend both take a String userId and a long uid and report a String to
         * the callback.
         */
        Disposable addFriend(String userId, long uid,SimpleCallBack<String> simpleCallBack);
        Disposable removeFriend(String userId, long uid, SimpleCallBack<String> simpleCallBack);
        Disposable updateHeadPicture(String userId, String url, SimpleCallBack<String> simpleCallBack);
    }

    abstract class AbstractPersonInfoPresenter extends BasePresenter<IPersonInfoModel, IPersonInfoView> {
        public abstract void getUserInfo();
        public abstract void onDestroy();
        public abstract void getNetUserInfo();
        public abstract void initParam(Bundle state);
        public abstract void goToPersonInfoSetActivity();
        public abstract void goToPortraitActivity();
        public abstract void goToRecordPersonActivity();
        public abstract void goToPersonMedal();
        public abstract void goToPersonGallery();
        public abstract void goToMeFollowActivity();
        public abstract void goToFollowMeActivity();
        public abstract void goToChatActivity();
        public abstract void onAttentionClick();
        public abstract void onActivityResult(PersonInfoActivity activity, int requestCode, int resultCode, Intent data);
        /**
         * Receives the activity and two int codes, resCode and code, from the caller.
         */
        public abstract void onHomeBgClick(PersonInfoActivity personInfoActivity, int resCode, int code);
    }
}
