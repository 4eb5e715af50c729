/*
 * Loads the user's own stream feed and handles taps on its items. Each load call records
 * `mLastPhotoId` and sets `isLoading`, then asks the model for streams. `callBack` parses the JSON
 * reply into `Stream` objects. It tells the view to replace, append or empty the list, or to show
 * an error. Click handlers pack a tapped stream into a `Bundle` or `Intent` and ask the view to
 * open the matching screen. `onActionResult` then handles what those screens, and the picture
 * selector opened by `onRecordAddAlbumClick`, send back.
 */
package cn.cydavex.blackbirdinternational.presenter.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.home.HomeMineContract;
import cn.cydavex.blackbirdinternational.model.home.HomeMineModel;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeMineFragment;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 我的
 */
public class HomeMinePresenter extends HomeMineContract.AbstractHomeMinePresenter {
    private static final String TAG = "HomeMinePresenter";
    /**
     * Set true before each load request and reset at the start of `callBack`. A new load is
     * refused until the current reply arrives.
     */
    private boolean isLoading = false;
    private long mLastPhotoId;  // 为 -1 时为刷新

    /**
     * Current user, read lazily from LitePal in `getIsMy`. It is only read when there is no model
     * to ask, and is then kept for later calls.
     */
    private User user;
    /**
     * Set from outside through `setNeedUpdateMoment` and consumed by the next `onResume`.
     */
    private boolean isNeedUpdateMoment = false;

    /**
     * Builds a new presenter on every call rather than returning a shared one.
     */
    public static HomeMinePresenter getInstance() {
        return new HomeMinePresenter();
    }

    @Override
    public HomeMineContract.IHomeMineModel getModel() {
        return HomeMineModel.getInstance();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if (isNeedUpdateMoment) {
            // Cleared before the view is told to update, so later resumes do nothing until the
            // flag is set again.
            isNeedUpdateMoment = false;
            mIView.updateStream();
        }
    }

    @Override
    public void setNeedUpdateMoment(boolean isNeedUpdateMoment) {
        this.isNeedUpdateMoment = isNeedUpdateMoment;
    }

    /**
     * Shared reply handler for both load methods. `onError` passes `null`, so a failed request and
     * an empty body take the same path. A failure during a refresh (`mLastPhotoId == -1`) shows
     * the network error and stops the refresh indicator. A failure while loading more shows the
     * load-more error instead.
     */
    private void callBack(String response) {
        if (mIView == null) {
            return;
        }
        // Reset before any parsing, so a later load can start even if this reply turns out to be
        // malformed.
        isLoading = false;

        if (StringUtil.isEmpty(response)) {
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
                mIView.postStopRefreshEvent();
            } else {
                mIView.showLoadMoreError();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            String status = null;
            String more = null;
            // JSONObject.getString throws when the key is absent. The substring test (for more, a
            // key test) avoids that, and a missing key leaves the value null. A null status falls
            // into the error branch.
            if (response.contains("status")) {
                status = object.getString("status");
            }
            if (object.has("more")) {
                more = object.getString("more");
            }

            if ("ok".equals(status)) {
                // `getJSONArray` throws if `streams` is absent. That case is caught below and
                // reported like any other failure.
                JSONArray streams = object.getJSONArray("streams");
                List<Stream> streamList = new ArrayList<>();
                for (int i = 0; i < streams.length(); i++) {
                    Stream stream = StreamCreator.parseFramJSON(streams.getJSONObject(i));
                    streamList.add(stream);
                }
                if (streamList.size() > 0) {
                    // On refresh the old items are cleared before the new page is added, so the
                    // page replaces the list. When loading more, items are only appended.
                    if(mLastPhotoId== -1){
                        mIView.clearData();
                        mIView.postStopRefreshEvent();
                    }
                    mIView.updateContentList(streamList);
                } else {
                    // An empty page during load-more changes nothing here; only the `more` flag
                    // below can still end paging.
                    if(mLastPhotoId== -1){
                        mIView.showEmptyView();
                        mIView.postStopRefreshEvent();
                    }
                }
                // Checked whatever the page size, so both a full and an empty last page can show
                // the no-more state.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                if (mLastPhotoId == -1) {
                    mIView.showNetworkError();
                    mIView.postStopRefreshEvent();
                } else {
                    mIView.showLoadMoreError();
                }
            }
        } catch (Exception e) {
            // Covers malformed JSON, missing keys and any exception thrown while building a
            // `Stream`.
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
                mIView.postStopRefreshEvent();
            } else {
                mIView.showLoadMoreError();
            }

            LogUtil.e(TAG, "parsing json error");
        }

    }


    @Override
    public void getStreamByAccount(long lastPhotoId, boolean isOld) {
        // Unlike `updateStreamsByFriend`, a call made while loading returns without touching the
        // view.
        if (mIView == null || mIModel == null || isLoading) return;
        this.mLastPhotoId = lastPhotoId;
        isLoading = true;
        mIModel.getStreamsOfAccount(lastPhotoId, isOld)
                .subscribe(new BaseSubscriber<String>() {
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
    public void updateStreamsByFriend(long lastPhotoId, boolean isOld) {
        if (mIView == null || mIModel == null) return;
        if (isLoading) {
            // The refresh request is dropped here, so the pull-to-refresh indicator must be
            // stopped or it would keep spinning.
            mIView.postStopRefreshEvent();
            return;
        }
        this.mLastPhotoId = lastPhotoId;
        isLoading = true;
        // Uses the same model call and reply handling as `getStreamByAccount`.
        mIModel.getStreamsOfAccount(lastPhotoId, isOld)
                .subscribe(new BaseSubscriber<String>() {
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
    public void onAlbumOneClick(Stream stream, int position) {
        // A stream whose record has ID 0 opens the photo viewer at slot 0. Any other stream,
        // including one with no record, goes to record detail instead.
        if (stream.getRecord() != null && stream.getRecord().getRecordId() == 0) {
            checkAlbumClick(stream, 0);
        } else {
            goToRecordDetailActivity(stream);
        }
    }

    @Override
    public void onAlbumTwoClick(Stream stream, int position) {
        // The nine album handlers map to slot indexes 0 to 8. The list position argument is not
        // used.
        checkAlbumClick(stream, 1);
    }

    @Override
    public void onAlbumThreeClick(Stream stream, int position) {
        checkAlbumClick(stream, 2);
    }

    @Override
    public void onAlbumFourClick(Stream stream, int position) {
        checkAlbumClick(stream, 3);
    }

    @Override
    public void onAlbumFiveClick(Stream stream, int position) {
        checkAlbumClick(stream, 4);
    }

    @Override
    public void onAlbumSixClick(Stream stream, int position) {
        checkAlbumClick(stream, 5);
    }

    @Override
    public void onAlbumSevenClick(Stream stream, int position) {
        checkAlbumClick(stream, 6);
    }

    @Override
    public void onAlbumEightClick(Stream stream, int position) {
        checkAlbumClick(stream, 7);
    }

    @Override
    public void onAlbumNineClick(Stream stream, int position) {
        checkAlbumClick(stream, 8);
    }

    @Override
    public void onRecordPortraitClick(Stream stream) {
        if (stream == null || mIView == null) return;
        User user = stream.getSender();
        if (user == null) return;

        Bundle bundle = new Bundle();
        // Age is turned into a string by concatenation, and `from` is sent as `null`.
        bundle.putLong("friendId", user.getAccountid());
        bundle.putString("age", user.getAge() + "");
        bundle.putString("nickname", user.getNickname());
        bundle.putString("portrait", user.getPortrait());
        bundle.putString("gender", user.getGender());
        bundle.putString("from", null);
        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    @Override
    public void onRecordAddAlbumClick(HomeMineFragment fragment) {
        if (fragment == null || fragment.getContext() == null) return;
        // Grid thumbnails are sized to a quarter of the screen width, matching the four-column
        // span. For example, 1080 px wide gives 270 px.
        int width = QMUIDisplayHelper.getScreenWidth(fragment.getContext());
        int maxWidth = width / 4;
        // Opens the gallery from the fragment, so the result returns to it with `CHOOSE_REQUEST`
        // and is handled in `onActionResult`. It allows 1 to 8 images, offers the camera with
        // shots saved to the share directory, and compresses without cropping.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .maxSelectNum(8)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)
                .glideOverride(maxWidth, maxWidth)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void checkAlbumClick(Stream stream, int initItem) {
        boolean isTrack = false;
        // Slot 0 of a stream with a journal ID above 0 does nothing. Every other slot opens the
        // photo viewer.
        if (initItem == 0 && stream.getJournalId() > 0) {
            isTrack = true;
        }
        if (!isTrack) {
            goToNextActivity(stream, initItem);
        }
    }

    private void goToNextActivity(Stream stream, int initItem) {
        if (stream == null || mIView == null) return;
        List<Album> albums = stream.getAlbumsAll();
        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<String> imageIds = new ArrayList<>();
        // Track-map albums are left out of both lists. For example, albums [track, B, C] with slot
        // 2 tapped give the lists [B, C] and an `initItem` of 1, which still points at C.
        for (int i = 0; i < albums.size(); i++) {
            if (!"Y".equals(albums.get(i).getIsTrackMap())) {
                imageUrls.add(albums.get(i).getPhotoUrl());
                imageIds.add(String.valueOf(albums.get(i).getPhotoId()));
            } else {
                // track map images are not shown, so the start index shifts back
                initItem--;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        // The ID list is sent under `albumsIds` with the IDs as strings, parallel to `imageUrls`
        // by index.
        intent.putStringArrayListExtra("albumsIds", imageIds);
        intent.putExtra("initItem", initItem);
        intent.putExtra("isSelf", getIsMy(stream));
        intent.putExtra("type", 1);
        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    private boolean getIsMy(Stream stream) {
        // The model's answer is preferred. The LitePal fallback compares the stored user's account
        // ID with the sender's account ID.
        if (mIModel != null) {
            return mIModel.getIsSelf(stream);
        }
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user.getAccountid() == stream.getSender().getAccountid();
    }

    @Override
    public void goToRecordDetailActivity(Stream stream) {
        if (stream == null || mIView == null) return;
        // Matches `onAlbumOneClick`: a record with ID 0 has no detail screen, so nothing opens.
        if (stream.getRecord() != null && stream.getRecord().getRecordId() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("streamId", stream.getStreamId());
        bundle.putLong("friendId", stream.getSender().getAccountid());
        bundle.putString("nickname", stream.getSender().getNickname());
        bundle.putString("portrait", stream.getSender().getPortrait());
        bundle.putString("gender", stream.getSender().getGender());
        bundle.putInt("routeId", stream.getRoute().getRouteId());
        bundle.putString("routeName", stream.getRoute().getRouteName());
        bundle.putString("time", stream.getTime());
        // `sub` false and `type` 6 are passed as fixed values for the detail screen.
        bundle.putBoolean("sub", false);
        bundle.putInt("type", 6);

        // Uses `getAlbums`, not `getAlbumsAll` as the photo viewer does. Only the first album's
        // preview URL is sent, and only when the list is non-empty.
        List<Album> albums = stream.getAlbums();

        if (albums != null && albums.size() > 0) {
            bundle.putString("imagePreUrl", albums.get(0).getPhotoPreUrl());
        }

        mIView.startNewActivity(RecordDetailActivity.class, bundle);
    }


    /**
     * 点赞
     */
    @Override
    public void kudosRecord(Stream stream) {
        if (stream == null || mIView == null) return;
        // Connectivity is checked before sending, so an offline tap only shows a toast and sends
        // no request.
        boolean isNetConnect = NetUtil.isConnectInternet(AppApplication.getContext());
        if (!isNetConnect) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        // A current value of `"Y"` means the tap removes the kudos. Anything else, including
        // `null`, adds one.
        boolean isAdd = !"Y".equals(stream.getKudosed());

        mIModel.onStreamKudos(stream.getStreamId(), isAdd)
                .subscribe(new BaseSubscriber<String>() {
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
     * The outcome is chosen by the `func` field in the reply, not by which action was sent. An
     * `ok` status with an unknown `func` updates nothing.
     */
    private void onStreamKudosResult(String response) {
        if (mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(response)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        LogUtil.e(TAG, response);
        try {
            JSONObject object = new JSONObject(response);
            String status = null;
            String func = null;
            // Uses the same substring test as `callBack`. If the text appears but the key does
            // not, `getString` throws and the catch shows a network error toast.
            if (response.contains("status")) {
                status = object.getString("status");
            }
            if (response.contains("func")) {
                func = object.getString("func");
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
    public void onActionResult(int requestCode, int resultCode, Intent data, Stream stream) {
        if (mIView == null) return;
        // Request 1 uses custom result codes: 2 deletes the stream from the list and 1
        // unsubscribes it. Request 4 deletes on `RESULT_OK`.
        switch (requestCode) {
            case 1:
                if (resultCode == 2) {
                    mIView.deleteOneStream();
                } else if (resultCode == 1) {
                    mIView.unSubOneStream();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    mIView.deleteOneStream();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The selected images, the stream's ID and list flags are handed to
                    // `MomentCircleActivity` with `type` 1.
                    List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) select);
                    bundle.putLong("streamId", stream.getStreamId());
                    bundle.putBoolean("isStreamList", true);
                    bundle.putInt("type", 1);
                    mIView.startNewActivity(MomentCircleActivity.class, bundle);
                }
                break;
        }
    }
}
