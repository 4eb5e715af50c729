/*
 * Defines the MVP contract for a person's record page. The page loads user info and that account's
 * streams, lists them with paging, and lets each stream be liked, opened or acted on. The model
 * mixes two styles: getUserInfo takes a callback and returns a Disposable, while
 * getStreamsOfAccount and onStreamKudos return Observables. The presenter is entered through
 * init(Bundle) and onNewIntent and reports through the view's list and state methods.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordPersonActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface RecordPersonContract {

    /**
     * Every request value comes in as a parameter, including both token and loginToken for
     * getStreamsOfAccount, so the model keeps no session state of its own in this contract.
     */
    interface IRecordPersonModel extends IBaseModel {
        /**
         * 获取用户信息，带缓存
         */
        Disposable getUserInfo(String token, long accountId, final SimpleCallBack<CacheResult<String>> callBack);

        /**
         * 获取人物记录
         */
        Observable<String> getStreamsOfAccount(long accountId, boolean isMore, long groupId, User entity, String token, String loginToken);

        /**
         * 流点赞
         */
        Observable<String> onStreamKudos(long streamId, boolean isKudos, String token);

    }

    /**
     * The view offers both a loading dialog and separate list states (empty, network error, end of
     * data, load-more error), so a request can end in any one of these.
     */
    interface IRecordPersonView extends IBaseActivity {

        /**
         * 更改流点赞状态
         */
        void updateStreamKudos(boolean updateAdapter);

        /**
         * 关闭加载对话框
         */
        void closeLoadingDialog();

        /**
         * 显示加载对话框
         */
        void showLoadingDialog(String message);

        /**
         * 显示录制统计框
         */
        void showRecordStatView();

        /**
         * The title is computed by the presenter and pushed here as ready text.
         */
        void setRecordPersonTitle(String title);

        /**
         * 显示网络异常界面
         */
        void showNetworkError();

        /**
         * 显示没有更多了
         */
        void showNoMoreData();

        /**
         * 显示加载更多异常界面
         */
        void showLoadMoreError();

        /**
         * 设置刷新是否可用
         * 加载更多点击时，禁用刷新
         */
        void setRefreshEnabled(boolean enabled);

        /**
         * 显示无内容界面
         */
        void showEmptyView();

        /**
         * 设置点击事件
         */
        void setOnItemChildClickListener();

        /**
         * 清空数据
         */
        void clearData();

        /**
         * Receives a list of Stream items; clearData is the separate call for emptying the list.
         */
        void updateContentList(List<Stream> list);

        /**
         * Resolves a string resource id for the presenter, which is given no Context here.
         */
        String getResString(int resId);

        /**
         * Takes no stream argument, so the view identifies the affected item from its own state;
         * unSubOneStream below works the same way.
         */
        void deleteOneStream();

        void unSubOneStream();

        /**
         * Navigation to the journal screen is declared on the view, with the Stream passed in,
         * unlike the presenter's goTo methods.
         */
        void goToJournalActivity(Stream stream);
    }

    /**
     * Binds IRecordPersonModel and IRecordPersonView as BasePresenter's type parameters.
     */
    abstract class AbstractRecordPersonPresenter extends BasePresenter<IRecordPersonModel, IRecordPersonView> {

        /**
         * Receives the screen's launch Bundle; onNewIntent is the second entry point for a later
         * Intent.
         */
        public abstract void init(Bundle bundle);

        /**
         * 获取用户信息,无缓存获取，更新UI
         */
        public abstract void getUserInfo();

        /**
         * 获取账号流
         */
        public abstract void getStreamByAccount(long userId, boolean isMore);

        /**
         * Takes the Stream to open in the record detail screen.
         */
        public abstract void goToRecordDetailActivity(Stream stream);

        /**
         * 到统计界面
         */
        public abstract void goToRecordStatActivity();

        /**
         * Takes the whole Stream so the presenter can supply the stream id and kudos flag that the
         * model's onStreamKudos expects.
         */
        public abstract void kudosRecord(Stream stream);

        /**
         * Typed with RecordPersonActivity itself, which ties this presenter to that activity
         * class.
         */
        public abstract void onRecordAddAlbumClick(RecordPersonActivity activity);

        /**
         * 点击记录头像
         */
        public abstract void onRecordPortraitClick(Stream stream);

        /**
         * 流中的九张图片的点击事件
         */
        public abstract void onAlbumOneClick(Stream stream, int index);

        /**
         * Same signature as onAlbumOneClick; each of the nine handlers receives the Stream and the
         * tapped picture's index.
         */
        public abstract void onAlbumTwoClick(Stream stream, int index);

        public abstract void onAlbumThreeClick(Stream stream, int index);

        public abstract void onAlbumFourClick(Stream stream, int index);

        public abstract void onAlbumFiveClick(Stream stream, int index);

        public abstract void onAlbumSixClick(Stream stream, int index);

        public abstract void onAlbumSevenClick(Stream stream, int index);

        public abstract void onAlbumEightClick(Stream stream, int index);

        public abstract void onAlbumNineClick(Stream stream, int index);

        /**
         * Mirrors the Android onActivityResult arguments and adds the Stream the result concerns.
         */
        public abstract void onActionResult(int requestCode, int resultCode, Intent data, Stream stream);

        /**
         * Matches Android's onNewIntent, which is delivered when the running activity receives a
         * new Intent.
         */
        public abstract void onNewIntent(Intent intent);

        /**
         * Teardown hook for the Disposable from getUserInfo and any subscriptions to the model's
         * Observables.
         */
        public abstract void onDestroy();

        /**
         * 到达去记录界面
         */
        public abstract void goToUnUploadRecordListActivity();

        /**
         * A synchronous boolean query with no argument, unlike the model's Stream-based getIsMy in
         * the subscription contract.
         */
        public abstract boolean getIsMyPage();
    }
}
