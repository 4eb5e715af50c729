/*
 * Defines the MVP contract for a record's track page inside a fragment. It covers the route, the
 * stream shown with it, comments, kudos, subscription, sharing and photo watermarking. The model
 * returns Observables for the record and stream loads, and callback-driven Disposables for every
 * action on the stream or its comments. The presenter is seeded by initData(Bundle), loads through
 * getStream and getRecord, and reports through the view. It also keeps a picked photo path behind
 * getUpLoadPic and setUpLoadPic.
 */
package cn.cydavex.blackbirdinternational.contract.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordTrackFragment;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface RecordTrackContract {

    /**
     * The type of showTrack differs by call: getRecord takes it as a boolean and setShowTrack as
     * an int. The comment id is a String in sendComment but a long in deleteComment.
     * getCommentsMore pages by an int last_id rather than a page number.
     */
    interface IRecordTrackModel extends IBaseModel {

        /**
         * 获取历史记录路线数据
         * */
        Observable<String> getRecord(long recordId,boolean showTrack);

        /**
         * 获取流数据
         */
        Observable<String> getStream(long streamId);

        /**
         * 流点赞/取消点赞
         */
        Disposable onKudosClick(long streamId, String token, SimpleCallBack<String> callback);

        /**
         * 订阅流
         */
        Disposable subStream(long streamId, SimpleCallBack<String> callback);

        /**
         * 取消订阅
         */
        Disposable unSubStream(long streamId, SimpleCallBack<String> callback);

        /**
         * 是否显示流最下面的轨迹
         */
        Disposable setShowTrack(long streamId, int showTrack, SimpleCallBack<String> callback);

        /**
         * 删除流
         */
        Disposable deleteStream(long streamId, SimpleCallBack<String> callback);

        /**
         * 举报或者屏蔽
         */
        Disposable reportStream(long streamId, String shield_type, String shield_reason, SimpleCallBack<String> callback);

        /**
         * 获取更多评论
         */
        Disposable getCommentsMore(int last_id, long streamId, SimpleCallBack<String> callback);

        /**
         * 发布评论
         */
        Disposable sendComment(String content, long streamId, String commentId, String atFlap, SimpleCallBack<String> callback);

        /**
         * 删除评论
         */
        Disposable deleteComment(long commentId, SimpleCallBack<String> callback);

    }

    /**
     * Receives the Record for the route and the Stream with its User through separate calls, so
     * each part of the page can be drawn on its own.
     */
    interface IRecordTrackView extends IBaseFragment {

        /**
         * 获取历史记录路线
         * */
        void getRecord(boolean showTrack);

        /**
         * 素材跳转 activity 结束 Activity
         * */
        void finishActivity();

        /**
         * Receives the Record for the route; getRecord(boolean) on this view is the matching
         * request side.
         */
        void showRecord( Record record);

        /**
         * 显示记录对象
         */
        void showStream(Stream stream, User user);

        /**
         * Receives the comment list; clearData is the separate call for emptying it.
         */
        void updateContentList(List<Comment> commentList);

        void clearData();

        /**
         * 显示网络请求异常界面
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
         * 显示无内容界面
         */
        void showEmptyView();

        /**
         * 刷新结束
         */
        void finishRefresh();

        /**
         * Comment-specific empty state, kept apart from showEmptyView.
         */
        void setCommentEmpty();

        /**
         * Resolves a string resource id for the presenter.
         */
        String getResString(int resId);

        //打开自定义的底部弹出评论对话框
        void showCommentDialog(long streamId, long commentId, long commentUserId, int position, Comment comment);

        /**
         * Takes the name of the user being replied to, for the view to show as the reply target.
         */
        void replyComment(String byUserName);

        /**
         * Takes no argument, so the view must know which comment is meant, for example from the
         * position it received in showCommentDialog.
         */
        void deleteComment();

        /**
         * 打开加载对话框
         * */
        void showCustomDialog(String content);

        /**
         * 关闭加载对话框
         *
         * */
        void hideCustomDialog();

        /**
         * 打开拍照或者选相册后返回的图片
         * */
        void showImagePre(String upLoadPic);

        /**
         *  Draw View 截图
         * */
        void cropMapScreenShot();

        /**
         * 在轨迹界面动态获取绘制轨迹图，给轨迹上传图片
         * */
        void onWaterMarkRecord();

    }

    /**
     * Binds IRecordTrackModel and IRecordTrackView as BasePresenter's type parameters; each
     * comment action takes the Comment it acts on, and photo actions take the RecordTrackFragment.
     */
    abstract class AbstractRecordTrackPresenter extends BasePresenter<IRecordTrackModel, IRecordTrackView> {

        /**
         * 初始化相关数据
         * */
        public abstract void initData(Bundle bundle);

        /**
         * 记录流数据
         * */
        public abstract void getStream(boolean isFirst);

        /**
         * 评论点赞操作
         *
         * @param comment
         */
        public abstract void onClickComment(Comment comment);

        /**
         * 获取历史
         * */
        public abstract void getRecord(long recordId ,boolean showTrack);

        /**
         * 获取更多评论
         */
        public abstract void getCommentsMore();
        /**
         * 获取评论
         */
        public abstract void getComments();

        /**
         * 评论用户操作
         *
         * @param comment
         */
        public abstract void onClickCommentUser(Comment comment);

        /**
         * 屏蔽评论人信息
         *
         * @param comment
         */
        public abstract void onClickCommentScanUser(Comment comment);

        /**
         * 回复评论人信息
         *
         * @param comment
         */
        public abstract void onClickCommentReply(Comment comment);

        /**
         * 删除自己的评论
         *
         * @param comment
         */
        public abstract void onClickCommentDelete(Activity activity, Comment comment);

        /**
         * 回复评论
         *
         * @param content
         */
        public abstract void sendComment(String content);

        /**
         * 点赞操作
         */
        public abstract void onKudosClick();

        /**
         * Receives a position int.
         */
        public abstract void onBackClick(int pos);

        /**
         * Passes a RecordMapInfo on to the detail screen, the same type that
         * IRecordTrackDetailView.drawRoute receives.
         */
        public abstract void goToTrackDetailActivity(RecordMapInfo mapInfo);

        /**
         * Teardown hook for the Disposables and Observable subscriptions obtained from the model.
         */
        public abstract void onDestroy();

        /**
         * Takes the Comment whose picture was tapped.
         */
        public abstract void onClickImgComment(Comment comment);

        /**
         * 顶部系统弹出对话框，选择drawView还是baseView
         * */
        public abstract void showShareDialog(final Activity activity, String recordId);

        /**
         * More button of the record page: opens the page's action sheet.
         */
        public abstract void onMoreClick(Activity activity);

        /**
         * 选取照相获取的照片path
         * */
        public abstract void onCamera(RecordTrackFragment recordFragment);

        /**
         * 选取相册的照片Path
         * */
        public abstract void onTakePhoto(RecordTrackFragment recordFragment);

        /**
         * 获取照相或者选照片的path
         * */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 用户点击某个用户后打开的人名详情
         * */
        public abstract void onUserClick();

        /**
         * 获取照相或者选相册的path
         * */
        public abstract String getUpLoadPic();

        /**
         * Stores the path that getUpLoadPic later returns, for example a photo path delivered
         * through onActivityResult.
         */
        public abstract void setUpLoadPic(String upLoadPic);

        /**
         * 在轨迹界面中收集数据等待上传给后台
         * */
        public abstract void onWaterMarkRecord(RecordTrackFragment recordFragment);

        /**
         * 绘制的轨迹生成的图片的监听
         * */
        public abstract View.OnClickListener getOnClickListener();

    }
}
