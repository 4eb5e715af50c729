/*
 * Holds the contract for one message's detail screen and its comments. The presenter reads the
 * message from a Bundle, pages through comments via the model and handles clicks on a comment, its
 * image and its author. The model asks for one page of comments for a message id, returning the
 * String response through a SimpleCallBack plus a Disposable. The view shows the title, the
 * comment list and the empty, network error, no more data and load more failure states.
 */
package cn.cydavex.blackbirdinternational.contract.message;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 消息详情界面
 */

public interface MessageDetailContract {

    /**
     * getResString lets the presenter build text such as the title from resource ids without
     * holding a Context itself.
     */
    interface IMessageDetailView extends IBaseActivity {
        /**
         * 刷新结束
         */
        void finishRefresh();

        /**
         * 清除列表数据
         */
        void clearData();

        /**
         * 显示网络错误
         */
        void showNetworkError();

        /**
         * 显示空视图
         */
        void showEmptyView();

        /**
         * 加载更多失败
         */
        void showLoadMoreError();

        /**
         * 没有更多评论
         */
        void showNoMoreData();

        /**
         * 评论列表
         *
         * @param commentList
         */
        void updateContentList(List<Comment> commentList);

        /**
         * 展示消息标题
         *
         * @param title
         */
        void showMessageDetailTitle(String title);

        /**
         * 获取资源文件字符串
         *
         * @param id
         * @return
         */
        String getResString(int id);
    }

    /**
     * Each request names both the page and the message id, and each returns its own Disposable, so
     * every page fetch can be cancelled on its own.
     */
    interface IMessageDetailModel extends IBaseModel {
        /**
         * 获取当前消息的评论
         *
         * @param page
         * @param msgId
         * @param simpleCallBack
         * @return
         */
        Disposable getMessageDetailList(int page, String msgId, SimpleCallBack<String> simpleCallBack);

    }

    /**
     * getMessageDetailList and getMessageDetailMore split the first load from later pages,
     * matching the view's separate refresh and load more states.
     */
    abstract class AbstractMessageDetailPresenter extends BasePresenter<IMessageDetailModel, IMessageDetailView> {

        /**
         * 初始化数据
         *
         * @param bundle
         */
        public abstract void initData(Bundle bundle);

        /**
         * 用户头像点击事件
         *
         * @param comment
         */
        public abstract void onUserClick(Comment comment);

        /**
         * 评论图像点击事件
         *
         * @param comment
         */
        public abstract void onImgClick(Comment comment);

        /**
         * 评论点击事件
         *
         * @param comment
         */
        public abstract void onItemClick(Comment comment);

        /**
         * 释放
         */
        public abstract void onDestroy();

        /**
         * 获取消息详情
         */
        public abstract void getMessageDetailList();

        /**
         * 拉取更多消息
         */
        public abstract void getMessageDetailMore();
    }
}
