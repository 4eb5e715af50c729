/*
 * Defines the view, model and presenter contract for a home fragment. The model mixes two styles:
 * getUserInfo returns an Observable<String> that the presenter subscribes to. Every other model
 * method takes a SimpleCallBack<String> and returns an RxJava Disposable, which can be disposed to
 * cancel the request. The presenter forwards results to the view, which extends IBaseFragment,
 * through methods such as showUserInfo, updateUserLevel and showMessageView.
 */
package cn.cydavex.blackbirdinternational.contract.home;

import android.app.Activity;
import android.content.Context;

import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public interface HomeContract {
    interface IHomeView extends IBaseFragment {
        void showSportInfo(SportInfo sportInfo);

        void showUserInfo(User mUser);

        void checkVersion();

        /**
         * Carries the newest client version both as a name and as a numeric code, plus the
         * download URL and a description. The presenter's updateVersion takes the same values,
         * preceded by an Activity.
         */
        void updateVersion(String clientLastVersion, int clientLastVersionCode, String apkUrl, String desc);

        void finishRefresh();

        void showShortToast(String resString);

        void showSnackBar(String resString);

        void showSystemMessage(String type, String title);

        void readLastSystemMessage();

        /**
         * Takes the user and the sport info together, while showUserInfo and showSportInfo each
         * deliver one of them separately.
         */
        void updateUserInfo(User mUser, SportInfo mSportInfo);

        String getResString(int resId);

        void updateUserLevel(String level, String levelCount, int tag);

        void showUserLevel();

        void showMessageView(int type, String message);

        void updateUserData(String age, int genderId);

        void setRefreshEnabled(boolean hasUpdate);

        void goToGrantActivity(int grantId, String desCription);

        void goToGrantLevel();

        void goToGrantLevelActivity(int levelId, int levelFlag);

        void onMomentRefresh();

        void onUserRefresh();
    }

    interface IHomeModel extends IBaseModel {
        /**
         * Unlike the other model methods, this returns an Observable instead of taking a callback.
         * Its isCache flag mirrors the one on the presenter's getUserInfo and getUserYearInfo.
         */
        Observable<String> getUserInfo(boolean isCache, User mUser);

        Disposable getUnReadMessage(SimpleCallBack<String> callBack, User mUser);

        /**
         * setDeviceToken and checkVersion take no User. setDeviceToken takes the user id as a
         * String instead.
         */
        Disposable setDeviceToken(String token, String userId, SimpleCallBack<String> callBack);

        Disposable checkVersion(String versionName, String type, SimpleCallBack<String> callBack);

        Disposable readLastSystemMessage(SimpleCallBack<String> callBack, User mUser);

        /**
         * levelType is the same int that the presenter's getHistoryLevel and requestLevel accept.
         */
        Disposable getHistoryLevel(User mUser, int levelType, SimpleCallBack<String> callBack);

        Disposable requestLevel(User mUser, int levelType, SimpleCallBack<String> callBack);

        Disposable checkMyMedals(User mUser, SimpleCallBack<String> callBack);
    }

    abstract class AbstractHomePresenter extends BasePresenter<IHomeModel, IHomeView> {

        public abstract void getUserYearInfo(boolean isCache);

        public abstract void getUserInfo(boolean isCache);

        public abstract void checkVersion();

        public abstract void updateVersion(Activity activity, String clientLastVersion, int clientLastVersionCode, String apkUrl, String desc);

        public abstract void geUnReadMessage();

        public abstract void test();

        public abstract void uploadRecord();

        public abstract void readLastSystemMessage();

        public abstract void showSystemMessage(Activity activity, String type, String title);

        public abstract void onDestroy();

        public abstract void initTTS();

        public abstract void goToUploadRecordActivity(Activity activity);

        public abstract void showScanBlueToothTip(Activity activity);

        public abstract void goToPersonInfoActivity();

        public abstract void getHistoryLevel(Context context,int levelType);

        public abstract void goToMedalListActivity(int medalId);

        public abstract void requestLevel(int levelType);

        public abstract void goToHonorLevelActivity();

        public abstract void goToUploadRecordActivityNext(Context context);

        public abstract void checkMyMedalJson();

        public abstract void checkGrantMedal();

        public abstract void goToMessageActivity();

        public abstract void goToMeFollowActivity();

        public abstract void goToPersonSearchActivity();

        public abstract void goToFollowMeActivity();
    }
}
