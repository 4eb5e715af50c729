/*
 * Drives a paged list of subscribed streams and the taps on its items. getStreamsBySubFirst and
 * getStreamsBySub both send a page request through the model and share one callback, which parses
 * the JSON reply into Stream objects and tells the view to clear, append, show empty or show an
 * error. The page counter and the isLoading flag are the state that ties them together, and
 * setIsJournal must be called before a load for its filter to apply. Tap handlers route to the
 * photo viewer, a sender profile, record details or the image picker, kudosRecord toggles a like
 * through the model, onActionResult reacts to screens returning, and onDestroy cancels pending
 * requests.
 */
package cn.cydavex.blackbirdinternational.presenter.more.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.more.collection.RecordSubContract;
import cn.cydavex.blackbirdinternational.model.more.collection.RecordSubModel;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.bean.creator.StreamCreator;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.more.collection.RecordSubActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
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

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RecordSubPresenter extends RecordSubContract.AbstractRecordSubPresenter {

    private static final String TAG = "RecordSubPresenter";
    /**
     * Zero-based page of the last request; page 0 means a refresh that replaces the list, anything
     * higher means a load-more that appends.
     */
    private int page;
    /**
     * When true, parsing drops streams with a positive journalId or a negative track or hot-level
     * value.
     */
    private boolean isJournal = false;
    /**
     * Guards against overlapping list loads; it is cleared at the start of the result handler on
     * success, error and parse failure alike.
     */
    private boolean isLoading = false;
    /**
     * Holds whichever list request, first or next page, was sent last, so onDestroy can cancel it.
     */
    private Disposable getStreamsBySubFirstDisposable;
    private Disposable onStreamKudosCallBackDisposable;

    @Override
    public RecordSubContract.IRecordSubModel getModel() {
        return RecordSubModel.newInstance();
    }

    public static RecordSubPresenter newInstance(){
        return new RecordSubPresenter();
    }

    @Override
    public void onStart() {

    }


    @Override
    public void getStreamsBySubFirst(boolean isNetCache) {
        // A call made while a load is running is dropped, not queued, so a refresh during a
        // load-more does nothing.
        if(!isLoading) {
            isLoading = true;
            page = 0;
            getStreamsBySubFirstDisposable = mIModel.getStreamsBySubFirst(page, isNetCache,
                    getSubStreamsCallBack);
        }
    }


    @Override
    public void getStreamsBySub(boolean isNetCache) {
        if(!isLoading) {
            isLoading = true;
            // The page number rises before the request and is rolled back on failure, so a
            // failed load-more asks for the same page on the next try.
            page++;
            // Later pages go through the same model method as the first, differing only in the
            // page number.
            getStreamsBySubFirstDisposable = mIModel.getStreamsBySubFirst(page, isNetCache,
                    getSubStreamsCallBack);
        }
    }


    /**
     * Shared by both list loads; errors pass null so a failed request and an empty body take the
     * same failure path.
     */
    private SimpleCallBack<CacheResult<String>> getSubStreamsCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            getSubStreamsCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> result) {
            getSubStreamsCallBack(result.data);
        }
    };


    /**
     * Decides from page whether a reply refreshes or extends the list. Every failure, whether an
     * empty reply, a non-ok status or a parse exception, shows a network error on page 0, or a
     * load-more error on later pages and steps page back.
     */
    private void getSubStreamsCallBack(String json) {
        // Cleared before the view check so a reply arriving after the view has gone does not leave
        // loading stuck and block later loads.
        isLoading = false;
        if (mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(json)) {
            if (page == 0) {
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                // Undoes the increment from getStreamsBySub, e.g. a failed page 3 returns page to
                // 2.
                page--;
            }
            return;
        }
        LogUtil.e(TAG, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Keys missing from the top-level object give null, which fails the "ok" check below
            // instead of throwing.
            String status = jsonObject.has("status") ? jsonObject.getString("status") : null;
            String more = jsonObject.has("more") ? jsonObject.getString("more") : null;
            if ("ok".equals(status)) {
                // getJSONArray throws if streams is missing, which the catch below treats like any
                // other failure.
                JSONArray jsonArray = jsonObject.getJSONArray("streams");
                List<Stream> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Stream stream = StreamCreator.parseFramJSON(jsonArray.getJSONObject(i));
                    if (isJournal) {
                        // For example a stream with journalId 12 is skipped, as is one whose hot
                        // level is -1.
                        if (stream.getJournalId() > 0 || stream.getIsShowTrack() < 0 || stream.getHotLevel() < 0) {
                            continue;
                        }
                    }
                    list.add(stream);
                }
                // If the filter removed every item, page 0 shows the empty view and later pages
                // add nothing, without any error.
                if (list.size() > 0) {
                    if (page == 0)  //刷新则清除旧的数据
                        mIView.clearData();
                    mIView.updateContentList(list);
                }else{
                    if(page == 0)
                        mIView.showEmptyView();
                }
                // Checked after the items are shown and regardless of how many survived the
                // filter, so the last page still ends the list.
                if ("NO".equals(more))
                    mIView.showNoMoreData();
            } else {
                if (page == 0) {   //第一页网络异常，否则上拉加载数据网络异常
                    mIView.showNetworkError();
                } else {
                    mIView.showLoadMoreError();
                    page--;
                }
            }
        }catch (Exception e){
            if (page == 0) {//第一页网络异常，否则上拉加载数据网络异常
                mIView.showNetworkError();
            } else {
                mIView.showLoadMoreError();
                page--;
            }
            LogUtil.e(TAG, "parsing json error");
        }
    }

    @Override
    public void setIsJournal(boolean isJournal) {
        this.isJournal = isJournal;
    }

    @Override
    public void onAlbumOneClick(Stream stream, int position) {
        if(stream.getRecord() != null && stream.getRecord().getRecordId() == 0){
            checkAlbumClick(stream,0);
        }else{
            goToRecordDetailActivity(stream);
        }
    }

    @Override
    public void onAlbumTwoClick(Stream stream, int position) {
        checkAlbumClick(stream,1);
    }

    @Override
    public void onAlbumThreeClick(Stream stream, int position) {
        checkAlbumClick(stream,2);
    }

    @Override
    public void onAlbumFourClick(Stream stream, int position) {
        checkAlbumClick(stream,3);
    }

    @Override
    public void onAlbumFiveClick(Stream stream, int position) {
        checkAlbumClick(stream,4);
    }

    @Override
    public void onAlbumSixClick(Stream stream, int position) {
        checkAlbumClick(stream,5);
    }

    @Override
    public void onAlbumSevenClick(Stream stream, int position) {
        checkAlbumClick(stream,6);
    }

    @Override
    public void onAlbumEightClick(Stream stream, int position) {
        checkAlbumClick(stream,7);
    }

    @Override
    public void onAlbumNineClick(Stream stream, int position) {
        checkAlbumClick(stream,8);
    }

    @Override
    public void onRecordPortraitClick(Stream stream) {
        if(stream == null || mIView == null)
            return;
        User user = stream.getSender();
        if(user == null)
            return ;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", user.getAccountid());
        bundle.putString("age", user.getAge() + "");
        bundle.putString("nickname", user.getNickname());
        bundle.putString("portrait", user.getPortrait());
        bundle.putString("gender", user.getGender());
        bundle.putString("from",null);
        intent.putExtras(bundle);
        mIView.startNewActivity(PersonInfoActivity.class,intent);
    }

    @Override
    public void onRecordAddAlbumClick(RecordSubActivity activity) {
        // Thumbnails are loaded at a quarter of the screen width to match the four-column grid,
        // e.g. 1080 px gives 270 px squares.
        int width = ScreenUtil.getScreenWidth(activity) / 4;
        // The picked images come back through onActionResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(activity)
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
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(false)//压缩开启同步还是异步
                .glideOverride(width,width)
                .isGif(false)// gif true or false
                .previewEggs(true)// 预览时启用彩蛋效果
                .minimumCompressSize(120)// 小于120kb 不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The first image of a stream with journalId above 0 is treated as a track map and does
     * nothing when tapped; every other position opens the photo viewer.
     */
    private void checkAlbumClick(Stream stream, int position) {
        boolean isTrackMap = position == 0 && stream.getJournalId() > 0 ;
        if(!isTrackMap){
            goToNextActivity(stream,position);
        }
    }

    /**
     * Builds parallel lists of photo URLs and ids without track-map albums, and lowers position
     * once per skipped album so it indexes the filtered list: with albums [map, a, b] and position
     * 2, position becomes 1, which is b.
     */
    private void goToNextActivity(Stream stream, int position) {
        if(stream == null || mIView == null)
            return ;
        List<Album> albums = stream.getAlbumsAll();
        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<String> albumIds= new ArrayList<>();
        for(int i=0;i<albums.size();i++){
            if(!"Y".equals(albums.get(i).getIsTrackMap())) {
                imageUrls.add(albums.get(i).getPhotoUrl());
                albumIds.add(String.valueOf(albums.get(i).getPhotoId()));
            }else {
                position--;
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls",imageUrls);
        intent.putStringArrayListExtra("albumsIds",albumIds);
        intent.putExtra("initItem",position);
        intent.putExtra("isSelf",getIsSelf(stream));
        intent.putExtra("type",2);
        mIView.startNewActivity(PhotoViewActivity.class,intent);
    }

    private User user;
    /**
     * Ownership comes from the model when one is attached; otherwise the first stored User is
     * loaded once into the user field and compared by account id with the sender.
     */
    private boolean getIsSelf(Stream stream) {
        if(mIModel != null){
            return mIModel.getIsMy(stream);
        }
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        return user!=null && user.getAccountid() == stream.getSender().getAccountid();
    }

    @Override
    public void goToRecordDetailActivity(Stream stream) {
        if(stream == null ||  mIView == null)
            return ;
        // Same rule as onAlbumOneClick: a record with id 0 has no detail screen.
        if(stream.getRecord() != null && stream.getRecord().getRecordId() == 0)
            return ;
        Bundle bundle = new Bundle();
        bundle.putLong("streamId", stream.getStreamId());
        bundle.putLong("friendId", stream.getSender().getAccountid());
        bundle.putString("nickname", stream.getSender().getNickname());
        bundle.putString("portrait", stream.getSender().getPortrait());
        bundle.putString("gender", stream.getSender().getGender());
        bundle.putInt("routeId",stream.getRoute().getRouteId());
        bundle.putString("routeName", stream.getRoute().getRouteName());
        bundle.putString("time",stream.getTime());
        bundle.putBoolean("sub",false);
        bundle.putInt("type", 8);
        // Only the preview URL of the first album from getAlbums is passed, and only when there is
        // one.
        List<Album> albums = stream.getAlbums();
        if(albums != null && albums.size() > 0)
            bundle.putString("imagePreUrl",albums.get(0).getPhotoPreUrl());
        mIView.startNewActivity(RecordDetailActivity.class, bundle);
    }

    @Override
    public void kudosRecord(Stream stream) {
        if(stream == null || mIView == null)
            return ;
        // Offline taps only show a toast; no request is sent.
        if(!NetUtil.isConnectInternet(AppApplication.getContext())){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return ;
        }
        // Toggles: a stream already marked Y is un-liked, while any other value, null included, is
        // liked.
        boolean isKudos =  !"Y".equals(stream.getKudosed());
        onStreamKudosCallBackDisposable = mIModel.onStreamKudos(stream.getStreamId(),isKudos,onStreamKudosCallBack);
    }
    /**
     * Like the list callback, errors become null so they share the network-error toast.
     */
    private SimpleCallBack<CacheResult<String>> onStreamKudosCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onStreamKudosResult(null);
        }

        @Override
        public void onSuccess(CacheResult<String> result) {
            onStreamKudosResult(result.data);
        }
    };

    /**
     * The view is updated from the func name echoed in the reply rather than from the request, so
     * addStreamKudos marks the stream liked and removeStreamKudos unmarks it; a non-ok status with
     * any other func shows nothing.
     */
    private void onStreamKudosResult(String json) {
        if(mIView == null)
            return ;
        if(StringUtil.isEmpty(json)){
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return ;
        }
        LogUtil.e(TAG, json);
        try{
            JSONObject jsonObject = new JSONObject(json);
            String status = json.contains("status") ? jsonObject.getString("status") : null;
            String func = json.contains("func") ? jsonObject.getString("func") : null;
            if("ok".equals(status)){
                if("addStreamKudos".equals(func)){
                    mIView.updateStreamKudos(true);
                }else if("removeStreamKudos".equals(func)){
                    mIView.updateStreamKudos(false);
                }
            }else {
                if("addStreamKudos".equals(func))
                    mIView.showToast( mIView.getResString(R.string.home_moments_kudos_fail));
                else if("removeStreamKudos".equals(func))
                    mIView.showToast(mIView.getResString(R.string.home_moments_kudos_cancel_failxx));
            }
        }catch (Exception e){
            // Any parse error is reported to the user as a network error.
            e.printStackTrace();
            mIView.showToast( mIView.getResString(R.string.app_network_error));
        }
    }

    @Override
    public void onActionResult(int requestCode, int resultCode, Intent data, Stream stream) {
        if(mIView == null)
            return ;
        switch (requestCode){
            case 1:   //Sub取消订阅或删除记录
                if(resultCode == 2){
                    mIView.deleteOneStream();
                }else if(resultCode == 1){
                    mIView.unSubOneStream();
                }
                break;
            case 4:  //删除相片
                if(resultCode == -1){  //所有图片被删除
                    mIView.deleteOneStream();
                }
                break;
            case PictureConfig.CHOOSE_REQUEST://选择相片
                // -1 is the platform's RESULT_OK; the picked images go with this stream's id to
                // MomentCircleActivity, so stream must not be null on this path.
                if(resultCode == -1){
                    List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) mSelectList);
                    bundle.putLong("streamId",stream.getStreamId());
                    bundle.putBoolean("isStreamList",true);
                    bundle.putInt("type", 2);
                    mIView.startNewActivity(MomentCircleActivity.class,bundle);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both pending requests and clears the fields, so a second onDestroy does not
        // cancel them again.
        if(onStreamKudosCallBackDisposable != null){
            EasyHttp.cancelSubscription(onStreamKudosCallBackDisposable);
            onStreamKudosCallBackDisposable = null;
        }
        if(getStreamsBySubFirstDisposable != null){
            EasyHttp.cancelSubscription(getStreamsBySubFirstDisposable);
            getStreamsBySubFirstDisposable = null;
        }
    }
}
