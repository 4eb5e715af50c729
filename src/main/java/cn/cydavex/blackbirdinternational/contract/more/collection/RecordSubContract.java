/*
 * Defines the MVP contract for a list of subscribed streams with refresh, load-more, kudos and
 * album taps. The model fetches streams and toggles kudos through callbacks typed with
 * CacheResult<String>, returning a Disposable per request. The view receives lists, paging states
 * and the removal of single items. The presenter's onRecordAddAlbumClick is typed with
 * RecordSubActivity, so the contract is tied to that activity class.
 */
package cn.cydavex.blackbirdinternational.contract.more.collection;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.more.collection.RecordSubActivity;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface RecordSubContract {

    /**
     * Both requests deliver CacheResult from the zhouyou http library, which marks whether the
     * data came from cache; getIsMy is synchronous and answers from the given Stream alone.
     */
    interface IRecordSubModel extends IBaseModel {

        /**
         * 获取订阅的最新流
         */
        Disposable getStreamsBySubFirst(int subState, boolean isRefresh, SimpleCallBack<CacheResult<String>> callBack);

        /**
         * 流点赞
         */
        Disposable onStreamKudos(long streamId, boolean kudos, SimpleCallBack<CacheResult<String>> callBack);

        /**
         * 流是用户的
         */
        boolean getIsMy(Stream stream);
    }

    /**
     * The view has separate outlets for content, empty, network error, end of data and load-more
     * error, so the presenter picks exactly one outcome per response.
     */
    interface IRecordSubView extends IBaseActivity {
        /**
         * 清空数据
         */
        void clearData();

        /**
         * Receives a list of Stream items; clearData is the separate call for emptying the list.
         */
        void updateContentList(List<Stream> list);

        /**
         * 更改流点赞状态
         */
        void updateStreamKudos(boolean updateAdapter);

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
         * 刷新界面
         */
        void updateStream();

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
         * Resolves a string resource id for the presenter, which receives no Context in this
         * contract.
         */
        String getResString(int resId);

        /**
         * Takes no stream argument, so the view must identify the affected item from its own
         * state; deleteOneStream below works the same way.
         */
        void unSubOneStream();

        void deleteOneStream();
    }

    /**
     * Binds IRecordSubModel and IRecordSubView as BasePresenter's type parameters; two load
     * methods are declared, one taking isSwitchType and one taking isLoadMore.
     */
    abstract class AbstractRecordSubPresenter extends BasePresenter<IRecordSubModel, IRecordSubView> {

        /**
         * 获取初始数据
         */
        public abstract void getStreamsBySubFirst(boolean isSwitchType);

        /**
         * The isLoadMore flag matches the view's two failure outlets, showLoadMoreError for a
         * follow-up load and showNetworkError otherwise.
         */
        public abstract void getStreamsBySub(boolean isLoadMore);

        /**
         * Takes the whole Stream so the presenter can supply the stream id and the kudos boolean
         * that the model's onStreamKudos needs.
         */
        public abstract void kudosRecord(Stream stream);

        /**
         * 记录选项
         */
        public abstract void onRecordAddAlbumClick(RecordSubActivity activity);

        /**
         * 点击记录头像
         */
        public abstract void onRecordPortraitClick(Stream stream);

        /**
         * 流中的九张图片的点击事件
         */
        public abstract void onAlbumOneClick(Stream stream, int position);

        /**
         * Same signature as onAlbumOneClick; each of the nine handlers receives the Stream and the
         * tapped picture's position.
         */
        public abstract void onAlbumTwoClick(Stream stream, int position);

        public abstract void onAlbumThreeClick(Stream stream, int position);

        public abstract void onAlbumFourClick(Stream stream, int position);

        public abstract void onAlbumFiveClick(Stream stream, int position);

        public abstract void onAlbumSixClick(Stream stream, int position);

        public abstract void onAlbumSevenClick(Stream stream, int position);

        public abstract void onAlbumEightClick(Stream stream, int position);

        public abstract void onAlbumNineClick(Stream stream, int position);

        /**
         * 到记录详情界面
         */
        public abstract void goToRecordDetailActivity(Stream stream);

        /**
         * Teardown hook where the Disposables returned by the model's requests can be disposed.
         */
        public abstract void onDestroy();

        /**
         * Mirrors the Android onActivityResult arguments and adds the Stream the result concerns.
         */
        public abstract void onActionResult(int requestCode, int resultCode, Intent data, Stream stream);

        /**
         * 是取消订阅
         */
        public abstract void setIsJournal(boolean journal);

    }
}
