/*
 * Gives the system message screen's contract. The presenter loads the first page of system
 * messages, fetches more on demand and is released in onDestroy. The model requests one page by
 * number, reports a String through a SimpleCallBack and returns a Disposable. The view shows the
 * Message list or an empty, network error, no more data or load more failure state, and can be
 * told to clear its data and finish refreshing.
 */
package cn.cydavex.blackbirdinternational.contract.message;

import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface MessageSystemContract {

    interface IMessageSystemView extends IBaseActivity{

        /**
         * 展示空视图
         */
        void showEmptyView();

        /**
         * 展示网络异常视图
         */
        void showNetworkError();

        /**
         * 更新列表
         * @param mMessages
         */
        void updateContentList(List<Message> mMessages);

        /**
         * 无更多数据
         */
        void showNoMoreData();

        /**
         * 加载更多失败
         */
        void showLoadMoreError();

        /**
         * 清除数据
         */
        void clearData();

        /**
         * 刷新完成
         */
        void finishRefresh();
    }

    /**
     * Apart from the callback, the page number is the only input, so no user or filter travels
     * with a request.
     */
    interface IMessageSystemModel extends IBaseModel {

        /**
         * 获取系统消息返回接口
         *
         * @param page
         * @param requestCallBack
         * @return
         */
        Disposable getMessageSystemList(int page, SimpleCallBack<String> requestCallBack);
    }

    abstract class AbstractMessageSystemPresenter extends BasePresenter<IMessageSystemModel, IMessageSystemView>{
        /**
         * 获取系统消息List
         */
        public  abstract void getMessageSystemList();

        /**
         * 加载更多系统消息
         */
        public abstract void getMessageSystemMore();

        /**
         * 页面消失
         */
        public  abstract  void  onDestroy();
    }
}
