/*
 * Hosts a record's detail screen as three paged tabs (track, chart and data) and routes back and
 * more actions to the track page. initData fills the tab titles and an empty fragment list; later,
 * onLazyInitView calls showTab, which creates the three pages, adds one tab per title, sets the
 * pager adapter and links the tab bar to the pager. showTab therefore depends on initData having
 * run first. The bundle kept by getBundle is passed only to the track page.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordDetailContract;
import cn.cydavex.blackbirdinternational.event.record.RecordEvent;
import cn.cydavex.blackbirdinternational.presenter.record.RecordDetailPresenter;
import cn.cydavex.sdk.adapter.BaseViewPagerFragmentAdapter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordDetailFragment extends BaseMvpCompatFragment<RecordDetailContract.AbstractRecordPresenter>
    implements RecordDetailContract.IRecordView {
  @BindView(R.id.img_btn_back)
  ImageButton imgBtnBack;
  @BindView(R.id.tab_segment)
  QMUITabSegment tabSegment;
  @BindView(R.id.viewPager)
  ViewPager viewPager;
  private List<Fragment> fragments;
  private ArrayList<String> tabList;
  /**
   * Set by getBundle and later handed to RecordTrackFragment.newInstance.
   */
  private Bundle bundle;
  /**
   * Kept so back and more actions can reach the track page; it stays null until showTab runs,
   * which is why the callers check it.
   */
  private RecordTrackFragment recordTrackFragment;

  public static RecordDetailFragment newInstance(Bundle bundle) {
    RecordDetailFragment recordDetailFragment = new RecordDetailFragment();
    recordDetailFragment.setArguments(bundle);
    return recordDetailFragment;
  }

  @Override
  public BasePresenter initPresenter() {
    return RecordDetailPresenter.getInstance();
  }

  @Override
  protected void getBundle(Bundle bundle) {
    super.getBundle(bundle);
    this.bundle = bundle;
  }

  @Override
  public int getLayoutId() {
    return R.layout.record_fragment_detail;
  }

  @Override
  protected void initView(View view, Bundle savedInstanceState) {

  }

  @Override
  public void initParam() {
    // Registration here has no isRegistered guard, and onDestroy unregisters without one either,
    // so the two must stay paired once per instance.
    super.initParam();
    //注册处理事件
    EventBus.getDefault().register(this);
  }

  @Override
  protected void initData() {
    super.initData();
    fragments = new ArrayList<>();
    tabList = new ArrayList<>();
    tabList.add(getString(R.string.record_detail_title_track));
    tabList.add(getString(R.string.record_detail_title_chart));
    tabList.add(getString(R.string.record_detail_title_data));
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    showTab();
  }

  /**
   * 展示tab
   */
  @Override
  public void showTab() {
    // The three pages are added in the same order as the titles from initData: track, chart, data.
    recordTrackFragment = RecordTrackFragment.newInstance(bundle);
    fragments.add(recordTrackFragment);
    fragments.add(RecordChartFragment.newInstance());
    fragments.add(RecordDataFragment.newInstance());
    //添加tab名称
    for (String title : tabList) {
      // Each title is padded with one space on both sides before it becomes a tab.
      tabSegment.addTab(new QMUITabSegment.Tab(" " + title + " "));
    }

    BaseViewPagerFragmentAdapter viewPagerFragmentAdapter = new BaseViewPagerFragmentAdapter(this.getChildFragmentManager(), fragments, tabList);
    viewPager.setAdapter(viewPagerFragmentAdapter);
    //默认选中第一个tab
    viewPager.setCurrentItem(0, false);
    setTabSegment();
  }

  /**
   * 设置tabSegment
   */
  private void setTabSegment() {
    tabSegment.setHasIndicator(true);
    tabSegment.setMode(1);
    tabSegment.setDefaultNormalColor(getResources().getColor(R.color.black_light));
    tabSegment.setDefaultSelectedColor(getResources().getColor(R.color.color_theme_light_green));
    //绑定 ViewPager
    tabSegment.setupWithViewPager(viewPager, false);

    tabSegment.setIndicatorPosition(false);
    tabSegment.setIndicatorWidthAdjustContent(true);
    tabSegment.setPadding(0, 0, 0, 0);
  }

  @Subscribe
  public void onBackClick(RecordEvent recordEvent) {
    // Only type 0 is handled; other RecordEvent types are ignored here.
    if (recordEvent.getType() != 0) {
      return;
    }
    if (recordTrackFragment != null) {
      recordTrackFragment.onBackClick();
    }
  }

  @OnClick({R.id.img_btn_back, R.id.img_btn_more})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.img_btn_back:
        // The track page gets its back call first; the activity is then finished whatever that
        // call does.
        if (recordTrackFragment != null) {
          recordTrackFragment.onBackClick();
        }
        mActivity.finish();
        break;
      case R.id.img_btn_more:
        if (recordTrackFragment != null) {
          recordTrackFragment.onMoreClick();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    //unregister
    EventBus.getDefault().unregister(this);
  }
}
