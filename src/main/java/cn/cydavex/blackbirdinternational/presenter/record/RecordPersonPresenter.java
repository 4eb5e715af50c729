/*
 * Drives the screen that lists one person's record streams. init reads the friend id and an
 * optional date range. getStreamByAccount then asks the model for a page, and callBack turns the
 * JSON reply into Stream objects that the view clears, appends or replaces with an empty or error
 * view. mLastPhotoId of -1 marks a refresh as opposed to a load-more, and isLoading allows one
 * page request at a time. The stored user supplies the account id and token for every request.
 * Other methods handle the title, clicks on album images, portraits and kudos, picture selection
 * and results from child screens.
 */
package cn.cydavex.blackbirdinternational.presenter.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.record.RecordPersonContract;
import cn.cydavex.blackbirdinternational.model.record.RecordPersonModel;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RecordStatActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordPersonActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.UnUploadRecordListActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.util.ScreenUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Description: 瞬间记录页面Presenter
 */
public class RecordPersonPresenter extends RecordPersonContract.AbstractRecordPersonPresenter {
    //当前用户
    private User user;
    //最后一个瞬间照片ID
    private long mLastPhotoId;

    private static final String TAG = "RecordPersonPresenter";
    /**
     * Handle of the getUserInfo request; onDestroy cancels it.
     */
    private Disposable getCurrentUserCallBackDisposable;
    //是否查看自己页面
    private boolean isMyPage = false;
    //好友ID
    private long friendId;
    //是否正在请求数据
    private boolean isLoading = false;

    //日期查询条件
    private String startTime;
    /**
     * startTime and endTime are taken from the bundle in init or onNewIntent and passed to the
     * model unchanged.
     */
    private String endTime;

    /**
     * Private, so newInstance is the only way to create one. The first stored User row is read
     * once here, and later code calls user.getAccountid and user.getToken without a null check, so
     * a logged-in User row must exist.
     */
    private RecordPersonPresenter() {
        user = LitePal.findFirst(User.class);
    }

    @Override
    public RecordPersonContract.IRecordPersonModel getModel() {
        return RecordPersonModel.newInstance();
    }

    @Override
    public void init(Bundle bundle) {
        // With a null bundle, friendId stays 0 and isMyPage stays false.
        if (bundle != null) {
            friendId = bundle.getLong("friendId");
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            // Example: a stored account id of 42 and a friendId of 42 mark this as the user's own
            // page, so the record stat entry is shown.
            isMyPage = (user.getAccountid() == friendId);
        }
        if (isMyPage) {//如果查看的是自己页面，显示记录统计入口
            mIView.showRecordStatView();
        }
    }

    @Override
    public boolean getIsMyPage() {
        return isMyPage;
    }

    @Override
    public void onNewIntent(Intent t_intent) {
        // Only the date range is replaced; friendId and isMyPage are kept from init.
        Bundle bundle = t_intent.getExtras();
        if (null != bundle) {
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            //重新加载数据
            getStreamByAccount(-1, true);
        }
    }

    @Override
    public void onStart() {

    }

    private void callBack(String data) {
        if (mIView == null) {
            return;
        }
        // Cleared before any other check, so every outcome, including errors, allows the next
        // request.
        isLoading = false;
        if (StringUtil.isEmpty(data)) {
            // The kind of error shown depends on whether the failed request was a refresh (-1) or
            // a load-more.
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
            }
            return;
        }
        LogUtil.e(TAG, data);
        try {
            JSONObject obj = new JSONObject(data);
            String status = null;
            String more = null;
            JSONArray stickers = null;
            // status is read only when the raw text contains "status"; otherwise it stays null and
            // the error branch runs.
            if (data.contains("status")) {
                status = obj.getString("status");
            }
            if (obj.has("more")) {
                more = obj.getString("more");
            }
            if ("ok".equals(status)) {
                // getJSONArray throws when streams is missing, and the catch then shows the same
                // error as a failed request.
                stickers = obj.getJSONArray("streams");
                List<Stream> streams = new ArrayList<>();
                Stream mAdapter;
                for (int i = 0; i < stickers.length(); i++) {
                    mAdapter = StreamCreator.parseFramJSON(stickers.getJSONObject(i));
                    streams.add(mAdapter);
                }
                // A refresh first clears the old list, and a load-more appends to it.
                if (streams.size() > 0) {
                    //如果是刷新,先清空源数据
                    if (mLastPhotoId == -1) {
                        mIView.clearData();
                    }
                    mIView.updateContentList(streams);
                } else {//如果下刷新数据为空,显示缺省页面
                    // An empty page on load-more changes nothing in the list; only an empty
                    // refresh shows the empty view.
                    if (mLastPhotoId == -1) {
                        mIView.showEmptyView();
                    }
                }
                // Checked whatever the page size, so a final page with items can also end paging.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                if (mLastPhotoId == -1) {
                    mIView.showNetworkError();
                } else {
                    mIView.showLoadMoreError();
                }
            }
        } catch (Exception e) {
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
            }
            LogUtil.e(TAG, "parsing json error");
        }
    }

    public static RecordPersonPresenter newInstance() {
        return new RecordPersonPresenter();
    }

    @Override
    public void goToRecordStatActivity() {
        // Navigation is skipped once the view is gone.
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(RecordStatActivity.class);
    }

    @Override
    public void goToUnUploadRecordListActivity() {
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(UnUploadRecordListActivity.class);
    }

    @Override
    public void getUserInfo() {
        // Asks for the info of friendId, not of the current user, and keeps the handle so
        // onDestroy can cancel it.
        getCurrentUserCallBackDisposable = mIModel.getUserInfo(user.getToken(),
                friendId, getCurrentUserCallBack);
    }

    /**
     * Both outcomes go to getUserInfoCallBack, and an error passes null.
     */
    private SimpleCallBack<CacheResult<String>> getCurrentUserCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            getUserInfoCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> t_data) {
            getUserInfoCallBack(t_data.data);
        }
    };

    /**
     * Sets the title to the friend's nickname, or to the default title when the nickname is empty,
     * the status is not ok or parsing fails. A null json throws inside the try, so request errors
     * also end at the default title. The local user built from userInfo shadows the field and is
     * used only for its nickname.
     */
    private void getUserInfoCallBack(String json) {
        if (mIView == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String status = null;
            if (json.contains("status")) {
                status = obj.getString("status");
            }
            if ("ok".equals(status)) {
                JSONObject userInfo = obj.getJSONObject("userInfo");
                User user = new User(userInfo);
                if (!StringUtil.isEmpty(user.getNickname())) {
                    mIView.setRecordPersonTitle(user.getNickname());
                } else {
                    mIView.setRecordPersonTitle(mIView.getResString(R.string.person_record_title));
                }
            } else {
                mIView.setRecordPersonTitle(mIView.getResString(R.string.person_record_title));
            }
        } catch (Exception e) {
            mIView.setRecordPersonTitle(mIView.getResString(R.string.person_record_title));
        }
    }

    /*  获取指定人记录列表
     * @param t_last_photo_id 最后一条ID
     * @param t_is_refresh 是否刷新,true刷新,false加载更多
     */
    @Override
    public void getStreamByAccount(long t_last_photo_id, boolean t_is_refresh) {
        // Calls made while a page request is running are dropped, not queued.
        if (isLoading) {
            return;
        }
        // Saved so callBack can tell a refresh (-1) from a load-more, which passes the id of the
        // last item.
        mLastPhotoId = t_last_photo_id;
        isLoading = true;
        mIModel.getStreamsOfAccount(t_last_photo_id, t_is_refresh,
                friendId, user, startTime, endTime).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                callBack(null);
            }

            @Override
            public void onNext(String s) {
                callBack(s);
            }
        });
    }

    @Override
    public void onAlbumOneClick(Stream item, int t_int) {
        // The first image opens the record detail when the stream carries a record with a non-zero
        // id; otherwise it acts like any other image.
        if(item.getRecord() == null || item.getRecord().getRecordId() == 0){
            checkAlbumClick(item, 0);
        }else{
            goToRecordDetailActivity(item);
        }
    }

    @Override
    public void onAlbumTwoClick(Stream item, int t_int) {
        checkAlbumClick(item, 1);
    }

    @Override
    public void onAlbumThreeClick(Stream item, int t_int) {
        checkAlbumClick(item, 2);
    }

    @Override
    public void onAlbumFourClick(Stream item, int t_int) {
        checkAlbumClick(item, 3);
    }

    @Override
    public void onAlbumFiveClick(Stream item, int t_int) {
        checkAlbumClick(item, 4);
    }

    @Override
    public void onAlbumSixClick(Stream item, int t_int) {
        checkAlbumClick(item, 5);
    }

    @Override
    public void onAlbumSevenClick(Stream item, int t_int) {
        checkAlbumClick(item, 6);
    }

    @Override
    public void onAlbumEightClick(Stream item, int t_int) {
        checkAlbumClick(item, 7);
    }

    @Override
    public void onAlbumNineClick(Stream item, int t_int) {
        checkAlbumClick(item, 8);
    }

    @Override
    public void onRecordPortraitClick(Stream stream) {
        // Opens the sender's profile with their id, age as a string, nickname, portrait and
        // gender. Nothing happens when the stream has no sender.
        if(stream != null && mIView != null){
            User sender = stream.getSender();
            if(sender == null){
                return;
            }
            Intent record = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("friendId", sender.getAccountid());
            bundle.putString("age", sender.getAge() + "");
            bundle.putString("nickname", sender.getNickname());
            bundle.putString("portrait", sender.getPortrait());
            bundle.putString("gender", sender.getGender());
            bundle.putString("from", null);
            record.putExtras(bundle);
            mIView.startNewActivity(PersonInfoActivity.class, record);
        }
    }

    @Override
    public void onRecordAddAlbumClick(RecordPersonActivity activity) {
        // Thumbnails are a quarter of the screen width, matching the 4-column grid below.
        int size = ScreenUtil.getScreenWidth(activity) / 4;
        // Lets the user pick 1 to 8 compressed images or take a photo into the share directory.
        // The result comes back through onActionResult with CHOOSE_REQUEST.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .maxSelectNum(8)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE) //PictureConfig.MULTIPLE\SINGLE
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)
                .glideOverride(size, size)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Only index 0 can be a track map: when the stream has a journal id above 0, a click on the
     * first image is ignored. Every other index opens the photo viewer.
     */
    private void checkAlbumClick(Stream item, int t_int) {
        boolean isTrackMap = false;
        if (t_int == 0) {
            isTrackMap = item.getJournalId() > 0;
        }
        if (!isTrackMap) {
            goToNextActivity(item, t_int);
        }
    }

    /**
     * Builds parallel URL and id lists that leave out track-map albums, and every track-map album
     * lowers the start index by one. Example: albums [map, photo, photo] with index 1 give two
     * URLs and an initItem of 0.
     */
    private void goToNextActivity(Stream t_item, int t_int) {
        if (t_item == null || mIView == null) {
            return;
        }
        List<Album> alumbs = t_item.getAlbumsAll();
        ArrayList<String> arr = new ArrayList<>();
        ArrayList<String> id_arr = new ArrayList<>();
        int new_position = t_int;
        for (int index = 0; index < alumbs.size(); index++) {
            if (!"Y".equals(alumbs.get(index).getIsTrackMap())) {
                arr.add(alumbs.get(index).getPhotoUrl());
                id_arr.add(String.valueOf(alumbs.get(index).getPhotoId()));
            } else {// 地图不算在里面
                new_position = new_position - 1;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", arr);
        intent.putStringArrayListExtra("albumsIds", id_arr);
        intent.putExtra("initItem", new_position);
        intent.putExtra("isSelf", getIsSelf(t_item));
        intent.putExtra("type", 3);
        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    /***
     * 用于判断是不是和员自己
     */
    private boolean getIsSelf(Stream item) {
        // Compares the current account with the stream's sender, so the stream must have a sender.
        return user.getAccountid() == item.getSender().getAccountid();
    }

    @Override
    public void goToRecordDetailActivity(Stream t_item) {
        if (t_item == null || mIView == null) {
            return;
        }
        // A record with id 0 stops navigation, while a null record passes this check.
        if(t_item.getRecord() != null && t_item.getRecord().getRecordId() == 0){
            return;
        }
        // Passes stream, sender and route details to the detail screen, plus the preview URL of
        // the first album when there is one.
        Bundle bundle = new Bundle();
        bundle.putLong("streamId", t_item.getStreamId());
        bundle.putLong("friendId", t_item.getSender().getAccountid());
        bundle.putString("nickname", t_item.getSender().getNickname());
        bundle.putString("portrait", t_item.getSender().getPortrait());
        bundle.putString("gender", t_item.getSender().getGender());
        bundle.putInt("routeId", t_item.getRoute().getRouteId());
        bundle.putString("routeName", t_item.getRoute().getRouteName());
        bundle.putString("time", t_item.getTime());
        bundle.putBoolean("sub", false);
        bundle.putInt("type", 7);
        List<Album> albums = t_item.getAlbums();
        if(albums != null && albums.size() > 0){
            bundle.putString("imagePreUrl", albums.get(0).getPhotoPreUrl());
        }
        mIView.startNewActivity(RecordDetailActivity.class, bundle);
    }

    @Override
    public void kudosRecord(Stream t_item) {
        if (t_item == null || mIView == null) {
            return;
        }
        // Network state is checked before any request, so an offline tap only shows a toast.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        // The request toggles the current state: a stream kudosed "Y" asks for removal, and any
        // other value asks for a kudos.
        boolean is_kudos = "Y".equals(t_item.getKudosed());
        mIModel.onStreamKudos(t_item.getStreamId(), !is_kudos, user.getToken()).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                onStreamKudosResult(null);
            }

            @Override
            public void onNext(String s) {
                super.onNext(s);
                onStreamKudosResult(s);
            }
        });
    }

    /**
     * The func name in the reply, not the request that was sent, decides whether the view shows
     * kudos added or removed. The same name picks the failure toast when status is not ok.
     */
    private void onStreamKudosResult(String result) {
        if (mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(result)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        LogUtil.e(TAG, result);
        try {
            JSONObject obj = new JSONObject(result);
            String status = null;
            String func = null;
            if (result.contains("status")) {
                status = obj.getString("status");
            }
            if (result.contains("func")) {
                func = obj.getString("func");
            }

            if ("ok".equals(status)) {
                if ("addStreamKudos".equals(func)) {
                    mIView.updateStreamKudos(true);
                } else if ("removeStreamKudos".equals(func)) {
                    mIView.updateStreamKudos(false);
                }
            } else {
                if ("addStreamKudos".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.home_moments_kudos_fail));
                } else if ("removeStreamKudos".equals(func)) {
                    mIView.showToast(mIView.getResString(R.string.home_moments_kudos_cancel_failxx));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mIView.showToast(mIView.getResString(R.string.app_network_error));
        }
    }

    @Override
    public void onActionResult(int t_action, int t_result, Intent intent, Stream t_item) {
        if (null == mIView) return;
        switch (t_action) {
            // For action 4, only RESULT_OK removes the stream from the list.
            case 4:
                if (t_result == Activity.RESULT_OK) {
                    mIView.deleteOneStream();
                }
                break;
            case 1:
                // For action 1, result code 1 unsubscribes the stream and 2 deletes it; other
                // codes do nothing.
                if (t_result == 1) {
                    mIView.unSubOneStream();
                } else if (t_result == 2) {
                    mIView.deleteOneStream();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // The picked images and the stream id are forwarded to MomentCircleActivity, so
                // t_item must be non-null for this request.
                if (t_result == Activity.RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectList", (ArrayList) selectList);
                    bundle.putLong("streamId", t_item.getStreamId());
                    bundle.putBoolean("isStreamList", true);
                    bundle.putInt("type", 3);
                    mIView.startNewActivity(MomentCircleActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Only the user-info request is held by this presenter, so it is the only one cancelled
        // here.
        if (getCurrentUserCallBackDisposable != null) {
            EasyHttp.cancelSubscription(getCurrentUserCallBackDisposable);
            getCurrentUserCallBackDisposable = null;
        }
    }
}
