/*
 * Drives the home screen: a header with the user's profile, level, distances and score, over a
 * three-page ViewPager (HomeRecommendFragment, HomeMomentsFragment, HomeMineFragment) tied to a
 * QMUI tab strip. Loading, navigation and level logic go through the presenter, which reports back
 * through the view methods here (showUserInfo, updateUserData, updateUserLevel and the rest). A
 * pull or a tab double-tap posts a HomeEvent typed by the current page, and the spinner closes
 * only when a type 2 HomeEvent comes back through EventBus and finishRefresh clears isRefresh.
 * EventBus registration starts in initParam and is undone in onDestroy. initData must fill tabList
 * before showTab builds the pages and tabs.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.home.HomeContract;
import cn.cydavex.blackbirdinternational.event.message.MessageUpdateEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentTabSign;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.honor.activity.HonorGrantActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentListActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.home.HomePresenter;
import cn.cydavex.blackbirdinternational.util.LevelUtils;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MedalUtils;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.adapter.BaseViewPagerFragmentAdapter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;
import cn.cydavex.sdk.util.ScreenUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.LitePal;

/**
 * HomeFragment 首页碎片
 *
 */
public class HomeFragment extends BaseMvpCompatFragment<HomeContract.AbstractHomePresenter> implements HomeContract.IHomeView {
    /**
     * Tag for the log lines in goToGrantLevel and updateUserLevel.
     */
    private static final String TAG = "HomeFragment";

    /**
     * Static, so shared by every instance; checkVersion returns early while either flag is true,
     * and nothing in this class sets them.
     */
    public static boolean isAnimationStart;
    public static boolean isPause;
    /**
     * Filled by showTab in the same order as tabList, so page index i shows the title at index i.
     */
    private List<Fragment> fragments;

    //title
    @BindView(R.id.img_btn_home_add)
    ImageButton imgBtnHomeAdd;
    @BindView(R.id.top_blackbird)
    TextView topTitleView;
    @BindView(R.id.btn_test)
    TextView btnTest;
    @BindView(R.id.img_btn_home_message)
    ImageButton imgBtnHomeMessage;
    @BindView(R.id.tv_home_message_count)
    TextView tvHomeMessageCount;
    @BindView(R.id.tab_segment)
    QMUITabSegment tabSegment;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;
    //个人信息
    @BindView(R.id.tv_home_user_name)
    TextView tvHomeUserName;
    @BindView(R.id.ll_person_follow_val)
    TextView tvHomeUserFollow;
    @BindView(R.id.ll_person_fans_val)
    TextView tvHomeUserFans;
    @BindView(R.id.iv_home_portrait)
    ImageView ivHomePortrait;
    @BindView(R.id.ll_home_user_level)
    LinearLayout llHomeUserLevel;
    @BindView(R.id.img_home_user_level)
    ImageView imgHomeUserLevel;
    @BindView(R.id.tv_home_user_level)
    TextView tvHomeUserLevel;
    @BindView(R.id.img_btn_home_sync_record)
    ImageButton sycnRecordButton;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_year_distance)
    TextView tvYearDistance;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.ll_home_user_medal)
    LinearLayout llHomeUserMedal;
    /**
     * Set when a pull starts and cleared only by finishRefresh, so repeated pulls fire one
     * onMomentRefresh until the refresh completes.
     */
    private boolean isRefresh = false;

    /**
     * Level shown in the header and passed to the medal screen; stays 0 until showUserLevel or
     * updateUserLevel sets it.
     */
    private int level = 0;
    private ArrayList<String> tabList;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public BasePresenter initPresenter() {
        return HomePresenter.getInstance();
    }

    @Override
    public void initParam() {
        super.initParam();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view,Bundle savedInstanceState) {
        //下拉刷新
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Offset is 0 only when the app bar is fully expanded; any collapse makes it negative,
            // which turns pulling off so scrolling the collapsed content never starts a refresh.
            if (verticalOffset >= 0) {
                pullToRefresh.setEnabled(true);
            } else {
                pullToRefresh.setEnabled(false);
            }
        });
        pullToRefresh.setRefreshOffsetCalculator(new QMUICenterGravityRefreshOffsetCalculator());
        pullToRefresh.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // Without this guard a second pull during a pending refresh would post another
                // HomeEvent.
                if (!isRefresh){
                    isRefresh = true;
                    onMomentRefresh();
                }

            }
        });
        // The test button is shown only in debug builds; the long-press and click handlers below
        // stay bound either way.
        if (Constants.IS_DEBUG){
            btnTest.setVisibility(View.VISIBLE);
        }else {
            btnTest.setVisibility(View.GONE);
        }
        // 设置标题的宽度为页面的一半
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topTitleView.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth(mContext) / 2;
        topTitleView.setLayoutParams(layoutParams);

    }

    @Override
    protected void initData() {
        super.initData();
        // Both lists must exist before showTab, which adds to fragments and reads tabList.
        fragments = new ArrayList<>();
        tabList = new ArrayList<>();
        tabList.add(getString(R.string.home_moments));
        tabList.add(getString(R.string.person_info_follow));
        tabList.add(getString(R.string.home_mine));
        showTab();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load passes true, while the refreshes from events and level grants pass false.
        mPresenter.getUserInfo(true);
        mPresenter.getUserYearInfo(true);
        mPresenter.initTTS();
        mPresenter.uploadRecord();
        // Returning false leaves the long press unconsumed, so Android also delivers the normal
        // click on release and onViewClicked runs mPresenter.test() as well.
        btnTest.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                startNewActivity(SegmentListActivity.class);
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync button is shown only when a GPS device name is stored; INVISIBLE keeps its
        // layout space. Checking on every resume picks up changes made on other screens.
        if (!ShareUtil.getGpsDeviceName(AppApplication.getContext()).isEmpty()) {
            sycnRecordButton.setVisibility(View.VISIBLE);
        } else {
            sycnRecordButton.setVisibility(View.INVISIBLE);
        }
        // Guards the case where the presenter is not yet attached when the fragment resumes.
        if (mPresenter != null){
            mPresenter.checkGrantMedal();
        }
    }


    /**
     * The follow and fans labels and their value views share one handler each, so tapping either
     * part opens the same screen.
     */
    @OnClick({R.id.iv_home_portrait, R.id.img_btn_home_message, R.id.ll_person_follow, R.id.ll_person_fans, R.id.ll_person_follow_val, R.id.ll_person_fans_val, R.id.img_btn_home_add, R.id.img_btn_home_sync_record, R.id.ll_home_user_level, R.id.ll_home_user_medal,R.id.btn_test})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_test://
                mPresenter.test();
                break;
            case R.id.img_btn_home_message://消息
                mPresenter.goToMessageActivity();
                break;
            case R.id.iv_home_portrait://头像
                mPresenter.goToPersonInfoActivity();
                break;
            case R.id.ll_person_follow://关注
            case R.id.ll_person_follow_val://关注
                mPresenter.goToMeFollowActivity();
                break;
            case R.id.ll_person_fans://粉丝
            case R.id.ll_person_fans_val://粉丝
                mPresenter.goToFollowMeActivity();
                break;
            case R.id.img_btn_home_add://添加
                mPresenter.goToPersonSearchActivity();
                break;
            case R.id.img_btn_home_sync_record://同步数据
                mPresenter.goToUploadRecordActivity(mActivity);
                break;
            case R.id.ll_home_user_level://骑行等级
                mPresenter.goToHonorLevelActivity();
                break;
            case R.id.ll_home_user_medal://荣誉与成就
                // Sends the last level stored by showUserLevel or updateUserLevel, or 0 if neither
                // has run.
                mPresenter.goToMedalListActivity(level);
                break;
            default:
                break;

        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onMomentRefresh() {
        // The event type depends on the current page: page 0 posts 6, page 1 posts 0, page 2 posts
        // 1; any other index posts nothing.
        HomeEvent event = new HomeEvent();
        event.setMessage("");
        switch (viewPager.getCurrentItem()) {
            case 0:
                event.setType(6);
                EventBus.getDefault().post(event);
                break;
            case 1:
                event.setType(0);
                EventBus.getDefault().post(event);
                break;
            case 2:
                event.setType(1);
                EventBus.getDefault().post(event);
                break;
        }
    }

    /**
     * 完成刷新
     */
    public void finishRefresh() {
        // Does nothing unless a pull set isRefresh, so a type 2 event with no pending pull leaves
        // the layout alone; pulling is then re-enabled whatever the app bar offset.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            setRefreshEnabled(true);
        }
    }

    /**
     * 设置是否可以刷新
     *
     * @param enabled 是否可以刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        // Null check covers calls made before the views are bound.
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(enabled);
        }
    }

    public void showTab() {
        fragments.add(HomeRecommendFragment.newInstance());
        fragments.add(HomeMomentsFragment.newInstance());
        fragments.add(HomeMineFragment.newInstance());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        BaseViewPagerFragmentAdapter mAdapter = new BaseViewPagerFragmentAdapter(getChildFragmentManager(), fragments, tabList);
        viewPager.setAdapter(mAdapter);
        // The false argument switches to page 0 without a scroll animation.
        viewPager.setCurrentItem(0, false);
        setTabSegment();
    }

    /**
     * Tabs are added by hand from tabList. setupWithViewPager is called with useAdapterTitle false
     * so these tabs are kept rather than rebuilt from the adapter titles.
     */
    private void setTabSegment() {
        for (String tabTitle : tabList) {
            QMUITabSegment.Tab tab = new QMUITabSegment.Tab(tabTitle);
            tabSegment.addTab(tab);
        }
        tabSegment.setHasIndicator(true);
        tabSegment.setIndicatorPosition(false);
        tabSegment.setIndicatorWidthAdjustContent(false);
        tabSegment.setDefaultNormalColor(getResources().getColor(R.color.black_light));
        tabSegment.setDefaultSelectedColor(getResources().getColor(R.color.color_theme_light_green));
        tabSegment.setupWithViewPager(viewPager, false);
        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        tabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            /*
              双击刷新
             */
            @Override
            public void onDoubleTap(final int index) {
                onMomentRefresh();
            }
        });
    }



    //显示用户昵称、关注数、粉丝数和头像
    @Override
    public void showUserInfo(User user) {
        // The follow value shows friendCount and the fans value shows followCount.
        tvHomeUserName.setText(user.getNickname());
        tvHomeUserFollow.setText(String.valueOf(user.getFriendCount()));
        tvHomeUserFans.setText(String.valueOf(user.getFollowCount()));
        GlideUtil.loadImageViewDefaultPortrait60(getActivity(), user.getPortrait(), ivHomePortrait);
    }

    @Override
    public void showUserLevel() {
        // A negative stored level leaves the icon unchanged, but the label text is always set.
        level = ShareUtil.getLevel(mContext);
        tvHomeUserLevel.setText(getString(R.string.home_level));
        if (level >= 0) {
            LevelUtils.setLevelBigIcon(level, imgHomeUserLevel);
        }
    }

    @Override
    public void showSportInfo(SportInfo info) {

        // Divides by 1000 and rounds to two places through PublicUtils.doubleRound, e.g. 12340
        // becomes 12.34.
        double distance = PublicUtils.doubleRound((double) info.getDistance() / 1000, 2);
        tvDistance.setText(String.valueOf(distance));

    }

    @Override
    public void updateUserData(String score, int yearDistance) {
        // Same scaling as showSportInfo, e.g. 5600 becomes 5.6; the score string is shown as
        // given.
        double yearDis = PublicUtils.doubleRound((double) yearDistance / 1000, 2);
        tvIntegral.setText(score);
        tvYearDistance.setText(String.valueOf(yearDis));
    }

    @Override
    public void updateUserInfo(User user, SportInfo sportInfo) {
        showUserInfo(user);
        showSportInfo(sportInfo);
    }


    @Override
    public void showMessageView(int messageCount, String text) {
        // The badge is hidden for a count of 0 or below; its text comes from the caller, not from
        // messageCount.
        if (messageCount > 0) {
            tvHomeMessageCount.setVisibility(View.VISIBLE);
            tvHomeMessageCount.setText(text);
        } else {
            tvHomeMessageCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSystemMessage(String title, String content) {
        mPresenter.showSystemMessage(mActivity, title, content);
    }

    @Override
    public void readLastSystemMessage() {
        mPresenter.readLastSystemMessage();
    }

    @Override
    public void goToGrantLevel() {
        int userLevel = ShareUtil.getLevel(mContext);
        LogUtil.e(TAG, "我的等级==" + userLevel);
        // A negative stored level means there is no level to build on, so no request is made.
        if (userLevel < 0) {
            return;
        }
        MedalUtils.clearData();
        // Assumes a SportInfo row is already stored locally; the first row's history score is the
        // value checked against the level rules.
        SportInfo sportInfo = LitePal.findFirst(SportInfo.class);
        int currentDistance = sportInfo.getHistoryScore();
        int grantLevel = LevelUtils.isAbleToRequestNewLevel(currentDistance, userLevel,getActivity());
        LogUtil.e(TAG, "新等级=" + grantLevel + ",现等级=" + userLevel);

        //有新等级可以请求
        if (grantLevel > userLevel) {
            mPresenter.requestLevel(grantLevel);
        }
    }

    @Override
    public void goToGrantLevelActivity(int grantType,int grantLevel) {
        //参数，授予类型，等级
        Intent intent = new Intent();
        intent.putExtra("grantType", grantType);
        intent.putExtra("level", grantLevel);
        startNewActivity(HonorGrantActivity.class,intent);

        // The granted level is saved locally first, then history and user data are reloaded with
        // the false flag.
        ShareUtil.saveLevel(mContext,grantLevel);
        mPresenter.getHistoryLevel(mContext,grantLevel);
        mPresenter.getUserInfo(false);
        mPresenter.getUserYearInfo(false);
    }

    @Override
    public void goToGrantActivity(int uploadID, String medalUrl) {
        // grantType 1 marks a medal grant; updateUserLevel uses 2 for a level upgrade, while
        // goToGrantLevelActivity takes the type from its caller.
        Intent intent = new Intent(getActivity(), HonorGrantActivity.class);
        intent.putExtra("grantType", 1);
        intent.putExtra("medalUrl", medalUrl);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        // The stored grant info for this upload is cleared after the screen is launched.
        ShareUtil.clearGrantInfo(mContext,uploadID);
    }

    @Override
    public void updateUserLevel(String score, String result,int level) {
        ShareUtil.saveUserReset(mContext, score);
        ShareUtil.saveUserID(mContext, result);
        // The old level must be read before saveLevel overwrites it. Example: old 3, new 4 opens
        // the upgrade screen; old 4, new 3 runs the medal check; old -1 (no local level) only
        // stores the new value.
        int currentLocalLevel = ShareUtil.getLevel(mContext);
        ShareUtil.saveLevel(mContext, level);
        LevelUtils.setLevelBigIcon(level, imgHomeUserLevel);
        this.level = level;
        tvHomeUserLevel.setText(getString(R.string.home_level));

        //升级请求成功，跳转到升级页面
        if (currentLocalLevel != -1 && currentLocalLevel < level) {
            LogUtil.e(TAG, "手动升级成功，跳转到升级授予页面");
            Intent intent = new Intent();
            intent.putExtra("grantType", 2);
            intent.putExtra("level", level);
            startNewActivity(HonorGrantActivity.class,intent);
            ShareUtil.saveLevel(mContext, level);
            mPresenter.getHistoryLevel(mContext,level);
        } else if (currentLocalLevel != -1 && currentLocalLevel > level) {
            // 等级降级
            mPresenter.checkMyMedalJson();
            mPresenter.getHistoryLevel(mContext,level);
        }


    }


    /**
     * 更新状态
     *
     * @param event
     */
    @Subscribe
    public void onHomeEvent(HomeEvent event) {
        // Type 2 ends a pending pull and reloads user data; type 4 only reloads; 17 and 18 hand
        // Bluetooth scan and upload steps to the presenter; other types are ignored.
        if (event.getType() == 2) {
            finishRefresh();//刷新状态
            mPresenter.getUserInfo(false);
            mPresenter.getUserYearInfo(false);
        } else if (event.getType() == 4) {
            // Only the type 4 branch checks for a null presenter.
            if (mPresenter != null){
                mPresenter.getUserInfo(false);
                mPresenter.getUserYearInfo(false);
            }
        }else if (event.getType() == 17){
            mPresenter.showScanBlueToothTip(mActivity);
        } else if (event.getType() == 18){
            mPresenter.goToUploadRecordActivityNext(mContext);
        }

    }

    @Subscribe
    public void onHomeMomentEvent(Stream event) {

    }

    @Subscribe
    public void onHomeTabEvent(HomeMomentTabSign homeMomentSign) {
        // Tab 1 carries the sign: type 0 hides it, any other type shows it with count 0, lifted 4
        // dp by the negative margin.
        if (homeMomentSign.getType() == 0) {
            tabSegment.hideSignCountView(1);
        } else {
            QMUITabSegment.Tab tab = tabSegment.getTab(1);
            tab.setSignCountMargin(0, -QMUIDisplayHelper.dp2px(mActivity, 4));
            tab.showSignCountView(getContext(), 0);
        }
        // The tab strip must be notified to redraw after a sign changes.
        tabSegment.notifyDataChanged();
    }

    @Override
    public void onUserRefresh() {

    }

    @Override
    public void showShortToast(String message) {

    }

    @Subscribe
    public void onMessageUpdateSubscribe(MessageUpdateEvent event) {
        if (mPresenter != null) {
            // Types 1 and 0 both reload the unread count; other types are ignored.
            if (event.getType() == 1) {
                mPresenter.geUnReadMessage();
            } else if (event.getType() == 0) {
                mPresenter.geUnReadMessage();
            }
        }
    }

    @Override
    public void checkVersion() {
        // Skips the check while either static flag is set or while there is no internet
        // connection.
        if (isAnimationStart || isPause ||!NetUtil.isConnectInternet(AppApplication.getContext())) {
            return;
        }
        mPresenter.checkVersion();
    }

    @Override
    public void updateVersion(String serverVersionName, int serverVersionCode, String downloadUrl, String updateFeature) {
       if (mPresenter!=null){
           mPresenter.updateVersion(mActivity,serverVersionName,serverVersionCode,downloadUrl,updateFeature);
       }
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void showSnackBar(String msg) {
        // Snackbar.make needs a view to find a parent container; the sync button serves as that
        // anchor.
        Snackbar.make(sycnRecordButton,msg,Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initParam; the isRegistered check avoids unregistering
        // twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPresenter.onDestroy();
    }
}
