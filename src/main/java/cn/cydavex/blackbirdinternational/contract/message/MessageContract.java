/*
 * Specifies the message inbox contract. The presenter loads the first page of messages, pulls
 * further pages, forwards activity results and opens either a message's detail or a user's profile
 * from a list item. The model fetches one page at a time by an int page number, returning the
 * response as a String through a SimpleCallBack along with a Disposable. The view covers both pull
 * to refresh and load more.
 */
package cn.cydavex.blackbirdinternational.contract.message;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.message.activity.MessageActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 消息主界面View，Model，Presenter接口
 */

public interface MessageContract {
    /**
     * The view has separate states for an empty list, a network error, no more data and a failed
     * load more, and setRefreshEnabled lets the presenter switch pull to refresh off and back on.
     */
    interface IMessageView extends IBaseActivity {
        /**
         * 设置界面刷新使能
         *
         * @param enable
         */
        void setRefreshEnabled(boolean enable);

        /**
         * 清除列表数据
         */
        void clearData();

        /**
         * 关闭加载提示框
         */
        void closeLoadingDialog();

        /**
         * 结束下拉刷新
         */
        void finishRefresh();

        /**
         * 没有更多消息
         */
        void showNoMoreData();

        /**
         * 加载更多失败
         */
        void showLoadMoreError();

        /**
         * 设置点击Item不同位置的事件
         */
        void setOnItemChildClickListener();

        /**
         * 显示空数据
         */
        void showEmptyView();

        /**
         * 网络错误
         */
        void showNetworkError();

        /**
         * 展示加载框
         *
         * @param str
         */
        void showLoadingDialog(String str);

        /**
         * 更新列表
         *
         * @param mMessages
         */
        void updateContentList(List<Message> mMessages);
    }


    /**
     * The page number is passed on every call, so the caller decides which page each request
     * returns.
     */
    interface IMessageModel extends IBaseModel {

        /**
         * 获取消息
         *
         * @param page
         * @param mCallback
         * @return
         */
        Disposable getMessage(int page, SimpleCallBack<String> mCallback);

    }

    /**
     * The navigation methods take both the MessageActivity and the clicked Message, so the next
     * screen is started from that concrete activity with the item's data.
     */
    abstract class AbstractMessagePresenter extends BasePresenter<IMessageModel, IMessageView> {

        /**
         * 获取消息
         */
        public abstract void getMessage();

        /**
         * 拉取更多消息
         */
        public abstract void getMessageMore();

        /**
         * 释放引用
         */
        public abstract void onDestroy();

        /**
         * 回传数据
         *
         * @param messageActivity
         * @param requestCode
         * @param resultCode
         * @param data
         */
        public abstract void onActivityResult(MessageActivity messageActivity, int requestCode, int resultCode, Intent data);

        /**
         * 跳转到详情界面
         *
         * @param messageActivity
         * @param messageBean
         */
        public abstract void goToMessageDetailActivity(MessageActivity messageActivity, Message messageBean);

        /**
         * 点击头像跳到用户主页
         *
         * @param messageActivity
         * @param messageBean
         */
        public abstract void goToPersonInfoActivity(MessageActivity messageActivity, Message messageBean);
    }
}
