/*
 * Drives a person's profile page. `initParam` must run first: it reads the signed-in user from
 * LitePal and the person from the extras, and decides whether the page is one's own. `getUserInfo`
 * then shows the passed values at once and fetches the full profile, whose answer refreshes
 * `nickname`, `portrait`, `person` and `isFollowed` for the navigation methods used later.
 * Following and the top-picture change are separate request flows. The picture flow is a chain:
 * pick and crop, upload the file, then confirm the uploaded address. Each flow keeps its own
 * `Disposable`, and `onDestroy` cancels all three.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.constant.user.UserConstant;
import cn.cydavex.blackbirdinternational.contract.user.PersonInfoContract;
import cn.cydavex.blackbirdinternational.model.user.PersonInfoModel;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.PersonMedalActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordPersonActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.record.kudo.KudosActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonAlbumActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoSetActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.BaseSubscriber;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Presenter of a person's page: the profile is built with new User(userInfo) from
 * user_getUserInfoDetail, with the ride totals of the same object. On one's own page the top
 * picture can be changed; on another's the person can be followed or unfollowed.
 */
public class PersonInfoPresenter extends PersonInfoContract.AbstractPersonInfoPresenter {
    private static final String TAG = "PersonInfoPresenter";

    /**
     * The signed-in user.
     */
    private User user;
    /**
     * The person shown, as the server last sent it.
     */
    private User person;
    /**
     * Account id of the person shown; `Bundle.getLong` gives 0 when the extra is missing.
     */
    private long friendId;
    private String nickname;
    private String portrait;
    private boolean isSelf;
    /**
     * Local copy of the follow state, set from each profile answer and flipped after each accepted
     * follow or unfollow.
     */
    private boolean isFollowed;
    /**
     * Compressed copy made by the picker, deleted once the upload chain ends; null when the picked
     * file itself is sent.
     */
    private String bgImagePath;
    /**
     * Address from the upload step, kept for the confirm step and then saved on the user.
     */
    private String uploadedHeadPicture;

    /**
     * One handle per flow, so each flow's request can be cancelled on its own.
     */
    private Disposable userInfoDisposable;
    private Disposable attentionDisposable;
    private Disposable homeBgDisposable;

    public static PersonInfoPresenter getInstance() {
        return new PersonInfoPresenter();
    }

    @Override
    public PersonInfoContract.IPersonInfoModel getModel() {
        return PersonInfoModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    /**
     * Reads the person from the opening screen's extras: "friendId", "nickname" and "portrait".
     */
    @Override
    public void initParam(Bundle state) {
        // The first stored `User` row, or null when nobody is signed in; null blocks every network
        // call below.
        user = LitePal.findFirst(User.class);
        if (state != null) {
            friendId = state.getLong("friendId");
            nickname = state.getString("nickname");
            portrait = state.getString("portrait");
        }
        // Own page only when the signed-in account id equals `friendId`.
        isSelf = user != null && user.getAccountid() == friendId;
    }

    /**
     * Shows what the opening screen passed, then asks the server for the whole profile.
     */
    @Override
    public void getUserInfo() {
        if (mIView == null) {
            return;
        }
        mIView.setNickName(nickname);
        mIView.showLocUserInfo(nickname, portrait);
        // The message button appears only on another person's page.
        mIView.showMessageView(!isSelf);
        getNetUserInfo();
    }

    @Override
    public void getNetUserInfo() {
        if (mIView == null || mIModel == null || user == null) {
            return;
        }
        mIModel.getUserInfoDetail(friendId, user.getToken(), false).subscribe(new BaseSubscriber<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The handle arrives on subscribe, before any result, so `onDestroy` can cancel a
                // request that is still running.
                userInfoDisposable = d;
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                // A failed request takes the same path as an empty reply and ends in the
                // network-error toast.
                userInfoCallBack(null);
            }

            @Override
            public void onNext(String s) {
                userInfoCallBack(s);
            }
        });
    }

    private void userInfoCallBack(String json) {
        if (mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(json)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        LogUtil.e(TAG, json);
        try {
            JSONObject obj = new JSONObject(json);
            // A reply whose status is not "ok" changes nothing, so the values from the extras stay
            // on screen.
            if ("ok".equals(obj.getString("status"))) {
                JSONObject userInfo = obj.getJSONObject("userInfo");
                person = new User(userInfo);
                isFollowed = person.isFollowed();
                // Nickname and portrait are replaced only by non-empty server values. Otherwise
                // the extras' values remain, and those are what chat, medal and portrait screens
                // receive.
                if (!StringUtil.isEmpty(person.getNickname())) {
                    nickname = person.getNickname();
                    mIView.setNickName(nickname);
                }
                if (!StringUtil.isEmpty(person.getPortrait())) {
                    portrait = person.getPortrait();
                }
                mIView.showNetUserInfo(person, isSelf);
                // The same `userInfo` object is read twice: once as the profile and once for the
                // ride totals.
                mIView.showSportInfo(SportInfo.parseFromJSON(userInfo));
                mIView.showMedalAndAlbum(person);
            }
        } catch (Exception e) {
            // Parse errors are only logged. View calls made before the failing step have already
            // taken effect.
            LogUtil.e(TAG, "userInfo", e);
        }
    }

    @Override
    public void goToPersonInfoSetActivity() {
        if (mIView == null) {
            return;
        }
        mIView.startNewActivity(PersonInfoSetActivity.class);
    }

    /**
     * Shows the portrait full size, without the image processing suffix after the last '@'.
     */
    @Override
    public void goToPortraitActivity() {
        if (mIView == null || StringUtil.isEmpty(portrait)) {
            return;
        }
        String url = portrait;
        // Everything from the last '@' is cut off; for example, "p.jpg@200w" becomes "p.jpg".
        if (url.contains("@")) {
            url = url.substring(0, url.lastIndexOf("@"));
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(url);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imageUrls", imageUrls);
        intent.putExtra("initItem", 0);
        mIView.startNewActivity(PhotoViewActivity.class, intent);
    }

    @Override
    public void goToRecordPersonActivity() {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        mIView.startNewActivity(RecordPersonActivity.class, bundle);
    }

    @Override
    public void goToPersonMedal() {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putString("name", nickname);
        // Before the profile answer arrives, `person` is null and level 0 is passed.
        bundle.putInt("level", person == null ? 0 : person.getLevel());
        mIView.startNewActivity(PersonMedalActivity.class, bundle);
    }

    @Override
    public void goToPersonGallery() {
        if (mIView == null) {
            return;
        }
        Intent intent = new Intent();
        // Unlike the other screens, the id travels as an `Intent` extra rather than a `Bundle`;
        // the key is the same "friendId".
        intent.putExtra("friendId", friendId);
        mIView.startNewActivity(PersonAlbumActivity.class, intent);
    }

    /**
     * The people this person follows.
     */
    @Override
    public void goToMeFollowActivity() {
        goToKudosActivity(KudosActivity.KUDOS_TYPE_ME_FOLLOW);
    }

    /**
     * The people who follow this person.
     */
    @Override
    public void goToFollowMeActivity() {
        goToKudosActivity(KudosActivity.KUDOS_TYPE_FOLLOW_ME);
    }

    private void goToKudosActivity(int type) {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putInt("type", type);
        mIView.startNewActivity(KudosActivity.class, bundle);
    }

    @Override
    public void goToChatActivity() {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putInt("type", 0);
        bundle.putString("nickname", nickname);
        mIView.startNewActivity(ChatActivity.class, bundle);
    }

    /**
     * Follows the person, or unfollows one already followed; the button follows the server's
     * answer.
     */
    @Override
    public void onAttentionClick() {
        // Nothing is sent on one's own page or before a user and model exist.
        if (mIView == null || mIModel == null || user == null || isSelf) {
            return;
        }
        // The request is chosen from the local state: an unfollow when followed, otherwise a
        // follow.
        if (isFollowed) {
            attentionDisposable = mIModel.removeFriend(user.getToken(), friendId, attentionCallBack);
        } else {
            attentionDisposable = mIModel.addFriend(user.getToken(), friendId, attentionCallBack);
        }
    }

    private SimpleCallBack<String> attentionCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            attentionResult(null);
        }

        @Override
        public void onSuccess(String s) {
            attentionResult(s);
        }
    };

    private void attentionResult(String json) {
        if (mIView == null) {
            return;
        }
        if (StringUtil.isEmpty(json)) {
            mIView.showToast(mIView.getResString(R.string.app_network_error));
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if ("ok".equals(obj.getString("status"))) {
                // The state flips only when the server answers "ok". For example, not followed,
                // then "ok", gives followed, and the button shows the cancel text.
                isFollowed = !isFollowed;
                mIView.setAttentionView(mIView.getResString(isFollowed
                        ? R.string.person_info_attention_cancel : R.string.person_info_attention));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "attention", e);
        }
    }

    /**
     * On one's own page the top picture is picked and cropped to the size it is shown at.
     */
    @Override
    public void onHomeBgClick(PersonInfoActivity activity, int width, int height) {
        // On another person's page, tapping the top picture does nothing.
        if (!isSelf) {
            return;
        }
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(true)
                .withAspectRatio(width, height)
                .compress(true)
                .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .isGif(false)
                .minimumCompressSize(120)
                .forResult(UserConstant.REQUEST_CODE_UPDATE_HOME_BG);
    }

    @Override
    public void onActivityResult(PersonInfoActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a successful result for the top-picture request code starts an upload; other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == UserConstant.REQUEST_CODE_UPDATE_HOME_BG) {
            uploadHomeBg(data);
        }
    }

    /**
     * Uploads the picked picture, then makes the uploaded address the page's top picture.
     */
    private void uploadHomeBg(Intent data) {
        if (mIView == null || user == null) {
            return;
        }
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        // If nothing was picked, nothing is uploaded.
        if (result.isEmpty()) {
            return;
        }
        LocalMedia media = result.get(0);
        // The compressed file is used only when the library marks the media compressed and gives a
        // non-empty path; otherwise the picked file is sent.
        String path = media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())
                ? media.getCompressPath() : media.getPath();
        File file = new File(path);
        // A missing file stops the flow before the progress dialog opens.
        if (!file.exists()) {
            return;
        }
        // null when the picked file itself is uploaded, so that file is kept
        bgImagePath = path.equals(media.getPath()) ? null : path;
        // The dialog stays open through both requests and is closed only in `homeBgResult`.
        mIView.showCustomDialogView(mIView.getResString(R.string.person_info_set_uploading));
        // The token is sent as "ton" and the picture as the "Image" part, named after the file.
        homeBgDisposable = EasyHttp.post(UserConstant.UPLOAD_HEAD_PICTURE)
                .params("ton", user.getToken())
                .params("Image", file, file.getName(), MediaType.parse("image/*"))
                .execute(homeBgCallBack);
    }

    private SimpleCallBack<String> homeBgCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            homeBgResult(null);
        }

        @Override
        public void onSuccess(String s) {
            homeBgResult(s);
        }
    };

    /**
     * Handles both steps: "uploadHeadPicture" gives the address, "updateHeadPicture" confirms it.
     */
    private void homeBgResult(String json) {
        if (mIView == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String status = obj.getString("status");
            String func = obj.getString("func");
            // After the upload step, the confirm request is chained with the same callback. The
            // early return keeps the dialog open and the compressed copy on disk until that second
            // answer arrives.
            if ("ok".equals(status) && "uploadHeadPicture".equals(func)) {
                uploadedHeadPicture = obj.getString("imagePath");
                // The handle is replaced, so `onDestroy` cancels whichever of the two steps is
                // running.
                homeBgDisposable = mIModel.updateHeadPicture(uploadedHeadPicture, user.getToken(), homeBgCallBack);
                return;
            }
            // Reached for the confirm answer, for a non-"ok" upload answer and for any other
            // `func`, so the dialog closes in every case that ends the chain.
            mIView.closeCustomDialogView();
            if ("ok".equals(status) && "updateHeadPicture".equals(func)) {
                // The new address is stored on the signed-in user's saved row as well as shown.
                user.setHeadPicture(uploadedHeadPicture);
                user.save();
                mIView.showUpdateHomeBg(uploadedHeadPicture);
                mIView.showToast(mIView.getResString(R.string.app_upload_success));
            } else {
                mIView.showToast(mIView.getResString(R.string.app_upload_fail));
            }
        } catch (Exception e) {
            // A failed request (null) or an unreadable reply ends the upload as failed.
            mIView.closeCustomDialogView();
            mIView.showToast(mIView.getResString(R.string.app_upload_fail));
        }
        // The cleanup runs only when the chain ends, whether it succeeded or failed; the user's
        // own picked file is never deleted.
        if (bgImagePath != null) {
            FileUtil.deleteFileByPath(bgImagePath);
        }
    }

    @Override
    public void onDestroy() {
        if (userInfoDisposable != null) {
            // Each request is cancelled through `EasyHttp` and its field cleared, so repeated
            // calls do nothing.
            EasyHttp.cancelSubscription(userInfoDisposable);
            userInfoDisposable = null;
        }
        if (attentionDisposable != null) {
            EasyHttp.cancelSubscription(attentionDisposable);
            attentionDisposable = null;
        }
        if (homeBgDisposable != null) {
            EasyHttp.cancelSubscription(homeBgDisposable);
            homeBgDisposable = null;
        }
    }
}
