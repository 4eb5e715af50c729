/*
 * Loads a paged list of comments of one kind, chosen by the "type" the launching bundle carries
 * ("at" or "ref"), and routes taps on a comment, its sender or its image to other screens.
 * initData must run first, because it stores the type that every list request sends.
 * getMessageDetailList restarts at page 0 and getMessageDetailMore asks for the next page. Both
 * share one callback that parses the reply into Comment objects and pushes them to the view. An
 * isLoading flag allows one request at a time, and onDestroy disposes the subscription of the last
 * request.
 */
package cn.cydavex.blackbirdinternational.presenter.message;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.message.MessageDetailContract;
import cn.cydavex.blackbirdinternational.model.message.MessageDetailModel;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailPresenter extends MessageDetailContract.AbstractMessageDetailPresenter {
    private static final String TAG = "StreamKudosPresenter";

    private Disposable disposable;

    /**
     * Zero-based index of the last requested page; a failed load-more steps it back so the next
     * attempt asks for the same page again.
     */
    private int page = 0;

    private String type;

    /**
     * Set before each request and cleared first thing in callBack, so a refresh or load-more
     * started while a request is in flight is dropped.
     */
    private volatile boolean isLoading = false;

    public static MessageDetailPresenter getInstance() {
        return new MessageDetailPresenter();
    }

    /**
     * Both outcomes go through callBack; an error is passed as null so it takes the same path as
     * an empty reply body.
     */
    private SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            callBack(null);
        }

        @Override
        public void onSuccess(String supportUsers) {
            callBack(supportUsers);
        }
    };

    @Override
    public MessageDetailContract.IMessageDetailModel getModel() {
        return MessageDetailModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void initData(Bundle bundle) {
        if (mIView == null || mIModel == null) {
            return;
        }
        if (bundle != null) {
            // A type other than "at" or "ref" leaves the title unchanged, but it is still sent
            // with every list request.
            type = bundle.getString("type");
            if ("at".equals(type)) {
                mIView.showMessageDetailTitle(mIView.getResString(R.string.chat_message_type_at));
            } else if ("ref".equals(type)) {
                mIView.showMessageDetailTitle(mIView.getResString(R.string.chat_message_type_ref));
            }
        }
    }

    @Override
    public void getMessageDetailList() {
        if (mIView == null || mIModel == null) {
            return;
        }
        // A refresh that is dropped still calls finishRefresh, so the pull-to-refresh indicator
        // does not stay spinning.
        if (isLoading) {
            mIView.finishRefresh();
            return;
        }
        isLoading = true;
        page = 0;
        disposable = mIModel.getMessageDetailList(page, type, simpleCallBack);
    }

    @Override
    public void getMessageDetailMore() {
        if (mIView == null || mIModel == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The page is advanced before the reply arrives; callBack undoes this on failure, e.g.
        // page 2 becomes 3 for the request and returns to 2 if it fails.
        page++;
        disposable = mIModel.getMessageDetailList(page, type, simpleCallBack);
    }


    /**
     * Uses the shared page field to tell a refresh reply (page 0) from a load-more reply, so page
     * must not change between request and reply.
     */
    private void callBack(String json) {
        isLoading = false;
        if (mIView == null || mIModel == null) return;
        // For a refresh the indicator stops whatever the outcome, before any error or data
        // handling.
        if (page == 0) {
            mIView.finishRefresh();
        }
        if (StringUtil.isEmpty(json)) {
            if (page == 0) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                page--;
            }
            return;
        }
        LogUtil.e(TAG, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "status" is missing, which lands in the catch block and counts
            // as a failed load.
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                // "more" is required here: a reply with status "ok" but no "more" key throws and
                // is treated as a failure.
                String more = jsonObject.getString("more");
                List<Comment> listComment = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("comments");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    listComment.add(Comment.parseFromJson(jsonObject1));
                }
                // Existing rows are replaced only when a refresh brings items. An empty refresh
                // shows the empty view instead, and an empty later page changes nothing.
                if (listComment.size() > 0) {
                    if (page == 0) {
                        mIView.clearData();
                    }
                    mIView.updateContentList(listComment);
                } else {
                    if (page == 0) {
                        mIView.showEmptyView();
                    }
                }
                // Only the exact text "NO" stops further paging; any other value leaves load-more
                // enabled.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                if (page == 0) {
                    mIView.showNetworkError();
                } else {
                    mIView.showLoadMoreError();
                    page--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors, including any thrown while building a Comment, get the same handling
            // as a failed request.
            if (page == 0) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                page--;
            }
        }
    }

    @Override
    public void onItemClick(Comment comment) {
        if (mIView == null || mIModel == null) {
            return;
        }

        long streamId = comment.getStreamId();
        String journalId = comment.getJournalId();
        // Only open the record detail when there is no positive journal id
        if (StringUtil.isNumber(journalId)) {
            // E.g. a journal id of "42" returns without navigating, while "0" or a non-numeric id
            // opens the stream's record detail.
            if (Long.parseLong(journalId) > 0) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("streamId", streamId);
            mIView.startNewActivity(RecordDetailActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("streamId", streamId);
            mIView.startNewActivity(RecordDetailActivity.class, bundle);
        }
    }

    @Override
    public void onUserClick(Comment comment) {
        if (mIView == null || mIModel == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // getSender() is called once for each field passed to the profile screen and must not
        // return null.
        bundle.putLong("friendId", comment.getSender().getAccountid());
        bundle.putString("nickname", comment.getSender().getNickname());
        bundle.putString("portrait", comment.getSender().getPortrait());
        bundle.putString("gender", comment.getSender().getGender());
        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    @Override
    public void onImgClick(Comment comment) {
        if (mIView == null || mIModel == null) {
            return;
        }
        // Only the first album's photo is shown; the viewer gets a one-item list with initItem 0
        // selecting it.
        List<Album> albums = comment.getAlbums();
        String imgUrl = "";
        if (albums.size() > 0) {
            imgUrl = albums.get(0).getPhotoUrl();
            // Strip the image processing suffix after the last '@'
            if (imgUrl != null && imgUrl.contains("@")) {
                // E.g. "x/y.jpg@200w" becomes "x/y.jpg"; a URL without '@' is kept whole.
                imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf("@"));
            }
        }
        // With no albums, or an empty or null URL, nothing is opened.
        if (StringUtil.isEmpty(imgUrl)) return;

        ArrayList<String> photoUrls = new ArrayList<>();
        // Despite its name this is an Intent, and the extras are set on it directly for the
        // startNewActivity overload that takes an Intent.
        Intent bundle = new Intent();
        photoUrls.add(imgUrl);
        bundle.putStringArrayListExtra("imageUrls", photoUrls);
        bundle.putExtra("initItem", 0);
        mIView.startNewActivity(PhotoViewActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        // Only the most recent request's subscription is held; disposing it stops its result from
        // reaching a view that is being torn down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

}
