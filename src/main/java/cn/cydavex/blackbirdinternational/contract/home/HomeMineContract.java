/*
 * Defines the view, model and presenter contract for a fragment that lists the streams of one
 * account. The model returns Observable<String> for loading streams and for toggling kudos. The
 * presenter turns each outcome into a view call: updateContentList for data, and showEmptyView,
 * showNoMoreData, showNetworkError or showLoadMoreError for the other ways a load can end. The
 * presenter's getStreamByAccount takes the same accountId and isRefresh pair as the model's
 * getStreamsOfAccount.
 */
package cn.cydavex.blackbirdinternational.contract.home;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeMineFragment;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import io.reactivex.Observable;

import java.util.List;

public interface HomeMineContract {
    interface IHomeMineView extends IBaseFragment {
        void showLoadingDialog(String content);

        void closeLoadingDialog();

        String getResString(int resId);

        void clearData();

        void postStopRefreshEvent();

        void updateContentList(List<Stream> mStreamList);

        void showEmptyView();

        void showNetworkError();

        void showNoMoreData();

        void updateStreamKudos(boolean isKudos);

        void deleteOneStream();

        void updateStream();

        void unSubOneStream();

        void showLoadMoreError();

        void setOnItemChildClickListener();
    }

    interface IHomeMineModel extends IBaseModel {
        /**
         * Answers synchronously, unlike the other two model methods, which return Observables.
         */
        boolean getIsSelf(Stream mStream);

        Observable<String> getStreamsOfAccount(long accountId, boolean isRefresh);

        Observable<String> onStreamKudos(long streamId, boolean isKudos);
    }

    abstract class AbstractHomeMinePresenter extends BasePresenter<IHomeMineModel, IHomeMineView> {
        public abstract void getStreamByAccount(long accountId, boolean isRefresh);

        public abstract void goToRecordDetailActivity(Stream mStream);

        public abstract void kudosRecord(Stream mStream);

        /**
         * Takes the standard activity-result arguments plus a Stream.
         */
        public abstract void onActionResult(int requestCode, int resultCode, Intent data, Stream mStream);

        public abstract void onDestroy();

        /**
         * Nine separate handlers, one per album slot, each receive the Stream and a position.
         */
        public abstract void onAlbumNineClick(Stream mStream, int position);

        public abstract void onAlbumEightClick(Stream mStream, int position);

        public abstract void onAlbumSevenClick(Stream mStream, int position);

        public abstract void onAlbumSixClick(Stream mStream, int position);

        public abstract void onAlbumFiveClick(Stream mStream, int position);

        public abstract void onAlbumFourClick(Stream mStream, int position);

        public abstract void onAlbumThreeClick(Stream mStream, int position);

        public abstract void onAlbumTwoClick(Stream mStream, int position);

        public abstract void onAlbumOneClick(Stream mStream, int position);

        public abstract void onRecordPortraitClick(Stream mStream);

        /**
         * Takes the concrete HomeMineFragment, whereas the counterpart in the moments contract
         * accepts any Fragment.
         */
        public abstract void onRecordAddAlbumClick(HomeMineFragment homeMineFragment);

        public abstract void updateStreamsByFriend(long userId, boolean isRefresh);

        public abstract void onResume();

        public abstract void setNeedUpdateMoment(boolean isNeedUpdate);
    }
}
