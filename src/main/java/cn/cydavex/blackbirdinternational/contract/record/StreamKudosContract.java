/*
 * Defines the MVP contract for the list of users who gave kudos to a stream. The presenter loads
 * the first page with getHasKudosList and further pages with getHasKudosListMore. The model
 * requests each page by last kudos id, stream id and kudos type. The view receives the Kudos list,
 * a count for its title, and empty, error or end-of-list states.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 点赞
 */
public interface StreamKudosContract {

    /**
     * Paging goes by the id of the last item received, passed as an int, while streamId is a long;
     * the reply comes back as a raw String.
     */
    interface IStreamKudosModel extends IBaseModel {

        /**
         * 点赞列表
         *
         * @param lastKudosId
         * @param streamId
         * @param kudosType
         * @param callBack
         */
        Disposable getHasKudosList(int lastKudosId, long streamId, int kudosType, SimpleCallBack<String> callBack);
    }

    /**
     * showLoadMoreError and showNetworkError are separate, so a failed follow-up page can be shown
     * apart from a failed first load.
     */
    interface IStreamKudosView extends IBaseActivity {

        /**
         * 点赞头部文字
         */
        void showKudosTitle(int num);

        /**
         * 清空数据
         */
        void clearData();

        /**
         * 显示无更多数据
         */
        void showNoMoreData();

        /**
         * 加载更多失败 显示
         */
        void showLoadMoreError();

        /**
         * 显示网络异常布局
         */
        void showNetworkError();

        /**
         * 显示空布局
         */
        void showEmptyView();

        /**
         * 刷新结束
         */
        void finishRefresh();

        /**
         * 更新内容列表
         */
        void updateContentList(List<Kudos> kudosList);

    }

    /**
     * Binds IStreamKudosModel and IStreamKudosView as BasePresenter's type parameters.
     */
    abstract class AbstractStreamKudosPresenter extends BasePresenter<IStreamKudosModel, IStreamKudosView> {

        /**
         * Both initParam and initData take a Bundle.
         */
        public abstract void initParam(Bundle bundle);

        public abstract void getHasKudosList();

        public abstract void getHasKudosListMore();

        /**
         * Teardown hook for the Disposables returned by getHasKudosList requests.
         */
        public abstract void onDestroy();

        public abstract void initData(Bundle bundle);

        public abstract void goToPersonSearchActivity();

        /**
         * Takes the tapped Kudos entry that identifies whose profile to open.
         */
        public abstract void goToPersonInfoActivity( Kudos kudos );

    }
}
