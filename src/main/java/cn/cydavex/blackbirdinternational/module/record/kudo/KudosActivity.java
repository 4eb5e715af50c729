/*
 * Lists kudos entries in a paged RecyclerView and acts as the view of a presenter taken from
 * StreamKudosPresenter.getInstance(). Intent extras reach the presenter through initParam in
 * initView and through initData in initData, and then the first page is requested. The presenter
 * answers through the view callbacks, which append rows, set the title, or switch the adapter's
 * empty view between loading, error and empty states. Pull-to-refresh and scroll-to-end both call
 * back into the presenter. The type stored by showKudosTitle picks both the title and the
 * empty-list text.
 */
package cn.cydavex.blackbirdinternational.module.record.kudo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.StreamKudosContract;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.record.kudo.adapter.KudosAdapter;
import cn.cydavex.blackbirdinternational.presenter.record.StreamKudosPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class KudosActivity extends BaseMvpCompatActivity<StreamKudosContract.AbstractStreamKudosPresenter> implements StreamKudosContract.IStreamKudosView, BaseQuickAdapter
        .RequestLoadMoreListener {

    /**
     * The presenter passes these values to showKudosTitle, and they select the title and the
     * empty-list text.
     */
    public static final  int KUDOS_TYPE_KUDOS_ZERO = 0;
    public static final  int KUDOS_TYPE_FOLLOW_ME  = 1;
    public static final  int KUDOS_TYPE_ME_FOLLOW  = 2;

    @BindView(R.id.top_bar)
    QMUITopBarLayout               topBar;
    // 数据展示
    @BindView(R.id.rv_list)
    RecyclerView                   rvList;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout          pullToRefresh;
    // adapter
    private KudosAdapter           kudosAdapter;
    // 当前类型
    private int                    type    = -1;
    /**
     * True from the start of a pull until finishRefresh, so a second pull in that time sends no
     * extra request.
     */
    private boolean            isRefresh = false;

    @Override
    public BasePresenter initPresenter() {
        return StreamKudosPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mPresenter.initParam(getIntent().getExtras());
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
              .setOnClickListener(v -> finish());
        ArrayList<Kudos> arrayList = new ArrayList<>();
        kudosAdapter = new KudosAdapter(R.layout.kudos_item, arrayList, mContext);
        // Binding to rvList lets the adapter call onLoadMoreRequested when the list is scrolled to
        // its end.
        kudosAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(kudosAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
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
                // 下拉刷新时重新加载列表
                if (!isRefresh){
                    isRefresh = true;
                    mPresenter.getHasKudosList();
                }
            }
        });

        kudosAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Kudos kudos = kudosAdapter.getItem(position);
            // A position outside the adapter's data gives null, and the tap is then ignored.
            if (kudos == null) {
                return;
            }
            mPresenter.goToPersonInfoActivity(kudos);
        });

    }

    @Override
    public void showKudosTitle(int type){
        this.type = type;
        if (type == KUDOS_TYPE_KUDOS_ZERO){
            topBar.setTitle(getString(R.string.kudos_title));
        }
        else if (type == KUDOS_TYPE_FOLLOW_ME){
            topBar.setTitle(getString(R.string.kudos_title_follow_me));
        }
        else if (type == KUDOS_TYPE_ME_FOLLOW){
            topBar.setTitle(getString(R.string.kudos_title_me_follow));
        }
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        mPresenter.initData(bundle);
        // The loading view becomes the adapter's empty view, so it shows only while there are no
        // rows.
        showLoading();
        mPresenter.getHasKudosList();

    }

    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        kudosAdapter.setEmptyView(loadingView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kudo_activity;
    }

    // error状态下需要刷新
    @Override
    protected void onErrorViewClick(View v) {
        showLoading();
        mPresenter.getHasKudosList();
    }

    // 更新数据
    @Override
    public void updateContentList(List<Kudos> list) {
        // addData appends rows, so a refresh replaces the old rows only if clearData has emptied
        // the list first.
        kudosAdapter.addData(list);
    }

    @Override
    public void showNetworkError() {
        kudosAdapter.setEmptyView(errorView);
    }

    @Override
    public void showNoMoreData() {
        kudosAdapter.loadMoreEnd();
    }

    @Override
    public void showLoadMoreError() {
        kudosAdapter.loadMoreFail();
    }

    @Override
    public void showEmptyView() {
        // A view that already has a parent cannot be added to another one, so the empty view's
        // current parent is emptied before the view is reused.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null){
            parent.removeAllViews();
        }
        if (type == KUDOS_TYPE_KUDOS_ZERO){
            tvLoadEmpty.setText(getResources().getString(R.string.kudos_empty_kudos));
        }
        else if (type == KUDOS_TYPE_FOLLOW_ME){
            tvLoadEmpty.setText(getResources().getString(R.string.kudos_empty_follow_me));

        }
        else if (type == KUDOS_TYPE_ME_FOLLOW){
            tvLoadEmpty.setText(getResources().getString(R.string.kudos_empty_me_follow));

        }
        kudosAdapter.setEmptyView(emptyView);

    }

    @Override
    public void clearData() {
        if (null != kudosAdapter){
            // loadMoreComplete resets the load-more footer, and then the backing list is cleared
            // in place ahead of the new rows.
            kudosAdapter.loadMoreComplete();
            kudosAdapter.getData().clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mPresenter.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        if (null != kudosAdapter && mPresenter != null){
            // The previous load-more is marked complete before the next page is requested. The
            // result comes back through updateContentList, showNoMoreData or showLoadMoreError.
            kudosAdapter.loadMoreComplete();
            mPresenter.getHasKudosListMore();

        }
    }

    @Override
    public void finishRefresh() {

        if (null != pullToRefresh){
            // Only a pull sets isRefresh, so a call after the first load or after a load-more
            // leaves the refresh view alone.
            if (isRefresh){
                isRefresh = false;
                pullToRefresh.finishRefresh();
            }
        }
    }
}
