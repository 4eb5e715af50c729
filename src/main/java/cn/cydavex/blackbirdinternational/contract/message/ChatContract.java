/*
 * Lays out the private chat screen's contract with one friend. The presenter sets up OSS, reads
 * its Bundle data, loads the conversation through the model and sends text. It handles camera and
 * photo results through ChatActivity and reacts to clicks on messages, images, users and the top
 * bar. The model's two requests each report a String to a SimpleCallBack and return a Disposable.
 * Besides replacing the whole list, the view can append one Message or change only the last entry.
 */
package cn.cydavex.blackbirdinternational.contract.message;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 私聊界面
 */
public interface ChatContract {

    /**
     * updateLastMessage and updateLastMessageImage change only the final list entry, so they
     * presume addMessageToList or updateContentList has already put at least one Message there.
     */
    interface IChatView extends IBaseActivity {
        /**
         * 设置数据
         *
         * @param mMessages
         */
        void updateContentList(List<Message> mMessages);

        /**
         * 当前传入的key无记录显示空白
         */
        void showEmptyView();

        /**
         * 网络错误加载视图
         */
        void showNetworkError();

        /**
         * 设置Item子控件点击事件
         */
        void setOnItemChildClickListener();

        /**
         * 展示标题
         *
         * @param title
         */
        void showTitle(String title);

        /**
         * 将Message添加到list中
         *
         * @param message
         */
        void addMessageToList(Message message);

        /**
         * 更新列表的最后一条数据
         *
         * @param i
         */
        void updateLastMessage(long i);

        /**
         * 更新列表最后一条消息的图片
         *
         * @param url
         */
        void updateLastMessageImage(String url);

        /**
         * 显示Loading视图
         *
         * @param strLoading
         */
        void showLoadingDialog(String strLoading);

        /**
         * 更新消息发出失败
         *
         * @param content
         */
        void updateMessageUploadFail(String content);

        /**
         * Pairs with showLoadingDialog, which takes the text shown while the dialog is open.
         */
        void closeLoadingDialog();

        /**
         * 清空编辑框
         */
        void clearEditText();

        /**
         * Lets the presenter turn a string resource id into text, keeping Android resource lookup
         * on the view side.
         */
        String getResString(int resId);
    }

    interface IChatModel extends IBaseModel {

        /**
         * Besides the sender's user id and the content, the send also needs a token and an id; the
         * reply arrives as a String in mCallback, and the Disposable can cancel the send.
         */
        Disposable sendMessageToServer(String token, String id, long user_id, String content, SimpleCallBack<String> mCallback);

        /**
         * Fetches a page of the conversation between the given User and friendId, sized by the int
         * limit and beginning at the long start.
         */
        Disposable getUserMessageWithOneFriend(User user, int limit, long start, long friendId, SimpleCallBack<String> mCallback);
    }

    /**
     * onCamera, onTakePhoto and onActivityResult take the concrete ChatActivity, so photo capture
     * and its returned Intent are handled against that activity; onImageClick receives the clicked
     * message with the full list and an index into it.
     */
    abstract class AbstractChatPresenter extends BasePresenter<IChatModel, IChatView> {
        /**
         * 初始化Oss
         */
        public abstract void initOss();

        /**
         * 初始化Intent数据
         *
         * @param bundle
         */
        public abstract void initData(Bundle bundle);

        /**
         * 调用相机
         *
         * @param chatActivity
         */
        public abstract void onCamera(ChatActivity chatActivity);

        /**
         * 发送消息
         *
         * @param content
         */
        public abstract void sendMessage(String content);

        /**
         * 消息长按
         *
         * @param message
         */
        public abstract void onContentLongClick(Message message);

        /**
         * 获取数据
         */
        public abstract void getUserMessageWithOneFriend();

        /**
         * 图片点击后
         *
         * @param message
         * @param messages
         * @param i
         */
        public abstract void onImageClick(Message message, List<Message> messages, int i);

        /**
         * 拍照
         *
         * @param chatActivity
         */
        public abstract void onTakePhoto(ChatActivity chatActivity);

        /**
         * 用户点击事件
         *
         * @param message
         */
        public abstract void onUserClick(Message message);

        /**
         * 顶部用户点击事件
         */
        public abstract void onTopUserClick();

        /**
         * 页面销毁
         */
        public abstract void onDestroy();

        /**
         * 当前Activity结束返回
         *
         * @param chatActivity
         * @param requestCode
         * @param resultCode
         * @param data
         */
        public abstract void onActivityResult(ChatActivity chatActivity, int requestCode, int resultCode, Intent data);
    }
}
