/*
 * Drives the home moments screen. It loads paged streams for the recommended and friend feeds
 * through the model, parses the JSON replies in one shared handler, and pushes list, empty, error
 * and end-of-data states to the view. Paging state lives in mLastPhotoId and isLoading: a page
 * request is dropped while another is in flight, and a last stream id of -1 marks a first-page
 * load. A feed call with operate set chains a moment-update query after its reply is parsed, and
 * that query can in turn start a friend-feed reload. Taps on stream items become Bundles or
 * Intents that open photo, record, profile, web or picker screens. A location path checks
 * permissions and GPS, sends only the first fix to the server to reset the user's city, and on
 * success posts events and reloads the recommended feed.
 */
package cn.cydavex.blackbirdinternational.presenter.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.base.request.BasePostEasyHttp;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.home.HomeMomentsContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentTabSign;
import cn.cydavex.blackbirdinternational.event.user.UserEvent;
import cn.cydavex.blackbirdinternational.model.home.HomeMomentsModel;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentListActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.service.OnGoogleLocationListener;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PermissionUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.util.ToastUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class HomeMomentsPresenter extends HomeMomentsContract.AbstractHomeMomentsPresenter implements OnGoogleLocationListener {

    private static final String TAG = "HomeMomentsPresenter";
    /**
     * Last stream id passed to the current feed request. A value of -1 means a first-page load or
     * refresh, so callBack uses it to choose between replacing the list and adding to it, and
     * between the full-screen error and the load-more error.
     */
    private long mLastPhotoId;

    /**
     * Set by a feed request made with operate true and cleared in callBack's finally block. One
     * moment-update query then follows that reply once it reaches parsing.
     */
    private boolean isFirst = false;
    /**
     * Makes the first onResume skip the moment-update query; every later resume sends one.
     */
    private boolean isFirstResume = true;
    private boolean isNeedUpdateMoment = false;// 是否更新minecurrent数据
    /**
     * When true, the next non-empty first page clears it and posts a HomeMomentTabSign event.
     */
    private boolean hasMomentUpdate = false;
    /**
     * Guard shared by all three feed-request methods so that one page request runs at a time; only
     * callBack clears it.
     */
    private boolean isLoading = false;
    private boolean isRequest = true; // 首次请求城市
    /**
     * Together with isRequest, this lets getGoogleLocation send only the first fix for a city
     * lookup. The first call clears both flags, and nothing in this class sets them true again.
     */
    private boolean isFirstLoc = true; // 首次定位

    /**
     * Logged-in user, loaded from the LitePal database the first time it is needed and reused
     * after that.
     */
    private User user;

    /**
     * Builds a new presenter on each call, so flags and paging state are not shared between
     * callers.
     */
    public static HomeMomentsPresenter getInstance() {
        return new HomeMomentsPresenter();
    }

    @Override
    public HomeMomentsContract.IHomeMomentsModel getModel() {
        // Every presenter gets its model from HomeMomentsModel.getInstance().
        return HomeMomentsModel.getInstance();
    }

    /**
     * Shared result handler for both stream feeds. A null or
     * empty result is handled as a failure. It clears isLoading before anything else so that the
     * next page can be requested.
     */
    private void callBack(String result) {
        // The view can be detached by the time a reply arrives, so nothing is shown in that case.
        if (mIView == null) {
            return;
        }
        LogUtil.e(TAG, "callBack:" + result);
        isLoading = false;
        if (StringUtil.isEmpty(result)) {
            // A first-page load gets the full-screen error and stops the pull-to-refresh; later
            // pages only show the load-more error.
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
                mIView.postStopRefreshEvent();
            } else {
                mIView.showLoadMoreError();
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = null;
            String more = null;
            // status is read only if its name appears anywhere in the raw text, and more only if
            // the key is present.
            // JSONObject.getString throws when a key is absent, and that throw would land in the
            // catch as a network error.
            if (result.contains("status")) {
                status = jsonObject.getString("status");
            }
            if (jsonObject.has("more")) {
                more = jsonObject.getString("more");
            }

            if ("ok".equals(status)) {
                // Each element of streams is turned into a Stream by StreamCreator, in the order
                // the server sent them.
                JSONArray array = jsonObject.getJSONArray("streams");
                List<Stream> list = new ArrayList<>();
                Stream stream;
                for (int i = 0; i < array.length(); i++) {
                    stream = StreamCreator.parseFramJSON(array.getJSONObject(i));
                    // server times are UTC+8; TimeUtil.parseTime2 shifts them to the local zone when shown
                    list.add(stream);
                }
                if (list.size() > 0) {
                    // On a first page the old items are cleared before the new list is handed
                    // over, so a refresh replaces the list; later pages skip the clear.
                    if (mLastPhotoId == -1) {
                        mIView.clearData();
                        mIView.postStopRefreshEvent();
                        // A pending update mark is reset here, and a HomeMomentTabSign with index
                        // 1 and type 1 is posted. This happens only on a first page that brings
                        // data.
                        if (hasMomentUpdate) {
                            setHasMomentUpdate(false);
                            HomeMomentTabSign refresh = new HomeMomentTabSign();
                            refresh.setIndex(1);
                            refresh.setType(1);
                            EventBus.getDefault().post(refresh);
                        }
                    }
                    mIView.updateContentList(list);
                } else {
                    // An empty later page changes nothing on screen; only an empty first page
                    // shows the empty view.
                    if (mLastPhotoId == -1) {
                        mIView.showEmptyView();
                        mIView.postStopRefreshEvent();
                    }
                }

                // A more value of NO ends paging; a missing more key leaves it null and paging
                // stays open. Example: {status: ok, streams: [], more: NO} on a first page shows
                // the empty view and then the no-more-data state.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                // A status other than ok, or no status at all, is handled the same way as a
                // network failure.
                if (mLastPhotoId == -1) {
                    mIView.showNetworkError();
                    mIView.postStopRefreshEvent();
                } else {
                    mIView.showLoadMoreError();
                }
            }
        } catch (Exception e) {
            if (mLastPhotoId == -1) {
                mIView.showNetworkError();
                mIView.postStopRefreshEvent();
            } else {
                mIView.showLoadMoreError();
            }
            LogUtil.e(TAG, "parsing json error");
        } finally {
            // Runs after both success and failure, so the update query always follows a parsed
            // reply to a feed request made with operate true.
            if (isFirst) {
                isFirst = false;
                getMomentUpdateInfo(true);
            }
        }
    }

    /**
     * Asks the server for the newest friend-stream marker. momentUpdateFirst is passed through to
     * the handler; it is true when called from callBack and false when called from onResume.
     */
    private void getMomentUpdateInfo(final boolean momentUpdateFirst) {
        mIModel.getMomentUpdateInfo()
                .subscribe(new BaseSubscriber<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        // Errors are forwarded as a null result, so the handler's empty branch
                        // decides what follows.
                        onMomentUpdateCallBack(null, momentUpdateFirst);
                    }

                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        onMomentUpdateCallBack(s, momentUpdateFirst);
                    }
                });
    }

    private void onMomentUpdateCallBack(String result, boolean momentUpdateFirst) {
        if (mIView == null) {
            return;
        }
        // With no reply, a query chained from a feed load falls back to loading the friend feed
        // from its first page. A resume-time query just stops. isLoading is already cleared by
        // callBack at this point, so the reload is not blocked.
        if (StringUtil.isEmpty(result)) {
            if (momentUpdateFirst) {
                getStreamsByFriend(-1, false);
            }
            return;
        }
        LogUtil.e(TAG, result);
        try {
            JSONObject response = new JSONObject(result);
            // getString throws when status is missing. That lands in the catch and is only logged.
            String status = response.getString("status");
            String lastFriendStream = null;
            if ("ok".equals(status)) {
                // Only lastUpdateInfo.lastFriendStream is read, and it is handed to the view
                // together with momentUpdateFirst.
                JSONObject lastUpdateInfo = response.getJSONObject("lastUpdateInfo");
                lastFriendStream = lastUpdateInfo.getString("lastFriendStream");
                mIView.updateMomentMark(lastFriendStream, momentUpdateFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of the recommended feed after lastStreamId, or the first page when it is -1.
     * A call made while another page request is in flight is dropped without telling the view.
     */
    @Override
    public void getStreamsByRecommend(final long lastStreamId, final boolean operate) {
        if (mIModel == null || mIView == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        // operate true arms the one-time moment-update query that runs from callBack.
        if (operate) {
            isFirst = true;
        }
        // A plain first-page load stores the current time with ShareUtil under type code 3; loads
        // with operate set do not.
        if (lastStreamId == -1 && !operate) {
            ShareUtil.saveLastTime(AppApplication.getContext(), System.currentTimeMillis(), 3);
        }
        // mLastPhotoId must be set before the request goes out, because callBack reads it to tell
        // a first page from a later one.
        mLastPhotoId = lastStreamId;
        isLoading = true;
        mIModel.getStreamsByRecommend(lastStreamId, operate)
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

    /**
     * Same flow as getStreamsByRecommend but for the friend feed, with type code 2 for the saved
     * time. Both share isLoading and mLastPhotoId, so a recommended page in flight also blocks a
     * friend page.
     */
    @Override
    public void getStreamsByFriend(final long lastStreamId, final boolean operate) {
        if (mIModel == null || mIView == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (operate) {
            isFirst = true;
        }
        if (lastStreamId == -1 && !operate) {
            ShareUtil.saveLastTime(AppApplication.getContext(), System.currentTimeMillis(), 2);
        }
        mLastPhotoId = lastStreamId;
        isLoading = true;
        mIModel.getStreamsByFriend(lastStreamId, operate)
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

    /**
     * Friend-feed load used for refreshes. Unlike getStreamsByFriend, it never arms the
     * moment-update query. When a request is already in flight, it stops the refresh indicator
     * instead of returning silently.
     */
    @Override
    public void updateStreamsByFriend(long streamId, final boolean operate) {
        if (mIModel == null || mIView == null) {
            return;
        }
        if (!isLoading) {
            mLastPhotoId = streamId;
            isLoading = true;
            if (streamId == -1 && !operate) {
                ShareUtil.saveLastTime(AppApplication.getContext(), System.currentTimeMillis(), 2);
            }
            mIModel.getStreamsByFriend(streamId, operate)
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
        } else {
            mIView.postStopRefreshEvent();
        }
    }

    @Override
    public void onAlbumOneClick(Stream requestItem, int index) {
        // A stream whose record is missing or has id 0 opens the photo viewer at the first album.
        // One with a real record opens the record detail screen instead.
        if (requestItem.getRecord() == null || requestItem.getRecord().getRecordId() == 0) {
            checkAlbumClick(requestItem, 0);
        } else {
            goToRecordDetailActivity(requestItem);
        }
    }

    @Override
    public void onAlbumTwoClick(Stream requestItem, int index) {
        // Album taps two to nine pass their zero-based slot, 1 to 8. The slot comes from which
        // callback fired, not from the index argument.
        checkAlbumClick(requestItem, 1);
    }

    @Override
    public void onAlbumThreeClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 2);
    }

    @Override
    public void onAlbumFourClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 3);
    }

    @Override
    public void onAlbumFiveClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 4);
    }

    @Override
    public void onAlbumSixClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 5);
    }

    @Override
    public void onAlbumSevenClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 6);
    }

    @Override
    public void onAlbumEightClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 7);
    }

    @Override
    public void onAlbumNineClick(Stream requestItem, int index) {
        checkAlbumClick(requestItem, 8);
    }

    @Override
    public void onRecordPortraitClick(Stream stream) {
        if (stream == null) {
            return;
        }

        if (mIView == null) {
            return;
        }

        // Without a sender there is nothing to open. Otherwise the profile screen gets the
        // sender's id, age as text, nickname, portrait and gender, with from set to null.
        User sender = stream.getSender();
        if (sender == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putLong("friendId", sender.getAccountid());
        params.putString("age", sender.getAge() + "");
        params.putString("nickname", sender.getNickname());
        params.putString("portrait", sender.getPortrait());
        params.putString("gender", sender.getGender());
        params.putString("from", null);
        mIView.startNewActivity(PersonInfoActivity.class, params);
    }

    @Override
    public void onRecordAddAlbumClick(Fragment fragment) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        // Thumbnails are sized to a quarter of the screen width to match the four-column grid. At
        // 1080 px wide, each cell loads images at 270 x 270.
        int screenWidth = QMUIDisplayHelper.getScreenWidth(fragment.getContext());
        int itemWidth = screenWidth / 4;
        // Allows one to eight images. Request code 188 is the one onActionResult matches to pass
        // the picked images on to MomentCircleActivity.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .maxSelectNum(8)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(false)
                .compress(true)
                .synOrAsy(false)
                .glideOverride(itemWidth, itemWidth)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(188);
    }

    private void checkAlbumClick(Stream requestItem, int index) {
        boolean isTrackMap = false;
        // At index 0, a stream with a journal id above 0 is taken as a track map and the tap does
        // nothing. Every other tap opens the photo viewer at that index.
        if (index == 0) {
            if (requestItem.getJournalId() > 0) {
                isTrackMap = true;
            }
        }
        if (!isTrackMap) {
            goToNextActivity(requestItem, index);
        }
    }

    private void goToNextActivity(Stream requestItem, int position) {
        if (requestItem == null) {
            return;
        }
        if (mIView == null) {
            return;
        }
        // Track-map albums are left out of the viewer, and each one lowers the start index by one.
        // Example: albums [track map, A, B] with position 2 give photos [A, B] and initItem 1,
        // which points at B.
        List<Album> albums = requestItem.getAlbumsAll();
        int initItem = position;
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            if (!"Y".equals(albums.get(i).getIsTrackMap())) {
                photos.add(albums.get(i).getPhotoUrl());
                ids.add(String.valueOf(albums.get(i).getPhotoId()));
            } else {
                initItem -= 1;
            }
        }

        // The viewer gets parallel lists of URLs and photo ids (as strings), the start index,
        // whether the stream is the user's own, and type 0.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", photos);
        intent.putStringArrayListExtra("albumsIds", ids);
        intent.putExtra("initItem", initItem);
        intent.putExtra("isSelf", getIsMy(requestItem));
        intent.putExtra("type", 0);
        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    private boolean getIsMy(Stream requestItem) {
        // The model decides ownership when it is present. The fallback compares the stored user's
        // account id with the sender's.
        if (mIModel != null) {
            return mIModel.getIsSelf(requestItem);
        } else {
            if (user == null) {
                user = LitePal.findFirst(User.class);
            }
            long myAccountId = user.getAccountid();
            long accountid = requestItem.getSender().getAccountid();
            if (myAccountId == accountid) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void goToRecordDetailActivity(Stream requestItem) {
        if (mIView == null) {
            return;
        }
        // A record that exists with id 0 stops here; a stream with no record at all goes on. Route
        // and sender are read below without null checks, so callers must pass a stream that has
        // both.
        if (requestItem.getRecord() != null && requestItem.getRecord().getRecordId().longValue() == 0) {
            return;
        }
        Bundle params = new Bundle();
        params.putLong("streamId", requestItem.getStreamId());
        params.putLong("friendId", requestItem.getSender().getAccountid());
        params.putString("nickname", requestItem.getSender().getNickname());
        params.putString("portrait", requestItem.getSender().getPortrait());
        params.putString("gender", requestItem.getSender().getGender());
        params.putInt("routeId", requestItem.getRoute().getRouteId());
        params.putString("routeName", requestItem.getRoute().getRouteName());
        params.putString("time", requestItem.getTime());
        params.putBoolean("sub", false);
        params.putInt("type", 5);
        // The first album's preview URL is added only when the stream has albums.
        List<Album> albums = requestItem.getAlbums();
        if (albums != null && albums.size() > 0) {
            params.putString("imagePreUrl", albums.get(0).getPhotoPreUrl());
        }
        mIView.startNewActivity(RecordDetailActivity.class, params);
    }

    @Override
    public void kudosRecord(Stream item) {
        if (item == null) {
            return;
        }
        if (mIView == null) {
            return;
        }
        // Without a network connection, nothing is sent and a toast is shown instead.
        if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        String kudosStatus = item.getKudosed();
        boolean add = false;
        // Kudosed equal to Y sends a removal. Any other value, null included, sends an add.
        if ("Y".equals(kudosStatus)) {
            add = false;
        } else {
            add = true;
        }
        mIModel.onStreamKudos(item.getStreamId(), add)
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
            JSONObject jsonObject = new JSONObject(result);
            String status = null;
            String func = null;
            // func in the reply names the action that ran. The view is updated from the server's
            // answer, not from the add flag chosen in kudosRecord.
            if (result.contains("status")) {
                status = jsonObject.getString("status");
            }
            if (result.contains("func")) {
                func = jsonObject.getString("func");
            }
            if ("ok".equals(status)) {
                if ("addStreamKudos".equals(func)) {
                    mIView.updateStreamKudos(true);
                } else if ("removeStreamKudos".equals(func)) {
                    mIView.updateStreamKudos(false);
                }
            } else {
                // On failure the toast depends on func; with an unknown or missing func, no
                // message is shown.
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
    public void onBannerClick(Stream stream) {
        if (mIView == null) {
            return;
        }
        // Only two actions are handled: webview-inside opens WebActivity with the link's url, and
        // segment-list opens SegmentListActivity. Other actions do nothing. The link param is read
        // without a null check.
        LinkParam linkParam = stream.getLinkParam();
        if ("webview-inside".equals(linkParam.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", linkParam.getUrl());
            mIView.startNewActivity(WebActivity.class, bundle);
        } else if ("segment-list".equals(linkParam.getAction())) {
            mIView.startNewActivity(SegmentListActivity.class);
        }
    }

    @Override
    public void setNeedUpdateMoment(boolean needUpdateMoment) {
        // onResume reads this flag and clears it.
        isNeedUpdateMoment = needUpdateMoment;
    }

    @Override
    public void checkLocation(Context context) {
        // Both coarse and fine location must already be granted; this method never asks for them
        // and shows the no-data state when they are missing. With GPS off, it shows the GPS dialog
        // instead of locating.
        if (XXPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (isGPSEnable(context)) {
                startLocation(context);
            } else {
                // GPS定位不可用
                showGPSDialog();
            }
        } else {
            mIView.showNoData();
        }
    }

    @Override
    public void toGetCity(Fragment fragment) {
        // Unlike checkLocation, this path asks for the permissions when they are missing.
        requestLocation(fragment);
    }

    /**
     * Sends the coordinates to user_resetUserCity with the stored token. The response goes through
     * onResetCityCallBack, which handles the resetUserCity func. Caching is turned off so that every fix is
     * sent to the server.
     */
    private void getCityByLatlng(Location location) {
        // The token comes from the stored user, loaded once and kept in the user field. lat and
        // lng are the coordinate doubles turned into text by string concatenation.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        List<RequestParameter> lists = new ArrayList<>();
        lists.add(new RequestParameter("ton", user.getToken()));
        lists.add(new RequestParameter("lat", location.getLatitude() + ""));
        lists.add(new RequestParameter("lng", location.getLongitude() + ""));

        new BaseEasyHttp.Builder()
                .url("user_resetUserCity")
                .cachePolicy(false)
                .parameter(lists)
                .callback(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed request passes null, which the handler drops without telling
                        // the view.
                        onResetCityCallBack(null);
                    }

                    @Override
                    public void onSuccess(String s) {
                        onResetCityCallBack(s);
                    }
                })
                .build()
                .execute();
    }

    private void onResetCityCallBack(String result) {
        // An empty reply or a detached view leaves the screen unchanged.
        if (mIView == null || StringUtil.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives an empty string for a missing key, so a missing status or func fails
            // the check instead of throwing. cityId only has to be present; its value is not read.
            if ("ok".equals(jsonObject.optString("status"))
                    && "resetUserCity".equals(jsonObject.optString("func"))
                    && jsonObject.has("cityId")) {
                // A successful city reset sends a HomeEvent of type 4 and a UserEvent of type 1.
                // It then reloads the recommended feed from the first page. getStreamsByRecommend
                // returns at once if a feed request is still in flight.
                HomeEvent event1 = new HomeEvent();
                event1.setType(4);
                event1.setMessage("");
                EventBus.getDefault().post(event1);
                UserEvent e = new UserEvent();
                e.setType(1);
                EventBus.getDefault().post(e);
                getStreamsByRecommend(-1, false);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "parsing json error");
        }
    }

    private void setUserProfile(User user) {
        // Posts these profile fields with the user's token. No callback is set, so the reply is
        // never examined here.
        List<RequestParameter> lists = new ArrayList<>();
        lists.add(new RequestParameter("ton", user.getToken()));
        lists.add(new RequestParameter("portrait", user.getPortrait()));
        lists.add(new RequestParameter("gender", user.getGender()));
        lists.add(new RequestParameter("age", String.valueOf(user.getAge())));
        lists.add(new RequestParameter("weight", String.valueOf(user.getWeight())));
        lists.add(new RequestParameter("cityId", String.valueOf(user.getCityId())));

        new BasePostEasyHttp.Builder()
                .url("user_updateUserProfile")
                .parameter(lists)
                .build()
                .execute();
    }


    /**
     * 请求定位
     */
    private void requestLocation(Fragment fragment) {
        // The flow branches two ways. If the permissions are granted, it goes straight to the GPS
        // check. If not, an explanation is shown first, and the permissions are requested through
        // XXPermissions only if the user accepts it.
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (XXPermissions.isGranted(fragment.getContext(), permissions)) {
            LogUtil.e(TAG, "有权限");
            if (!isGPSEnable(mIView.getActivity())) {
                // GPS定位不可用
                showGPSDialog();
            } else {
                startLocation(fragment.getContext());
            }
        } else {

            PermissionUtils.showPermissionTip(fragment.getActivity(), mIView.getResString(R.string.app_accept_location_to_recommend), granted -> {
                if (granted) {
                    XXPermissions.with(fragment)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant counts as a refusal: a toast is shown and no
                                    // location starts.
                                    if (!all) {
                                        ToastUtil.showToast(mIView.getResString(R.string.set_bike_gps_message_map));
                                        return;
                                    }
                                    if (!isGPSEnable(mIView.getActivity())) {
                                        // GPS定位不可用
                                        showGPSDialog();
                                    } else {
                                        startLocation(fragment.getContext());
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When the user has refused for good, the system permission
                                    // page opens. Coming back with the permissions granted starts
                                    // location directly.
                                    if (never) {
                                        XXPermissions.startPermissionActivity(fragment, permissions, new OnPermissionPageCallback() {
                                            @Override
                                            public void onGranted() {
                                                startLocation(fragment.getContext());
                                            }
                                        });

                                    } else {
                                        ToastUtil.showToast(mIView.getResString(R.string.set_bike_gps_message_map));
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * 设置GPS
     */
    private void startLocationSet() {
        // The view decides how the location settings screen is opened.
        mIView.startLocationSetView();
    }

    /**
     * 是否打开GPS
     *
     * @param context context
     * @return true false
     */
    private boolean isGPSEnable(Context context) {
        // Only the GPS provider counts, and a missing LocationManager is treated as GPS being off.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 定位
     *
     * @param context context
     */
    private void startLocation(Context context) {
        LogUtil.e(TAG, "startLocation ----------");
        // Registering this presenter as the listener routes fixes to getGoogleLocation. The
        // listener and client type are set before initGoogleLocation starts the service.
        GoogleLocationService.getInstance().setGoogleLocationListener(this);
        GoogleLocationService.getInstance().setLocationClientType(1);
        GoogleLocationService.getInstance().initGoogleLocation();
    }

    /* <----------------------------------- 定位 -------------------------------> */

    /**
     * 弹出GPS未开启提示
     */
    private void showGPSDialog() {
        // Cancel only closes the dialog. The second action closes it and then asks the view to
        // open the location settings.
        new QMUIDialog.MessageDialogBuilder(mIView.getActivity())
                .setTitle(mIView.getResString(R.string.app_tip))
                .setMessage(mIView.getResString(R.string.set_bike_gps_message_map))
                .addAction(mIView.getResString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, mIView.getResString(R.string.set_bike_gps_open),
                        2, (dialog, index) -> {
                            dialog.dismiss();
                            startLocationSet();
                        }).create().show();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // A pending update request makes the view reload its stream and takes priority. Otherwise
        // the first resume does nothing, and each later resume queries for new friend moments.
        if (isNeedUpdateMoment) {
            isNeedUpdateMoment = false;
            mIView.updateStream();
        } else {
            if (isFirstResume) {
                isFirstResume = false;

            } else {
                getMomentUpdateInfo(false);
            }
        }

    }

    @Override
    public void setHasMomentUpdate(boolean hasMomentUpdate) {
        this.hasMomentUpdate = hasMomentUpdate;
    }

    @Override
    public void onActionResult(int requestCode, int resultCode, Intent data, Stream currentStream) {
        if (mIView == null) {
            return;
        }
        switch (requestCode) {
            // For request code 1, a result code of 2 calls deleteOneStream and 1 calls
            // unSubOneStream; other codes are ignored.
            case 1:
                if (resultCode == 2) {
                    mIView.deleteOneStream();
                } else if (resultCode == 1) {
                    mIView.unSubOneStream();
                }
                break;
            case 188:
                // -1 is Activity.RESULT_OK, so a cancelled pick does nothing. The picked media go
                // to MomentCircleActivity with the current stream's id, so currentStream must be
                // non-null here.
                if (resultCode == -1) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) selectList);
                    bundle.putLong("streamId", currentStream.getStreamId());
                    bundle.putBoolean("isStreamList", true);
                    bundle.putInt("type", 0);
                    mIView.startNewActivity(MomentCircleActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void getGoogleLocation(Location location) {
        // A null fix is reported to the view as a network error.
        if (location == null) {
            mIView.showNetworkError();
            return;
        }
        // Only the first fix leads to a city lookup. Example: on the first call both flags are
        // true, so isRequest is cleared and the fix is sent, then isFirstLoc is cleared. Every
        // later fix just falls through.
        if (isRequest || isFirstLoc) {
            LogUtil.d(TAG, "定位到的精度是：" + location.getLongitude()
                    + ",纬度是：" + location.getLatitude());
            isRequest = false;
            getCityByLatlng(location);
        }
        isFirstLoc = false;
    }

    @Override
    public void onDestroy() {

    }

}
