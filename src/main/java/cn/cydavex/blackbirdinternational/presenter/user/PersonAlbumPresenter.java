/*
 * Loads a friend's photo album page by page through the model, pushes the parsed Album items to
 * the view, and opens a photo viewer on a window of URLs around a tapped photo. initParam should
 * run first so friendId holds the value from the launching Intent. getAlbum then starts one
 * request at a time, and the shared callback hands the JSON reply to handleCallBack. A lastPhotoId
 * of -1 marks a first load, which decides whether failures show a full network error or a
 * load-more error and whether existing data is cleared. onDestroy cancels a pending request.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.contract.user.PersonAlbumContract;
import cn.cydavex.blackbirdinternational.model.user.PersonAlbumModel;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonAlbumPresenter extends PersonAlbumContract.AbstractPersonAlbumPresenter {

    private static final String TAG = "PersonAlbumPresenter";

    /**
     * Stays 0 when initParam gets a null Intent or the extra is missing, and is sent with every
     * album request.
     */
    private long friendId = 0;

    /**
     * Handle of the latest album request, kept so onDestroy can cancel it; each getAlbum call
     * replaces it.
     */
    private Disposable getAlbumDisposable;

    /**
     * Set by getAlbum and cleared in handleCallBack, so calls made while a reply is pending are
     * dropped rather than queued.
     */
    private boolean isLoading = false;

    /**
     * Cursor of the request in flight: -1 means the first page and any other value a load-more,
     * and handleCallBack picks its view calls from it.
     */
    private long mLastPhotoId;

    @Override
    public PersonAlbumContract.IPersonAlbumModel getModel() {
        return PersonAlbumModel.newInstance();
    }

    @Override
    public void initParam(Intent intent) {
        if(intent != null){
            this.friendId = intent.getLongExtra("friendId",0);
        }
    }

    public static PersonAlbumPresenter newInstance(){
        return new PersonAlbumPresenter();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getAlbum(long lastPhotoId) {
        if(isLoading){
            return;
        }
        isLoading = true;
        mLastPhotoId = lastPhotoId;
        getAlbumDisposable = mIModel.getAlbum(friendId,lastPhotoId,getAlbumCallBack);

    }

    /**
     * Shared by every request; errors are passed to handleCallBack as a null response so both
     * outcomes use the same first-page or load-more error handling.
     */
    private SimpleCallBack<String> getAlbumCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCallBack(null);
        }

        @Override
        public void onSuccess(String response) {
            handleCallBack(response);
        }
    };

    /**
     * Parses the reply only while the view is attached; an empty response, a status other than ok,
     * or any JSON exception each end in showNetworkError for a first load or showLoadMoreError
     * otherwise.
     */
    private void handleCallBack(String response){
        if(mIView == null){
            return;
        }
        isLoading = false;
        if(StringUtil.isEmpty(response)){
            if(mLastPhotoId == -1){
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
            }
            return;
        }

        LogUtil.e(TAG,response);
        try {

            JSONObject object = new JSONObject(response);

            String status = null;
            // Top-level key checks; getString is called only when the key is present in the
            // object itself.
            if(object.has("status")){
                status = object.getString("status");
            }
            String moreStr = null;
            if(object.has("more")){
                moreStr = object.getString("more");
            }

            // A missing status key leaves status null, which falls through to the error branch.
            if("ok".equals(status)){
                JSONArray jsonArray=object.getJSONArray("userAlbum");
                List<Album> albumList = new ArrayList<>();
                for(int i = 0; i < jsonArray.length() ; i++){
                    Album album = Album.parseAlbum(jsonArray.getJSONObject(i));
                    albumList.add(album);
                }
                // On a first load the old list is cleared before the new items are added; an empty
                // first page shows the empty view instead, while an empty later page changes
                // nothing.
                if(albumList.size() > 0) {
                    if (mLastPhotoId == -1) {
                        mIView.clearData();
                    }
                    mIView.updateContentList(albumList);
                }else if(mLastPhotoId == -1){
                    mIView.showEmptyView();
                }

                // Checked apart from the list size, so an empty last page still marks the end.
                if("NO".equals(moreStr)){
                    mIView.showNoMoreData();
                }
            }else{
                if(mLastPhotoId == -1){
                    mIView.showNetworkError();
                }else{
                    mIView.showLoadMoreError();
                }
            }
        }catch (Exception e){
            if(mLastPhotoId == -1){
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
            }
            e.printStackTrace();
            LogUtil.e(TAG,"parsing json error");
            //异常
        }

    }

    /**
     * Sends the viewer the URLs from position - 35 (not below 0) up to but not including position
     * + 35 (not past the list end), with initItem as the tapped photo's index in that window.
     * Example: position 50 of 100 photos gives indexes 15 to 84 with initItem 35; position 10
     * gives 0 to 44 with initItem 10; with 20 photos the whole list is sent.
     */
    @Override
    public void goToPhotoActivity(int position,List<Album> albumList) {
        if(mIView == null){
            return;
        }
        int initItem = position;
        ArrayList<String> imageUrls = new ArrayList<>();
        if(position > 35){
            position =  position - 35;
            int end = albumList.size() - initItem;
            LogUtil.e(TAG,"start--" + position);
            LogUtil.e(TAG,"end--" + position);
            if(end > 35){
                for(int i = position; i < (initItem + 35); i++){
                    imageUrls.add(albumList.get(i).getPhotoUrl());
                }
            }else{
                for(int i = position; i < (albumList.size()); i++){
                    imageUrls.add(albumList.get(i).getPhotoUrl());
                }
            }
            // The window starts at the tapped index minus 35, so the tapped photo sits 35 entries
            // in.
            initItem = 35;
        }else{
            int end = albumList.size() - position;
            if(end > 35){
                for(int i = 0; i < (initItem + 35); i++){
                    imageUrls.add(albumList.get(i).getPhotoUrl());
                }
            }else{
                for(int i = 0; i < (albumList.size()); i++){
                    imageUrls.add(albumList.get(i).getPhotoUrl());
                }
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls",imageUrls);
        intent.putExtra("initItem",initItem);
        mIView.startNewActivity(PhotoViewActivity.class,intent,true);
    }

    /**
     * Cancels the last pending album request so its callback does not reach the view after
     * teardown.
     */
    @Override
    public void onDestroy() {
        if(getAlbumDisposable != null){
            EasyHttp.cancelSubscription(getAlbumDisposable);
            getAlbumDisposable = null;
        }
    }
}
