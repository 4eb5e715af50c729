/*
 * Shows one user's profile screen: header picture, avatar, name, signature, gender, age, level,
 * follow counts, ride statistics, and a row of medals and album photos. The activity builds views
 * and forwards every click to PersonInfoContract's presenter. The presenter pushes data back
 * through the IPersonInfoView callbacks (show*, set*). The presenter gets the intent extras in
 * initParam before initView asks it for user info, so it is set up before its first query. The
 * activity registers with EventBus in initParam and unregisters in onDestroy, and refetches user
 * info when a matching UserEvent arrives.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonInfoContract;
import cn.cydavex.blackbirdinternational.event.user.UserEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.user.PersonInfoPresenter;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIAppBarLayout;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
 * 作用： 个人信息Activity
 */
public class PersonInfoActivity extends BaseMvpCompatActivity<PersonInfoContract.AbstractPersonInfoPresenter>
        implements
        PersonInfoContract.IPersonInfoView {

    @BindView(R.id.img_person_bg)
    ImageView imgPersonBg;
    @BindView(R.id.img_person_level)
    ImageView imgPersonLevel;
    @BindView(R.id.ll_person_age_bg)
    LinearLayout llPersonAgeBg;
    @BindView(R.id.tv_person_age)
    TextView tvPersonAge;
    @BindView(R.id.img_person_gender)
    ImageView imgPersonGender;
    @BindView(R.id.tv_person_sign)
    TextView tvPersonSign;
    @BindView(R.id.tv_person_user_name)
    TextView tvPersonUserName;
    @BindView(R.id.iv_person_portrait)
    ImageView ivPersonPortrait;
    @BindView(R.id.tv_person_follow)
    TextView tvPersonFollow;
    @BindView(R.id.tv_person_follower)
    TextView tvPersonFollower;
    @BindView(R.id.rl_dynamic_state)
    RelativeLayout rlDynamicState;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.ll_person_follow)
    LinearLayout llPersonFollow;
    @BindView(R.id.ll_person_follower)
    LinearLayout llPersonFollower;
    @BindView(R.id.ll_person_medal)
    LinearLayout llPersonMedal;
    @BindView(R.id.ll_person_gallery)
    LinearLayout llPersonGallery;
    @BindView(R.id.rl_person_medal)
    RelativeLayout rlPersonMedal;
    @BindView(R.id.rl_person_gallery)
    RelativeLayout rlPersonGallery;
    @BindView(R.id.app_bar)
    QMUIAppBarLayout appBarLayout;
    @BindView(R.id.collapsing_top_bar_layout)
    QMUICollapsingTopBarLayout collapsingTopBarLayout;

    /**
     * Ride statistic cells, filled only by showSportInfo.
     */
    @BindView(R.id.tv_person_ride_distance)
    AutofitTextView tvPersonRideDistance;
    @BindView(R.id.tv_person_ride_times)
    AutofitTextView tvPersonRideTimes;
    @BindView(R.id.tv_person_ride_time)
    AutofitTextView tvPersonRideTime;
    @BindView(R.id.tv_person_ride_avg_speed)
    AutofitTextView tvPersonRideAvgSpeed;
    @BindView(R.id.tv_person_ride_slopes)
    AutofitTextView tvPersonRideSlopes;
    @BindView(R.id.tv_person_ride_calorie)
    AutofitTextView tvPersonRideCalorie;

    /**
     * Follow or unfollow toggle, shown only when viewing another user; its measured width also
     * sizes btnPersonMessage.
     */
    @BindView(R.id.btn_attention)
    Button btnAttention;
    @BindView(R.id.btn_person_message)
    QMUIRoundButton btnPersonMessage;

    // 当个护好友昵称
    private String nickName;


    @Override
    protected int getLayoutId() {
        return R.layout.person_activity_info;
    }

    @Override
    public BasePresenter initPresenter() {
        return PersonInfoPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        // These flags and the status bar setup run before super.initParam so the base class sees
        // the non-default mode and the translucent dark status bar. getExtras returns null when
        // the intent carries no extras, and the presenter receives that value as is.
        isDefaultMode = false;
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        super.initParam();
        Bundle bundle = getIntent().getExtras();

        mPresenter.initParam(bundle);

        // Registered here and released in onDestroy; onUpdateUserInfo only receives events between
        // these two points.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setNickName(String nickName) {
        // Stored only so the collapsing toolbar listener in initTopBar can show it as the
        // collapsed title; until the presenter calls this, the title stays empty.
        this.nickName = nickName;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The toolbar and its offset listener are set up before the presenter starts loading, so
        // nickName delivered later is picked up on the next scroll.
        initTopBar();

        mPresenter.getUserInfo();
    }

    private void initTopBar() {
        // The back arrow just finishes the activity, with no result set.
        topBar.addLeftImageButton(R.drawable.icon_left_back_white, R.id.top_bar_btn_left_back).setOnClickListener(v ->
                finish());


        // A transparent expanded title hides the toolbar text while the header is open; the
        // listener below sets or clears the text as the bar collapses.
        collapsingTopBarLayout.setExpandedTitleColor(this.getResources().getColor(R.color.transparent));
        collapsingTopBarLayout.setCollapsedTitleTextColor(this.getResources().getColor(R.color.white));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read lazily on the first callback, when layout has produced
                // a real value, and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset runs from 0 (expanded) down to -scrollRange, so the sum is 0 only
                // when fully collapsed. isShow starts true, so the first non-collapsed offset
                // clears the title once, and later offsets skip setTitle until the bar collapses
                // again.
                if (scrollRange + verticalOffset == 0) {
                    if (!StringUtil.isEmpty(nickName)) {
                        collapsingTopBarLayout.setTitle(nickName);
                    }
                    isShow = true;
                } else if (isShow) {

                    collapsingTopBarLayout.setTitle("");
                    isShow = false;
                }
            }
        });


        // Caps the name at half the screen minus 20dp. For example, a 1080px wide screen at
        // density 3 gives 1080/2 - 60 = 480px.
        int maxWidth = QMUIDisplayHelper.getScreenWidth(this) / 2 - QMUIDisplayHelper.dp2px(this, 20);
        tvPersonUserName.setMaxWidth(maxWidth);
    }

    @Override
    public void showLocUserInfo(String nickName, String portraitUrl) {
        // Empty values are skipped so a blank local cache never overwrites text or an avatar that
        // is already shown.
        if (!StringUtil.isEmpty(nickName)) {
            tvPersonUserName.setText(nickName);
        }

        if (!StringUtil.isEmpty(portraitUrl)) {
            GlideUtil.loadImageViewDefaultPortrait60(this, portraitUrl, ivPersonPortrait);
        }


    }

    @Override
    public void showMessageView(boolean isShow) {

        // The 100ms delay lets btnAttention be laid out after becoming visible, so
        // getMeasuredWidth returns a real width. The message button then copies that width and
        // appears beside it.
        if (isShow) {
            btnAttention.setVisibility(View.VISIBLE);
            btnAttention.postDelayed(() -> {
                int width = btnAttention.getMeasuredWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnPersonMessage.getLayoutParams();
                layoutParams.width = width;
                btnPersonMessage.setLayoutParams(layoutParams);
                btnPersonMessage.setVisibility(View.VISIBLE);
            }, 100);
        } else {
            // The other branch is the owner's own profile: a settings button is added to the top
            // bar instead. INVISIBLE rather than GONE keeps both buttons' layout space.
            topBar.addRightImageButton(R.drawable.icon_vector_person_info_set, R.id.top_bar_right_btn).setOnClickListener(v -> {
                mPresenter.goToPersonInfoSetActivity();
            });

            btnPersonMessage.setVisibility(View.INVISIBLE);
            btnAttention.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMedalAndAlbum(User user) {

        if (!StringUtil.isEmpty(user.getPortrait())) {
            GlideUtil.loadImageViewDefaultPortrait60(this, user.getPortrait(), ivPersonPortrait);
        }

        llPersonMedal.getLayoutParams();

        List<Honor> honorList = user.getHonors();
        List<Album> albumList = user.getAlbums();

        // Both rows are cleared first so that calling this method again rebuilds them instead of
        // appending duplicates.
        llPersonMedal.removeAllViews();
        llPersonGallery.removeAllViews();

        if (honorList != null && honorList.size() > 0) {
            // At most four medals share the screen width minus 35dp. For example, (1080 - 105) / 4
            // = 243px square cells at density 3. A list of two uses two cells of that same width,
            // not wider ones.
            int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
            screenWidth = screenWidth - QMUIDisplayHelper.dp2px(this, 35);
            int defaultLen = 4;
            int width = screenWidth / defaultLen;

            int honorLen = defaultLen;
            if (honorList.size() < defaultLen) {
                honorLen = honorList.size();
            }

            int padding = QMUIDisplayHelper.dp2px(this, 10);

            int languageType = MultiLanguageUtil.getInstance().getLanguageType();

            for (int i = 0; i < honorLen; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, width);
                // Only cells after the first get a 5dp left gap, so the row starts flush.
                if (i != 0) {
                    params2.leftMargin = QMUIDisplayHelper.dp2px(this, 5);
                }
                imageView.setLayoutParams(params2);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.drawable.bg_user_info_medal);

                // 非中文环境使用英文勋章图标
                String medalIconUrl = honorList.get(i).getMedalIcon();
                // Any language type other than 2 takes the English icon URL.
                if (languageType != 2) {
                    medalIconUrl = honorList.get(i).getMedalIconEn();
                }

                GlideUtil.loadImageViewDefaultAnimWithOutPlace(this,
                        medalIconUrl, imageView);
                llPersonMedal.addView(imageView);
            }
        } else {
            // An empty or null honor list shows a centered placeholder text instead of icons; the
            // row's gravity is changed so the text sits in the middle.
            TextView textView = new TextView(this);
            textView.setText(getString(R.string.user_info_no_medal));
            textView.setTextColor(this.getResources().getColor(R.color.black_middle));
            textView.setGravity(Gravity.CENTER);

            llPersonMedal.setGravity(Gravity.CENTER);
            llPersonMedal.addView(textView);

        }


        if (albumList != null && albumList.size() > 0) {
            // Up to three album thumbnails share the screen width minus 30dp. For example, (1080 -
            // 90) / 3 = 330px square cells.
            int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
            screenWidth = screenWidth - QMUIDisplayHelper.dp2px(this, 30);

            int defaultLen = 3;
            int width = screenWidth / defaultLen;

            int albumLen = defaultLen;
            if (albumList.size() < defaultLen) {
                albumLen = albumList.size();
            }

            MultiTransformation roundMultiTransformation = null;

            roundMultiTransformation = new MultiTransformation<>(
                    new CenterCrop(),
                    new RoundedCornersTransformation(QMUIDisplayHelper.dp2px(this, 5), 0));

            // Center-crop plus 5dp rounded corners, cached as the transformed resource and decoded
            // at the cell size. One options object is shared by all thumbnails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ibike_logo_small_bg)
                    .error(R.drawable.ibike_logo_small_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transform(roundMultiTransformation)
                    .override(width, width);

            for (int i = 0; i < albumLen; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, width);
                if (i != 0) {
                    params2.leftMargin = QMUIDisplayHelper.dp2px(this, 5);
                }
                imageView.setLayoutParams(params2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                GlideUtil.loadImageView(this, albumList.get(i).getPhotoPreUrl(), imageView, options);
                llPersonGallery.addView(imageView);
            }
        } else {
            TextView textView = new TextView(this);
            textView.setText(getString(R.string.user_info_no_gallery));
            textView.setTextColor(this.getResources().getColor(R.color.black_middle));
            textView.setGravity(Gravity.CENTER);

            llPersonGallery.setGravity(Gravity.CENTER);
            llPersonGallery.addView(textView);
        }
    }

    @Override
    public void showNetUserInfo(User user, boolean isSelf) {
        // The nickname is set unconditionally, while an empty signature leaves any earlier text in
        // place.
        tvPersonUserName.setText(user.getNickname());

        if (!StringUtil.isEmpty(user.getSignature())) {
            tvPersonSign.setText(user.getSignature());
        }

        String gender = user.getGender();

        // Only "0" and "1" change the background and icon, to the male-named and female-named
        // drawables respectively; any other value keeps what the layout already shows.
        if ("0".equals(gender)) {
            llPersonAgeBg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_person_bg_male));
            imgPersonGender.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_vector_person_male));
        } else if ("1".equals(gender)) {
            llPersonAgeBg.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_person_bg_female));
            imgPersonGender.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_vector_person_female));
        }

        LevelUtils.setLevelSmallIcon(user.getLevel(), imgPersonLevel);

        // The number is concatenated with an empty string because setText with a bare int would be
        // treated as a resource id.
        tvPersonAge.setText(user.getAge() + "");

        tvPersonFollower.setText(user.getFollowCount() + "");
        tvPersonFollow.setText(user.getFriendCount() + "");

        if (!StringUtil.isEmpty(user.getHeadPicture())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.img_person_top_bg)
                    .error(R.drawable.img_person_top_bg);

            // 去掉 "@" 之后的图片处理参数
            if (user.getHeadPicture().contains("@")) {
                GlideUtil.loadImageView(this,
                        user.getHeadPicture().substring(0, user.getHeadPicture().lastIndexOf("@")),
                        imgPersonBg, options);
            } else {
                GlideUtil.loadImageView(this, user.getHeadPicture(), imgPersonBg, options);
            }

        }


        // The follow button text is set only when viewing someone else; on the user's own profile
        // the button was hidden by showMessageView.
        if (!isSelf) {
            if (user.isFollowed()) {
                btnAttention.setText(getString(R.string.person_info_attention_cancel));
            } else {
                btnAttention.setText(getString(R.string.person_info_attention));
            }
        }

    }

    @Override
    public void setAttentionView(String txt) {
        // The null check lets the presenter call this after the view bindings may no longer be
        // available.
        if (btnAttention != null) {
            btnAttention.setText(txt);
        }
    }


    @Override
    public void showUpdateHomeBg(String url) {
        // No placeholder is set, so the old header picture stays visible until the new one loads;
        // the default picture is shown only on error.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.img_person_top_bg);

        GlideUtil.loadImageView(this, url, imgPersonBg, options);
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void showSportInfo(SportInfo sportInfo) {
        // The distance in metres is divided by 1000 and rounded to two places. For example, 12345
        // gives 12.345 before PublicUtils.doubleRound.
        double distance = PublicUtils.doubleRound((double) sportInfo.getDistance() / 1000, 2);
        tvPersonRideDistance.setText(String.valueOf(distance));

        tvPersonRideTimes.setText(String.valueOf(sportInfo.getSportTimes()));

        tvPersonRideTime.setText(PublicUtils.secondToString2(sportInfo.getDuration()));

        // m/s 转换为 km/h
        double avgSpeed = sportInfo.getDistance() / (double) sportInfo.getDuration() * 3.6;
        tvPersonRideAvgSpeed.setText(String.valueOf(PublicUtils.doubleRound(avgSpeed, 2)));

        // The climb value gets the same scaling as distance: divided by 1000 and rounded to two
        // places.
        double heightDistance = PublicUtils.doubleRound((double) sportInfo.getHeightDistance() / 1000, 2);
        tvPersonRideSlopes.setText(String.valueOf(heightDistance));

        tvPersonRideCalorie.setText(String.valueOf(sportInfo.getCalories()));
    }

    // 布局Layout Id与View的点击事件，两者绑定
    @OnClick({R.id.btn_person_message, R.id.btn_attention, R.id.iv_person_portrait,
            R.id.ll_person_follow,
            R.id.ll_person_follower,
            R.id.rl_dynamic_state,
            R.id.ll_person_medal, R.id.rl_person_medal,
            R.id.ll_person_gallery, R.id.rl_person_gallery,
            R.id.img_person_bg})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.img_person_bg:
                // The presenter gets the screen width and the header's current on-screen height,
                // taken at click time after layout.
                int width = QMUIDisplayHelper.getScreenWidth(mContext);
                int height = imgPersonBg.getHeight();
                mPresenter.onHomeBgClick(this, width, height);
                break;
            case R.id.btn_person_message:
                mPresenter.goToChatActivity();
                break;
            case R.id.btn_attention:
                mPresenter.onAttentionClick();
                break;
            case R.id.iv_person_portrait:
                mPresenter.goToPortraitActivity();
                break;
            case R.id.ll_person_follow:
                mPresenter.goToMeFollowActivity();
                break;
            case R.id.ll_person_follower:
                mPresenter.goToFollowMeActivity();
                break;
            case R.id.rl_dynamic_state:
                mPresenter.goToRecordPersonActivity();
                break;

            // The label row and the surrounding container both lead to the same medal screen; the
            // gallery cases below work the same way.
            case R.id.ll_person_medal:
            case R.id.rl_person_medal:
                mPresenter.goToPersonMedal();
                break;
            case R.id.ll_person_gallery:
            case R.id.rl_person_gallery:
                mPresenter.goToPersonGallery();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onUpdateUserInfo(UserEvent userEvent) {
        // Only type 1 reacts: it posts a HomeEvent of type 4 so other subscribers can refresh,
        // then reloads this profile from the network.
        if (userEvent.getType() == 1) {
            HomeEvent homeEvent = new HomeEvent();
            homeEvent.setType(4);
            EventBus.getDefault().post(homeEvent);

            mPresenter.getNetUserInfo();
        }
    }

    @Override
    public void showCustomDialogView(String message) {
        showCustomLoadingDialog(message);
    }

    @Override
    public void closeCustomDialogView() {
        closeCustomLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded, including ones this activity did not start; the presenter
        // decides which request codes matter.
        mPresenter.onActivityResult(PersonInfoActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.onDestroy();

        // The isRegistered guard avoids an EventBus error if initParam never reached register, for
        // example when an earlier step threw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
