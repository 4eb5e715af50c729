/*
 * Defines the view, model and presenter contract for a moments feed fragment with friend and
 * recommended streams. The model returns Observable<String> for both feeds, for kudos and for
 * update checks, while getIsSelf answers synchronously. The presenter relays results to the view
 * and also handles location. checkLocation takes a Context and toGetCity takes a Fragment, and the
 * view exposes startLocationSetView for that part of the flow.
 */
package cn.cydavex.blackbirdinternational.contract.home;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import io.reactivex.Observable;

import java.util.List;

public interface HomeMomentsContract {
    interface IHomeMomentsView extends IBaseFragment {
        void showLoadingDialog(String content);

        void closeLoadingDialog();

        String getResString(int resId);

        void clearData();

        void postStopRefreshEvent();

        void updateContentList(List<Stream> mStreamList);

        void showEmptyView();

        void showNoData();

        void showNetworkError();

        void showNoMoreData();

        void startLocationSetView();

        void updateStreamKudos(boolean isKudos);

        void deleteOneStream();

        void updateStream();

        void unSubOneStream();

        void showLoadMoreError();

        void updateMomentMark(String markStr, boolean status);

        void setOnItemChildClickListener();
    }

    interface IHomeMomentsModel extends IBaseModel {
        boolean getIsSelf(Stream mStream);

        Observable<String> getStreamsByFriend(long accountId, boolean isRefresh);

        Observable<String> getStreamsByRecommend(long accountId, boolean isRefresh);

        Observable<String> onStreamKudos(long streamId, boolean isKudos);

        /**
         * Takes no arguments, unlike the other model calls, and yields raw response text that the
         * caller has to interpret.
         */
        Observable<String> getMomentUpdateInfo();
    }

    abstract class AbstractHomeMomentsPresenter extends BasePresenter<IHomeMomentsModel, IHomeMomentsView> {
        /**
         * updateStreamsByFriend, getStreamsByFriend and getStreamsByRecommend each take an id and
         * an isRefresh flag, matching the model's two Observable feed methods.
         */
        public abstract void updateStreamsByFriend(long userId, boolean isRefresh);

        public abstract void setHasMomentUpdate(boolean status);

        public abstract void getStreamsByFriend(long accountId, boolean isRefresh);

        public abstract void getStreamsByRecommend(long accountId, boolean isRefresh);

        public abstract void checkLocation(Context mContext);

        public abstract void goToRecordDetailActivity(Stream mStream);

        public abstract void onBannerClick(Stream mStream);

        public abstract void kudosRecord(Stream mStream);

        public abstract void toGetCity(Fragment fragment);

        /**
         * Has the same shape as HomeMineContract's onActionResult: the activity-result arguments
         * plus a Stream.
         */
        public abstract void onActionResult(int requestCode, int resultCode, Intent data, Stream mStream);

        public abstract void onDestroy();

        /**
         * One handler per album slot, One through Nine, each receives the Stream and a position.
         */
        public abstract void onAlbumOneClick(Stream mStream, int position);

        public abstract void onAlbumTwoClick(Stream mStream, int position);

        public abstract void onAlbumThreeClick(Stream mStream, int position);

        public abstract void onAlbumFourClick(Stream mStream, int position);

        public abstract void onAlbumFiveClick(Stream mStream, int position);

        public abstract void onAlbumSixClick(Stream mStream, int position);

        public abstract void onAlbumSevenClick(Stream mStream, int position);

        public abstract void onAlbumEightClick(Stream mStream, int position);

        public abstract void onAlbumNineClick(Stream mStream, int position);

        public abstract void onRecordPortraitClick(Stream mStream);

        /**
         * Takes any Fragment, whereas HomeMineContract's version requires a HomeMineFragment.
         */
        public abstract void onRecordAddAlbumClick(Fragment myFragment);

        public abstract void setNeedUpdateMoment(boolean isNeedUpdate);

        public abstract void onResume();
    }
}
