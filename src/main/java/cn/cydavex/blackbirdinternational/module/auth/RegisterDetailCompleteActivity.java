/*
 * Collects a newly registered user's profile details, shows them with defaults, and sends them to
 * the server. On start it loads the first stored User and the optional email, password and code
 * extras. It then asks for location permission, takes a cached or fresh fix, and resolves it to a
 * city with a single server call. Confirm validates the form, fills the User, and posts either an
 * email registration (when an email extra is present) or a profile update. Both replies, like the
 * city lookup, go to one shared callback that branches on the "func" field of the JSON reply. A
 * picked portrait is uploaded on its own, and its returned path is stored on the User so that
 * confirm sends it.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.CityInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PermissionUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements LocationListener so that this activity receives the updates requested in getLocation;
 * onLocationChanged removes them after the first usable fix.
 */
public class RegisterDetailCompleteActivity extends BaseCompatActivity implements LocationListener {
    private static final String TAG = "RegisterDetailCompleteActivity";
    @BindView(R.id.img_user_portrait)
    ImageView imgUserPortrait;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.et_sign)
    EditText etSign;
    @BindView(R.id.et_age)
    EditText etAge;
    @BindView(R.id.et_weight)
    EditText etWeight;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    /**
     * The first User row from LitePal, edited in place by the form, the portrait upload and the
     * registration reply; it is saved only when updateUserProfile or registerEmail succeeds.
     */
    private User user;
    /**
     * Stays null until a city lookup succeeds; onConfirm falls back to a fixed city while it is
     * null.
     */
    private CityInfo cityInfo;
    private LocationManager locationManager;//系统定位管理
    private Disposable disposable;
    private Disposable callbackDisposable;
    /**
     * lat and lng are filled from either the cached GPS fix or the first received fix before
     * getCity sends them.
     */
    private double lat; // 纬度
    private double lng; // 经度
    /**
     * Set before the request is sent, so only one city lookup runs even if several fixes arrive;
     * it is never reset, so a lookup that fails is not retried on this screen.
     */
    private boolean isGetCity = false;

    /**
     * Taken from the intent extras; a non-empty email makes onConfirm send the registration
     * request instead of the profile update.
     */
    private String email;
    private String psw;
    private String code;

    /**
     * Matched in onActivityResult to route the picture selector's result to uploadPortrait.
     */
    private static final int REQUEST_CODE_UPDATE_PORTRAIT = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.register_activity_detail_complete;
    }

    @Override
    protected void initParam() {
        super.initParam();
        // initView dereferences this object directly, so a User row is expected to exist before
        // this screen opens.
        user = LitePal.findFirst(User.class);
        // Extras are optional; without them all three stay null and onConfirm takes the
        // profile-update path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            email = bundle.getString("email");
            psw = bundle.getString("psw");
            code = bundle.getString("code");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        etNickname.setText(user.getNickname());
        // Stored ages below 2 count as unset and show 20, so 0 shows 20 while 35 shows 35; weights
        // below 10 likewise show 50.
        if (user.getAge() < 2) {
            etAge.setText(String.valueOf(20));
        } else {
            etAge.setText(String.valueOf(user.getAge()));
        }
        if (user.getWeight() < 10) {
            etWeight.setText(String.valueOf(50));
        } else {
            etWeight.setText(String.valueOf(user.getWeight()));
        }

        // 设置默认为男性
        user.setGender("0");

        // The gender was just set to "0", so this always shows the male label on entry; onSetSex
        // is the only way to change it here.
        if ("0".equals(user.getGender())) {
            tvSex.setText(getString(R.string.person_info_set_male));
        } else {
            tvSex.setText(getString(R.string.person_info_set_female));
        }
        // Puts the cursor after the prefilled nickname.
        etNickname.setSelection(etNickname.getText().toString().length());

        // Shows the stored portrait; a successful upload later replaces it through
        // updatePortraitSetView.
        GlideUtil.loadImageViewDefaultPortrait(this, user.getPortrait(), imgUserPortrait);
    }

    @Override
    protected void initData() {
        super.initData();
        // Kept in a field so that getLocation, onLocationChanged and onDestroy all use the same
        // manager and the same listener registration.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // If both permissions are already held, the location is read at once. Otherwise an
        // explanation dialog comes first, and the system request is made only after the user
        // agrees. A partial grant (all is false) is treated like a refusal: a toast is shown and
        // no location is read.
        if (XXPermissions.isGranted(this, permission)) {
            getLocation();
        } else {
            PermissionUtils.showPermissionTip(this, getString(R.string.app_accept_location_description), granted -> {
                if (granted) {
                    XXPermissions.with(this)
                            .permission(permission)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (!all) {
                                        showShortToast(getString(R.string.start_permission_refuse));
                                    } else {
                                        getLocation();
                                    }
                                }
                            });
                } else {
                    showShortToast(getString(R.string.start_permission_refuse));
                }
            });
        }
        // The FCM token fetch starts whatever the permission outcome, because the location flow
        // above is asynchronous.
        initFcmToken();
    }

    private void getLocation() {
        if (locationManager != null) {
            // Returns silently unless at least one of the two location permissions is granted; the
            // LocationManager calls below need it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Only the GPS provider's cached fix is checked. If there is none, updates come from
            // GPS when it is enabled, otherwise from the network provider, at most every 2000 ms
            // and every 2 m of movement.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
                getCity();
            } else {
                if (isGPSEnable(this)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, this);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, this);
                }
            }
        }
    }

    private void getCity() {
        if (!isGetCity) {
            isGetCity = true;
            // The reply reaches the shared callBack and is recognised by func "getCityByLatLng";
            // the disposable is kept so that onDestroy can cancel a request still in flight.
            callbackDisposable = EasyHttp.get("bk_getCityByLatLng")
                    .params("ton", user.getToken())
                    .params("lat", String.valueOf(lat))
                    .params("lng", String.valueOf(lng))
                    .execute(callBack);
        }
    }

    @OnClick({R.id.tv_sex,
            R.id.img_btn_back,
            R.id.btn_confirm,
            R.id.img_user_portrait})
    public void onViewClicked(View view) {
        // Dispatches the clicks bound by ButterKnife to the matching handler.
        switch (view.getId()) {
            case R.id.img_btn_back:
                back();
                break;
            case R.id.btn_confirm:
                onConfirm();
                break;
            case R.id.tv_sex:
                onSetSex();
                break;
            case R.id.img_user_portrait:
                updatePortrait();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to the same exit dialog as the back button; returning true consumes
        // the key, so the activity is not finished without confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Only the confirm action finishes the activity; cancel just closes the dialog and the
        // form is kept.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.register_detail_exit))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    private void onSetSex() {
        new BikeBottomSheet.BottomListSheetBuilder(this)
                .addItem(getString(R.string.person_info_set_male))
                .addItem(getString(R.string.person_info_set_female))
                .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    // Position 0 sets gender "0" with the male label, and position 1 sets "1" with
                    // the female label. The label and the User field change together, so onConfirm
                    // sends what is shown.
                    switch (position) {
                        case 0:
                            tvSex.setText(getString(R.string.person_info_set_male));
                            user.setGender("0");
                            break;
                        case 1:
                            tvSex.setText(getString(R.string.person_info_set_female));
                            user.setGender("1");
                            break;
                        default:
                            break;
                    }
                })
                .build()
                .show();
    }

    private void onConfirm() {
        String nickname = etNickname.getText().toString();
        String age = etAge.getText().toString();
        String weight = etWeight.getText().toString();
        // Checks nickname, then age, then weight; the first empty field shows its toast and stops
        // the submit.
        if (StringUtil.isEmpty(nickname)) {
            showShortToast(getString(R.string.register_detail_nickname_empty));
            return;
        } else if (StringUtil.isEmpty(age)) {
            showShortToast(getString(R.string.register_detail_nickname_age));
            return;
        } else if (StringUtil.isEmpty(weight)) {
            showShortToast(getString(R.string.register_detail_nickname_weight));
            return;
        }
        int a = Integer.parseInt(age);
        int w = Integer.parseInt(weight);
        // Age must be from 1 to 99 and weight from 0 to 270, inclusive. For example, age 100 or
        // weight 271 is rejected with a toast and nothing is changed on the User.
        if (a < 1 || a > 99) {
            showShortToast(getString(R.string.person_info_set_age_tip_error));
            return;
        }

        if (w < 0 || w > 270) {
            showShortToast(getString(R.string.person_info_set_weight_tip_error));
            return;
        }
        String sign = etSign.getText().toString();
        // An empty signature is sent as a single space.
        if (StringUtil.isEmpty(sign)) {
            sign = " ";
        }
        user.setNickname(nickname);
        user.setAge(a);
        user.setWeight(w);
        user.setSignature(sign);
        // If no city was resolved (permission refused, no fix yet, or a failed lookup), city id 2
        // and the fixed name are used; otherwise the CityInfo id is cast to int.
        if (cityInfo == null) {
            user.setCityId(2);
            user.setCityName("北京");
        } else {
            user.setCityId((int) cityInfo.getCityId());
            user.setCityName(cityInfo.getChName());
        }

        // With an email extra, the request registers the account, sending the code, password and
        // all profile fields under the current token.
        if (!StringUtil.isEmpty(email)) {
            showCustomLoadingDialog(getString(R.string.register_email));
            EasyHttp.post("bk_registerEmail")
                    .params("ton", user.getToken())
                    .params("nickname", user.getNickname())
                    .params("signature", user.getSignature())
                    .params("email", email)
                    .params("verifyCode", code)
                    .params("password", psw)
                    .params("portrait", "" + user.getPortrait())
                    .params("gender", user.getGender())
                    .params("age", String.valueOf(user.getAge()))
                    .params("weight", String.valueOf(user.getWeight()))
                    .params("cityId", String.valueOf(user.getCityId()))
                    .execute(callBack);
        } else {
            // Without an email, only the profile fields are updated for the existing token's
            // account.
            showCustomLoadingDialog(getString(R.string.register_detail_setting));
            EasyHttp.post("user_updateUserProfile")
                    .params("ton", user.getToken())
                    .params("nickname", user.getNickname())
                    .params("signature", user.getSignature())
                    .params("portrait", user.getPortrait())
                    .params("gender", user.getGender())
                    .params("age", String.valueOf(user.getAge()))
                    .params("weight", String.valueOf(user.getWeight()))
                    .params("cityId", String.valueOf(user.getCityId()))
                    .execute(callBack);
        }
    }

    /**
     * Shared by the city lookup, the registration and the profile update. Errors are passed on as
     * null, so handleCallBack only closes the loading dialog and shows no message.
     */
    private SimpleCallBack<String> callBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleCallBack(null);
        }

        @Override
        public void onSuccess(String t) {
            handleCallBack(t);
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix stops further updates before getCity runs, so listener fixes lead
        // to at most one lookup.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            getCity();
        }
    }

    /**
     * Provider status and enable or disable events are ignored; if no fix arrives, onConfirm uses
     * the fallback city.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Queries the system service again rather than the field; returns false when the service is
     * unavailable.
     */
    private boolean isGPSEnable(Context context) {
        boolean isOpen = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isOpen;
    }

    private void handleCallBack(String t) {
        // Runs first for every reply, including the city lookup, which never opened the dialog
        // itself.
        closeCustomLoadingDialog();
        // A null reply (any request error) or an empty body ends here without any message.
        if (StringUtil.isEmpty(t)) {
            return;
        }
        try {
            // Both "status" and "func" are required; a missing key throws a JSONException, which
            // is caught below and only printed.
            JSONObject ret = new JSONObject(t);
            String status = ret.getString("status");
            String func = ret.getString("func");
            if ("ok".equals(status)) {
                if ("getCityByLatLng".equals(func)) {
                    // Only the "city" object is kept, for onConfirm to read later.
                    cityInfo = JSON.parseObject(ret.getJSONObject("city").toString(), CityInfo.class);
                } else if ("updateUserProfile".equals(func)) {
                    // The edited User is saved locally, then MainActivity opens 100 ms later
                    // through the portrait view's message queue.
                    user.save();
                    imgUserPortrait.postDelayed(() -> goToMainActivity(), 100);
                } else if ("registerEmail".equals(func)) {

                    // The entered password is set first and then overwritten by the server's
                    // value. The account id, names, email, portrait and city are copied from the
                    // returned "user" object before saving.
                    user.setPassword(psw);

                    JSONObject j = ret.getJSONObject("user");
                    User u = new User(j);
                    user.setAccountid(u.getAccountid());
                    user.setPassword(u.getPassword());
                    user.setNickname(u.getNickname());
                    user.setEmail(u.getEmail());
                    user.setUsername(u.getUsername());
                    user.setPortrait(u.getPortrait());
                    user.setCityId(u.getCityId());

                    user.save();

                    showShortToast(getString(R.string.register_email_register_success));
                    imgUserPortrait.postDelayed(() -> goToMainActivity(), 100);
                }
            } else {
                // A failure status shows a toast only for the profile update and the registration;
                // a failed city lookup stays silent.
                if ("updateUserProfile".equals(func)) {
                    showShortToast(getString(R.string.register_detail_set_fail));
                } else if ("registerEmail".equals(func)) {
                    showShortToast(getString(R.string.register_email_register_fail));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePortrait() {
        // The selector's thumbnail size is a square of a quarter of the screen width; for example,
        // a 1080 px wide screen gives 270 by 270.
        int width = QMUIDisplayHelper.getScreenWidth(this) / 4;
        int height = width;

        // Single image from the gallery or the camera, cropped with a 1:1 starting ratio that may
        // be adjusted freely and compressed into the app's share directory. The result comes back
        // in onActivityResult with REQUEST_CODE_UPDATE_PORTRAIT.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_Sina_style)
                .selectionMode(PictureConfig.SINGLE)
                .imageSpanCount(4)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .enableCrop(true)
                .compress(true)
                .synOrAsy(false)
                .compressSavePath(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE))
                .glideOverride(width, height)
                .withAspectRatio(1, 1)
                .showCropFrame(true)
                .showCropGrid(true)
                .freeStyleCropEnabled(true)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(120)
                .forResult(REQUEST_CODE_UPDATE_PORTRAIT);//结果回调onActivityResult code

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here, so no upload starts.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_UPDATE_PORTRAIT) {
            uploadPortrait(data);
        }
    }

    private void uploadPortrait(Intent data) {
        List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
        String localDyPath;
        // Uses the compressed file when compression ran and gave a path, otherwise the original;
        // an empty selection does nothing.
        if (selected.size() > 0) {
            LocalMedia media = selected.get(0);
            if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
                localDyPath = media.getCompressPath();
            } else {
                localDyPath = media.getPath();
            }
            File file = new File(localDyPath);
            // A missing file ends the upload silently.
            if (!file.exists()) {
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            try {
                // The file goes in the multipart field "Image"; if it cannot be opened, a failure
                // toast is shown and no request is sent.
                params.put("Image", file);
            } catch (FileNotFoundException e) {
                showShortToast(getString(R.string.person_info_set_portrait_fail));
                return;
            }
            showCustomLoadingDialog(getString(R.string.person_info_set_uploading));
            // Captured so that both callbacks can delete the local file after the request ends.
            String bgImageUrl = localDyPath;
            // The token travels as a query parameter; the reply arrives in one of the handlers
            // below.
            client.post("https://api.sportclient.example/bk_uploadPortrait?ton=" + user.getToken(), params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(String error, Throwable e) {
                    // On failure the dialog closes, a toast is shown and the local file is
                    // deleted; the User keeps its old portrait.
                    closeCustomLoadingDialog();
                    showShortToast(getString(R.string.person_info_set_upload_fail));
                    FileUtil.deleteFileByPath(bgImageUrl);
                    super.onFailure(error, e);
                }

                @Override
                public void onSuccess(JSONObject ret) {
                    closeCustomLoadingDialog();
                    try {
                        String status = ret.getString("status");
                        String func = ret.getString("func");
                        // Only status "ok" with func "uploadPortrait" changes the portrait, and
                        // only on the in-memory User. It is saved when the registration or profile
                        // update succeeds; any other reply leaves the old portrait and shows no
                        // message.
                        if ("ok".equals(status)) {
                            if ("uploadPortrait".equals(func)) {
                                // 个人头像
                                String portrait = ret.getString("imagePath");
                                user.setPortrait(portrait);
                                updatePortraitSetView(portrait);
                                showShortToast(getString(R.string.person_info_set_portrait_success));
                            }
                        }
                    } catch (JSONException e) {
                        showShortToast(getString(R.string.person_info_set_upload_fail));
                    }
                    // Deletes the local file after every reply, including one that failed to
                    // parse.
                    FileUtil.deleteFileByPath(bgImageUrl);
                }
            });
        }
    }

    private void updatePortraitSetView(String imagePath) {
        // Skips the load when the view reference is null.
        if (null != imgUserPortrait) {
            GlideUtil.loadImageViewDefaultPortrait(this, imagePath, imgUserPortrait);
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent();
        // CLEAR_TOP with the following finish keeps the user from returning to this form with
        // back.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MainActivity.class, intent);
        finish();
    }

    private void initFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is only logged; registration goes on without it.
                        if (!task.isSuccessful()) {
                            LogUtil.e(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        if (null != task.getResult()) {
                            String token = task.getResult();
                            // The token is stored only when it is non-empty and no token has been
                            // saved yet, so an existing stored token is never overwritten here.
                            if (!StringUtil.isEmpty(token) && StringUtil.isEmpty(ShareUtil.getGetFcmToken(AppApplication.getContext()))) {
                                ShareUtil.saveFcmToken(AppApplication.getContext(), token);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a city lookup still in flight and removes the location listener, so no reply or
        // fix reaches this activity after it is destroyed.
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (callbackDisposable != null) {
            EasyHttp.cancelSubscription(callbackDisposable);
            callbackDisposable = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
