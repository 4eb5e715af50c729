/*
 * Shows a person's medals in a three-column grid loaded through a presenter, and opens the detail
 * of any tapped item. initParam passes the intent extras to the presenter. initView creates the
 * adapter and list, and initData shows the loading view and requests medals, so the adapter must
 * exist before showLoading runs. The presenter calls showMedals, showNetworkError and
 * showEmptyView to change what the grid shows, and it reads strings through getResString. This
 * screen has no pull-to-refresh.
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
import cn.cydavex.blackbirdinternational.contract.medal.PersonMedalContract;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.honor.medal.adapter.PersonMedalListAdapter;
import cn.cydavex.blackbirdinternational.presenter.honor.PersonMedalPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonMedalActivity extends BaseMvpCompatActivity<PersonMedalContract.AbstractPersonMedalPresenter> implements PersonMedalContract.IPersonMedalView {

  @BindView(R.id.img_btn_back)
  ImageButton    imgBtnBack;
  @BindView(R.id.rv_list)
  RecyclerView   rvList;

  private PersonMedalListAdapter medalListAdapter;

  @Override
  public BasePresenter initPresenter() {
    // The presenter comes from a shared getInstance. onDestroy forwards the destroy to it.
    return PersonMedalPresenter.getInstance();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.person_activity_medal;
  }

  @Override
  protected void initParam() {
    super.initParam();
    QMUIStatusBarHelper.setStatusBarDarkMode(this);
    // The extras are forwarded unread, so their contents are defined by the presenter.
    mPresenter.initParam(getIntent().getExtras());
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    medalListAdapter = new PersonMedalListAdapter(R.layout.item_medal_list, new ArrayList<>(), this);
    rvList.setAdapter(medalListAdapter);
    // The span count of 3 must match the padding in showMedals.
    rvList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    medalListAdapter.setOnItemClickListener((adapter, view, position) -> {
      // Every item is forwarded here, including padding placeholders with id -1.
      Honor medal = medalListAdapter.getItem(position);
      mPresenter.gotoMedalDetailActivity(medal);
    });

  }

  @Override
  protected void initData() {
    super.initData();
    showLoading();
    mPresenter.getMedals();
  }


  @Override
  protected void showLoading() {
    super.showLoading();
    if (mAnimation != null) {
      mAnimation.start();
    }
    medalListAdapter.setEmptyView(loadingView);
  }

  @Override
  protected void onErrorViewClick(View v) {
    super.onErrorViewClick(v);
    showLoading();
    mPresenter.getMedals();
  }

  @Override
  public void showMedals(List<Honor> data) {
    // If this is called before initView has created the adapter, it does nothing.
    if (medalListAdapter != null){
      medalListAdapter.getData().clear();
      // pad the last row of the 3-column grid with placeholder items
      int num = data.size() % 3;
      // For example, 5 medals give 5 % 3 = 2, so one placeholder makes 6 cells.
      if (num > 0){
        for (int i = 0 ; i < (3 - num) ; i++){
          Honor honor = new Honor();
          // The id -1 marks the entry as a placeholder. The remaining values are set for the
          // adapter and are not read here.
          honor.setMedalId(-1L);
          honor.setMedalType(100);
          honor.setHasGet(false);
          honor.setFlag("fill");
          data.add(honor);
        }
      }
      medalListAdapter.addData(data);
    }
  }

  @Override
  public void showNetworkError() {
    medalListAdapter.setEmptyView(errorView);
  }

  @Override
  public void showEmptyView() {
    // emptyView can have only one parent, so its current container is emptied before the adapter
    // takes it.
    ViewGroup parent     = (ViewGroup) emptyView.getParent();
    if (parent != null) {
      parent.removeAllViews();
    }
    // This screen uses its own empty-state text, distinct from the medal list's.
    tvLoadEmpty.setText(getResources().getString(R.string.person_info_medal_empty));
    medalListAdapter.setEmptyView(emptyView);
  }

  @Override
  public String getResString(int id) {
    // Lets the presenter resolve string resources without holding a Context.
    return getString(id);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mPresenter.onDestroy();
  }

  @OnClick(R.id.img_btn_back)
  public void onViewClicked() {
    finish();
  }
}
