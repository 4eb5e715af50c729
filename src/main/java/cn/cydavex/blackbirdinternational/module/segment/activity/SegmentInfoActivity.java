/*
 * Shows one segment's details, with its route stats, map image, host, favourite and comment
 * counts, the viewer's best result, the latest comment and three rank pages. Start-up reads
 * "segmentId" from the intent extras and asks the presenter to load data, offline when there is no
 * connection; the presenter then fills the screen through updateSegmentInfo, setSegmentSubedView,
 * updateUserSegmentTopHistory and setAdapterData. Taps and menu or edit results are handed back to
 * the presenter for navigation, favouriting and deletion. initFragment passes segmentId to the
 * rank pages, so initParam must have filled it before initView runs; otherwise the pages get 0.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.segment.SegmentInfoContract;
import cn.cydavex.blackbirdinternational.module.segment.adapter.SegmentCommentAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserSegmentTopHistory;
import cn.cydavex.blackbirdinternational.module.segment.fragment.SegmentRankFragment;
import cn.cydavex.blackbirdinternational.module.segment.listener.ViewPagerListener;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.segment.SegmentInfoPresenter;
import cn.cydavex.blackbirdinternational.ui.layout.StickyNavLayout;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.MeasureUtils;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.util.ScreenUtil;

import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 分段详情页面
 */
public class SegmentInfoActivity extends BaseMvpCompatActivity<SegmentInfoContract.AbstractSegmentInfoPresenter> implements SegmentInfoContract.ISegmentInfoView, ViewPagerListener, View.OnClickListener {

    /**
     * Log tag passed to LogUtil for the comment and favourite click messages.
     */
    private static final String TAG = "SegmentInfoActivity";

    /**
     * Holds the rank pages in page order, and that order is the index the tab views use.
     * setFragmentCanPoll casts every entry to SegmentRankFragment, so only that type may be added
     * here.
     */
    private List<Fragment> fraList = new ArrayList<Fragment>();
    /**
     * -1 means no tab has been styled yet, so the first setCurrentStyle call always paints.
     */
    private int last = -1; // 上一个fragment的position


    @BindView(R.id.top_bar) QMUITopBar topBar;

    /*线路档详细信息*/
    @BindView(R.id.segment_detail_title) TextView segmentNameView; // 线路档名称
    @BindView(R.id.rl_segment_route_image) RelativeLayout rlSegmentRouteImage; // 线路档图片布局
    @BindView(R.id.segment_route_image) ImageView segmentRouteImage; // 线路档图片
    @BindView(R.id.segment_route_book_code) TextView segmentCodeView; // 线路档收藏册编号
    @BindView(R.id.segment_detail_distance) TextView segmentDistanceView; // 线路档距离
    @BindView(R.id.segment_detail_sum_height) TextView segmentSumHeightView; // 线路档爬升高度
    @BindView(R.id.segment_detail_avg_degree) TextView segmentAvgDegreeView; // 线路档平均坡度

    @BindView(R.id.tv_segment_difficulty) TextView tvSegmentDifficulty; // 分段难度
    @BindView(R.id.ll_segment_difficulty) LinearLayout llSegmentDifficulty; // 分段难度布局

    @BindView(R.id.tv_segment_location) TextView tvSegmentLocation; // 分段位置
    @BindView(R.id.ll_segment_location) LinearLayout llSegmentLocation; // 分段位置

    @BindView(R.id.segment_info_scope) ImageView scopeImage; // 分段类型
    @BindView(R.id.tv_segment_info_host) TextView hostNameView; // 分段地主

    /*收藏*/
    @BindView(R.id.ll_segment_info_favorite) LinearLayout favoriteLayout;
    @BindView(R.id.img_segment_info_favorite) ImageView favoriteImage;
    @BindView(R.id.tv_segment_info_favorite_number) TextView subSizeView;

    /*评论*/
    @BindView(R.id.ll_segment_info_comment) LinearLayout commentLayout;
    @BindView(R.id.tv_segment_info_comment_number) TextView commentSizeView;


    /*最佳成绩*/
    @BindView(R.id.segment_user_best_date) AutofitTextView userBestDateView;
    @BindView(R.id.segment_user_best_portrait) ImageView portraitView;
    @BindView(R.id.segment_user_name_view) TextView userBestNameView;
    @BindView(R.id.segment_user_best_info) AutofitTextView userBestInfoView;
    @BindView(R.id.segment_arrow) ImageView arrowImage;

    /**
     * 用户评论view
     */
    @BindView(R.id.segment_comment_list) ListView commentListView = null;

    /**
     * Built in initView, so it must exist before the presenter calls setAdapterData.
     */
    SegmentCommentAdapter commentAdapter = null;

    /**
     * Stays 0 until initParam reads the "segmentId" extra; getSegmentInfo sends no request while
     * it is not positive, and each rank page receives the value when it is created.
     */
    private long segmentId = 0;


    @BindView(R.id.id_stickynavlayout_viewpager) ViewPager mViewPager;
    @BindView(R.id.segment_all) TextView allView;
    @BindView(R.id.segment_year) TextView yearView;
    @BindView(R.id.segment_month) TextView monthView;


    /**
     * 评论控件
     */
    @BindView(R.id.segment_comment_more) TextView commentMoreView;

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under it reloads the segment
     * online, so the edit screen has to be started with this code.
     */
    static final int SegmentEditRequestCode = 789;

    /**
     * Creates the presenter with this activity as its view, so the presenter can call back into
     * the ISegmentInfoView methods below.
     */
    @Override
    public BasePresenter initPresenter() {
        return SegmentInfoPresenter.newInstance(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views, listeners and the comment adapter are set up first, because presenter callbacks
        // write to them once data arrives.
        initView();
        // No connection selects the offline load (true); otherwise data is fetched online (false).
        if (NetUtil.isConnectInternet(this)) {
            getSegmentInfo(false);
        } else {
            getSegmentInfo(true);
        }
        // The pages are created after the load request starts, and they use the segmentId read
        // earlier by initParam.
        initFragment();

        initEvents();
    }


    private void initEvents() {
        // Swiping pages restyles the tabs, so the highlighted tab follows both swipes and the taps
        // handled in onClick.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                setCurrentStyle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initParam() {
        super.initParam();

        // 获取请求中的字段信息
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without extras segmentId stays 0 and the presenter gets no bundle, so getSegmentInfo
        // requests nothing.
        if (b != null) {
            segmentId = b.getLong("segmentId");
            // The whole bundle goes to the presenter, which reads its own parameters from it.
            mPresenter.initParam(b);
        }

    }

    private void getSegmentInfo(boolean isOfflineLoad) {
        // The loading dialog is shown before the id check; when segmentId is not positive, nothing
        // is requested.
        showCustomLoadingDialog(getString(R.string.record_detail_get_stream));
        if (segmentId > 0) {
            mPresenter.getSegmentInfo(isOfflineLoad);
        }
    }

    private void initFragment() {
        // 总榜、年榜、月榜
        fraList.add(SegmentRankFragment.newInstance(segmentId, 4));
        fraList.add(SegmentRankFragment.newInstance(segmentId, 3));
        fraList.add(SegmentRankFragment.newInstance(segmentId, 5));

        // The adapter serves the pre-built instances from fraList instead of creating new
        // fragments in getItem.
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fraList.get(position);
            }

            @Override
            public int getCount() {
                return fraList.size();
            }

        };
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps every page loaded from any position, so switching
        // tabs does not rebuild a rank list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
        // Styled by hand because the page-change listener is only registered afterwards in
        // initEvents, so selecting page 0 here fires no callback.
        setCurrentStyle(0);

    }

    private void setFragmentCanPoll(boolean bCanPoll) {
        // Applies the same poll permission to every rank page; it is called from
        // updateUserSegmentTopHistory once the viewer's rank is known.
        for (Fragment f : fraList) {
            SegmentRankFragment sf = (SegmentRankFragment) f;
            sf.setCanPoll(bCanPoll);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_segment_info;
    }

    private void initView() {
        /*设置标题栏返回按钮*/
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These two layouts are looked up directly rather than bound, and both are only used as
        // click targets.
        RelativeLayout userBestLayout = (RelativeLayout) findViewById(R.id.segment_user_best_layout);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.segment_top_layout);

        // 计算控件的宽度，设置图片的宽、高
        int appWidth = MeasureUtils.getWidth(this);
        appWidth -= ScreenUtil.dip2px(this, 30);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlSegmentRouteImage.getLayoutParams();
        params.width = appWidth;
        params.height = appWidth / 2;
        rlSegmentRouteImage.setLayoutParams(params);

        favoriteLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        allView.setOnClickListener(this);
        yearView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        rlSegmentRouteImage.setOnClickListener(this);
        userBestLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);

        // The adapter starts empty; setAdapterData later gives it at most one comment.
        commentAdapter = new SegmentCommentAdapter(this);
        // 设置适配器
        commentListView.setAdapter(commentAdapter);
    }


    @Override
    public void setSegmentSubedView(Segment segmentInfo) {
        // The filled icon marks a segment the user has already favourited.
        if (segmentInfo.isSubed()) {
            // 分段已经收藏
            favoriteImage.setImageResource(R.drawable.favorite_press);
        } else {
            favoriteImage.setImageResource(R.drawable.favorite);
        }

        // The empty-string concatenation turns the count into text; passing an int to setText
        // would be read as a resource id.
        subSizeView.setText(segmentInfo.getSubCount() + "");
    }


    @Override
    public void updateSegmentInfo(Segment segmentInfo) {

        // 更新线路信息
        String refRouteBookCode = "# " + segmentInfo.getRefRouteBookId();
        String segmentDistance = PublicUtils.getDistanceString(segmentInfo.getSegmentDistance(), false);
        String segmentSumHeight = String.valueOf(segmentInfo.getSegmentSumHeight());
        // The stored degree is divided by 10 and rounded to one decimal place, so 53 becomes 5.3
        // and displays as "5.3%".
        String segmentAvgDegree = PublicUtils.doubleRound(segmentInfo.getSegmentAvgDegree() / 10.0, 1) + "%";

        topBar.setTitle(segmentInfo.getSegmentName());
        // 设置线路规划内容
        segmentNameView.setText(segmentInfo.getSegmentName());
        segmentCodeView.setText(refRouteBookCode);
        segmentDistanceView.setText(segmentDistance);
        segmentSumHeightView.setText(segmentSumHeight);
        segmentAvgDegreeView.setText(segmentAvgDegree);

        GlideUtil.loadImageViewDefaultOption(this, segmentInfo.getRouteBookMap(), segmentRouteImage);

        // 分段难度
        String difficulty = segmentInfo.getSegmentDiffDisplay();
        // The difficulty row is only revealed when there is text. It is never hidden here, so a
        // reload with an empty value keeps whatever was shown before.
        if (!StringUtil.isEmpty(difficulty)) {
            tvSegmentDifficulty.setText(difficulty);
            llSegmentDifficulty.setVisibility(View.VISIBLE);
        }

        // 赛段位置
        tvSegmentLocation.setText(segmentInfo.getCityName());
        // The location row is always shown, even when the city name is empty.
        llSegmentLocation.setVisibility(View.VISIBLE);

        segmentCodeView.setVisibility(View.VISIBLE);
        // Only the classic and private scopes get a badge; any other scope hides it.
        if (segmentInfo.getScope() == Segment.SegmentScopeClassic) {
            // 官方精选
            scopeImage.setImageResource(R.drawable.segment_scope_classic);
            scopeImage.setVisibility(View.VISIBLE);
        } else if (segmentInfo.getScope() == Segment.SegmentScopePrivate) {
            // 私有
            scopeImage.setImageResource(R.drawable.segment_scope_private);
            scopeImage.setVisibility(View.VISIBLE);
        } else {
            scopeImage.setVisibility(View.GONE);
        }

        // 显示地主信息
        if (segmentInfo.getHost() != null) {
            hostNameView.setText(getString(R.string.segment_host) + ":" + segmentInfo.getHost().getNickname());
            hostNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the segmentInfo from this call, so it opens the host as of
                    // the last update.
                    goToPersonInfoActivity(segmentInfo.getHost());
                }
            });
        } else {
            hostNameView.setText("");
        }


        // 更新评论数目
        commentSizeView.setText(segmentInfo.getCommentCount() + "");

        // 更新收藏
        subSizeView.setText(segmentInfo.getSubCount() + "");

        // 设置关注按钮显示
        setSegmentSubedView(segmentInfo);
    }


    @Override
    public void updateUserSegmentTopHistory(UserSegmentTopHistory userSegmentTopHistory, User segmentHost) {
        // 用户等级大于等于 6 或者排名大于0 允许轮询
        int userLevel = ShareUtil.getLevel(mContext);
        setFragmentCanPoll(userSegmentTopHistory.getRank() > 0 || userLevel >= 6);

        // 更新最优成绩显示
        if (userSegmentTopHistory.getDuration() != 0 && userSegmentTopHistory.getDuration() != -1) {

            // The avatar placeholder is used while loading and on error, and the portrait is
            // cropped to a circle.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.avatar).error(R.drawable.avatar).optionalCircleCrop();

            GlideUtil.loadImageView(this, segmentHost.getPortrait(), portraitView, requestOptions);
            userBestNameView.setText(segmentHost.getNickname());
            // Grey labels and green values are joined into one HTML string that Html.fromHtml
            // renders with the font colours. The duration goes through secondToString, and the
            // rank is shown as a plain number.
            String infoHtml = "<font color = #7A7E83>" + getString(R.string.segment_best_html_font_message) + "</font>" +
                    "<font color = #00C196>" + PublicUtils.secondToString(userSegmentTopHistory.getDuration()) + "</font>" +
                    "   <font color = #7A7E83>" + getString(R.string.segment_rank_html_font_message) + "</font>" + "<font color = #00C196>" + userSegmentTopHistory.getRank() + "</font>";

            userBestDateView.setText(userSegmentTopHistory.getTopDate());
            userBestInfoView.setText(Html.fromHtml(infoHtml));
        } else {
            // The host's portrait and name are still shown, with a "no score" text in place of a
            // result.
            setHideUserSegmentTopHistory(segmentHost);
        }
    }


    @Override
    public void setCurrentItem(int position) {
        // Changing the page fires onPageSelected, which restyles the tabs.
        mViewPager.setCurrentItem(position);
    }

    private void setCurrentStyle(int position) {

        // Nothing is repainted when the requested page is already highlighted.
        if (last == position && last != -1) {
            return;
        }
        // All three tabs are reset to the unselected colours before the chosen one is inverted; a
        // position outside 0–2 leaves them all unselected.
        allView.setBackgroundColor(getResources().getColor(R.color.white));
        yearView.setBackgroundColor(getResources().getColor(R.color.white));
        monthView.setBackgroundColor(getResources().getColor(R.color.white));

        allView.setTextColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));
        yearView.setTextColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));
        monthView.setTextColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));

        if (position == 0) {
            allView.setBackgroundColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));
            allView.setTextColor(getResources().getColor(R.color.white));
        } else if (position == 1) {
            yearView.setBackgroundColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));
            yearView.setTextColor(getResources().getColor(R.color.white));
        } else if (position == 2) {
            monthView.setBackgroundColor(getResources().getColor(R.color.ibike_moudle_segment_button_color));
            monthView.setTextColor(getResources().getColor(R.color.white));
        }

        last = position;
    }

    @Override
    public void setHideUserSegmentTopHistory(User segmentHost) {
        // The arrow and date are hidden because there is no result to open or date.
        arrowImage.setVisibility(View.GONE);
        userBestDateView.setVisibility(View.GONE);

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.avatar).error(R.drawable.avatar).optionalCircleCrop();

        GlideUtil.loadImageView(this, segmentHost.getPortrait(), portraitView, requestOptions);
        userBestNameView.setText(segmentHost.getNickname());
        userBestInfoView.setText(R.string.segment_score_none);
    }


    @Override
    public void setAdapterData(List<SegmentComment> result) {
        // Only the first comment is listed. An empty list leaves the adapter alone and shows the
        // first-comment prompt instead.
        if (result.size() > 0) {

            List<SegmentComment> defaultData = new ArrayList<>();
            defaultData.add(result.get(0));
            commentAdapter.setData(defaultData);
            commentAdapter.notifyDataSetChanged();
            // After 200ms on the UI thread, the list's content height is measured and added to the
            // StickyNavLayout top area so the comment row fits above the pager.
            commentMoreView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int height = getListViewHeightBasedOnChildren(commentListView);
                    StickyNavLayout listviewLayout = (StickyNavLayout) findViewById(R.id.stickynavlayout);
                    listviewLayout.setTopViewHeightMore(height);
                }
            }, 200);


        } else {
            commentMoreView.setText(getString(R.string.segment_comment_first_floor));
        }
    }


    @Override
    public void onClick(View v) {
        // Tab taps switch pages, and the remaining taps are forwarded to presenter navigation or
        // actions.
        switch (v.getId()) {
            case R.id.segment_all: // 总榜
                setCurrentItem(0);
                break;

            case R.id.segment_year: // 年榜
                setCurrentItem(1);
                break;

            case R.id.segment_month: // 月榜
                setCurrentItem(2);
                break;
            // A tap on the top area falls through to the same route-book action as a tap on the
            // map image.
            case R.id.segment_top_layout:
            case R.id.rl_segment_route_image: // 线路图
                goToRouteBookActivity();
                break;

            case R.id.ll_segment_info_comment: // 评论
                LogUtil.d(TAG, "on comment click");
                toCommentActivity(v);
                break;
            case R.id.ll_segment_info_favorite: // 关注
                LogUtil.d(TAG, "on favorite click");
                onFavoriteClick();
                break;
            case R.id.segment_user_best_layout: // 用户最佳
                goToBestHistoryActivity();
                break;
            default:
                break;
        }

    }

    /**
     * The presenter handles the favourite toggle and then updates the view through
     * setSegmentSubedView.
     */
    private void onFavoriteClick() {
        mPresenter.onFavoriteClick();
    }

    private void deleteSegmentClick() {
        // The dialog cannot be dismissed by tapping outside it; only confirm asks the presenter to
        // delete, and cancel just closes it.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getString(R.string.app_tip)).setMessage(getString(R.string.segment_delete_description)).setCancelable(false).setPositiveButton(getString(R.string.app_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 删除分段
                mPresenter.deleteSegment();
            }
        }).setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    public void showLoadingDialog(String message) {
        // Lets the presenter show the same custom loading dialog used at start-up.
        showCustomLoadingDialog(message);
    }


    private void goToRouteBookActivity() {
        mPresenter.goToRouteBookActivity(this);
    }

    private void goToBestHistoryActivity() {
        mPresenter.goToBestHistoryActivity(this);
    }

    public void toCommentActivity(View v) {
        mPresenter.toCommentActivity(this);

    }

    /**
     * 转到用户信息页面
     *
     * @param viewUser 要查看的用户
     */
    public void goToPersonInfoActivity(User viewUser) {
        mPresenter.goToPersonInfoActivity(viewUser, this);
    }

    /**
     * 转到分段介绍页面
     */
    public void toSegmentIntroActivity() {
        mPresenter.toSegmentIntroActivity(this);
    }

    /**
     * Public with a View parameter, so a layout onClick attribute can use it to close the screen.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds up each row's natural height plus the dividers between rows. For example, one 120px row
     * with 2px dividers gives 120 + 2 × 0 = 120.
     */
    private int getListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a fresh view, and UNSPECIFIED specs
            // measure it at its natural size.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        listView.getLayoutParams();
        int result = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更改分段信息后，重新获取分段信息
        if (requestCode == SegmentEditRequestCode) {
            if (resultCode == RESULT_OK) {
                getSegmentInfo(false);
            }
        } else if (requestCode == 7582) { // 操作菜单选择结果
            if (resultCode == RESULT_OK) {
                String calledName = data.getStringExtra("clicked");
                int clickedItem = Integer.parseInt(calledName);
                switch (clickedItem) {
                    case 1:
                        toSegmentIntroActivity();
                        break;
                    case 3:
                        deleteSegmentClick();
                        break;
                }
            }
        }
    }




}
