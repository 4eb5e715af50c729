/*
 * Declares the contracts for a user's album list. The presenter reads its parameters from an
 * Intent and loads albums through the model by album id. It tells the view to add content, clear
 * it, or show an empty, no-more-data, network-error or load-more-error state.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface PersonAlbumContract {
    interface IPersonAlbumView extends IBaseActivity {
        void clearData();
        void showEmptyView();
        void updateContentList(List<Album> albums);
        void showNoMoreData();
        void showNetworkError();
        void showLoadMoreError();
    }

    interface IPersonAlbumModel extends IBaseModel {
        /**
         * Takes both a user id and an album id, while the presenter's getAlbum takes only the
         * album id, so the user id must come from the presenter's own state.
         */
        Disposable getAlbum(long userId, long albumId, SimpleCallBack<String> callback);
    }

    abstract class AbstractPersonAlbumPresenter extends BasePresenter<IPersonAlbumModel, IPersonAlbumView> {
        public abstract void onDestroy();
        public abstract void getAlbum(long albumId);
        public abstract void goToPhotoActivity(int position, List<Album> albums);
        public abstract void initParam(Intent intent);
    }
}
