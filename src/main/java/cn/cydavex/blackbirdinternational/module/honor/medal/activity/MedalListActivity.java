/*
 * Shows medals in a three-column grid that the user can pull to refresh, and opens a medal's
 * detail when it is tapped. The intent extras go to the presenter in initParam. initView builds
 * the adapter, and initData shows the loading view and asks for medals, so showLoading depends on
 * the adapter already existing. The presenter reports back through showMedals, showNetworkError,
 * showEmptyView and finishRefresh, which swap the adapter's data or empty view. The isRefresh flag
 * is shared by the pull listener and finishRefresh, so at most one pull refresh is outstanding.
 */
package cn.cydavex.blackbirdinternational.module.honor.medal.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.medal.MedalListContract;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.honor.medal.adapter.MedalListAdapter;
import cn.cydavex.blackbirdinternational.presenter.honor.MedalListPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MedalListActivity extends BaseMvpCompatActivity<MedalListContract.AbstractMedalListPresenter> implements MedalListContract.IMedalListView {


  @BindView(R.id.img_btn_back)
  ImageButton        imgBtnBack;
  @BindView(R.id.rv_list)
  RecyclerView       rvList;
  @BindView(R.id.pull_to_refresh)
  BikePullRefreshLayout pullToRefresh;

  private MedalListAdapter medalListAdapter;
  /**
   * True from the start of a pull refresh until finishRefresh resets it. While it is true, further
   * pulls do not call updateMedals again.
   */
  private boolean          isRefresh = false;

  @Override
  public BasePresenter initPresenter() {
    // The presenter comes from a shared getInstance. onDestroy forwards the destroy to it.
    return MedalListPresenter.getInstance();
  }


  @Override
  protected void initParam() {
    super.initParam();
    QMUIStatusBarHelper.setStatusBarDarkMode(this);
    mPresenter.initParam(getIntent().getExtras());
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    medalListAdapter = new MedalListAdapter(R.layout.item_medal_list, new ArrayList<>(), this);
    rvList.setAdapter(medalListAdapter);
    // The span count of 3 is tied to the padding in showMedals; change both together.
    rvList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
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
        // A pull while a refresh is pending is ignored. The layout is released only by
        // finishRefresh.
        if (!isRefresh) {
          isRefresh = true;
          mPresenter.updateMedals();
        }

      }
    });
    medalListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position can point at a padding item, which is why the id is checked below.
        Honor medal = medalListAdapter.getItem(position);
        // placeholder cells (id -1) only pad the grid and are not clickable
        if (medal.getMedalId() != -1){
          mPresenter.gotoMedalDetailActivity(medal);
        }

      }
    });
  }

  @Override
  protected void initData() {
    super.initData();
    showLoading();
    mPresenter.getMedals();
  }

  @Override
  public void showMedals(List<Honor> data) {
    // The incoming list is extended in place with padding items. The caller's list therefore grows
    // as well.
    clearData();
    // pad the last row of the 3-column grid with placeholder items
    int num = data.size() % 3;
    // For example, 7 medals give 7 % 3 = 1, so 2 placeholders make 9 cells. With 6 medals the
    // remainder is 0 and nothing is added.
    if (num > 0){
      for (int i = 0 ; i < (3 - num) ; i++){
        Honor honor = new Honor();
        // The id -1 is the marker the click listener tests. The other values are set for the
        // adapter and are not read in this class.
        honor.setMedalId(-1L);
        honor.setMedalType(100);
        honor.setHasGet(false);
        honor.setFlag("fill");
        data.add(honor);
      }
    }
    medalListAdapter.addData(data);
  }

  @Override
  protected void showLoading() {
    super.showLoading();
    if (mAnimation != null) {
      mAnimation.start();
    }
    // The loading view is set as the adapter's empty view, so it shows only while the adapter
    // holds no items.
    medalListAdapter.setEmptyView(loadingView);
  }

  @Override
  protected void onErrorViewClick(View v) {
    super.onErrorViewClick(v);
    showLoading();
    // Retrying after an error repeats the initial load path rather than the pull-refresh path.
    mPresenter.getMedals();
  }

  @Override
  public void showNetworkError() {
    medalListAdapter.setEmptyView(errorView);
  }

  @Override
  public void showEmptyView() {
    // A view can have only one parent, so emptyView is detached before it is given to the adapter.
    // removeAllViews empties that former container completely.
    ViewGroup parent     = (ViewGroup) emptyView.getParent();
    if (parent != null) {
      parent.removeAllViews();
    }
    tvLoadEmpty.setText(getResources().getString(R.string.medal_list_empty));
    medalListAdapter.setEmptyView(emptyView);
  }

  @Override
  public void clearData() {
    if (medalListAdapter != null){
      medalListAdapter.getData().clear();
    }
  }

  @Override
  public void finishRefresh() {
    // This acts only when a pull refresh is pending. After the initial getMedals load, isRefresh
    // is false and the call does nothing.
    if (pullToRefresh != null && isRefresh){
      isRefresh = false;
      pullToRefresh.finishRefresh();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The presenter is shared, so it is told when this screen goes away.
    mPresenter.onDestroy();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.medal_activity_list;
  }


  @OnClick(R.id.img_btn_back)
  public void onViewClicked() {
    finish();
  }
}
