/*
 * Paged list of per-month sport statistics with pull-to-refresh and load-more. initData shows the
 * loading view, disables pulling and asks the presenter for the first page. The presenter answers
 * through the view callbacks: updateContentList appends rows, and the others show the empty, error
 * or end states. isRefresh and setRefreshEnabled together keep a pull from starting while another
 * request runs. finishRefresh closes a pull and turns load-more back on.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.RecordStatContract;
import cn.cydavex.blackbirdinternational.module.more.adapter.RecordStatAdapter;
import cn.cydavex.blackbirdinternational.module.more.bean.UserSportStat;
import cn.cydavex.blackbirdinternational.presenter.user.RecordStatPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RecordStatActivity extends BaseMvpCompatActivity<RecordStatContract.AbstractRecordStatPresenter>
        implements RecordStatContract.IRecordStatView, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;


    /**
     * True from the start of a pull until finishRefresh, so repeated pulls do not start extra
     * requests.
     */
    private boolean isRefresh = false;
    private RecordStatAdapter streamAdapter;

    @Override
    public BasePresenter initPresenter() {
        return RecordStatPresenter.getInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> {
                    finish();
                });
        topBar.setTitle(getString(R.string.record_stat_title));
        List<UserSportStat> list = new ArrayList<>();
        // The adapter starts empty, and rows arrive only through addData.
        streamAdapter = new RecordStatAdapter(list, mContext);
        streamAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(streamAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        streamAdapter.setOnItemClickListener((adapter, view, position) -> {
            UserSportStat stat = streamAdapter.getItem(position);
            // A month row click is handed to the presenter together with that row's stat.
            mPresenter.onMonthClick(stat);

        });
        setOnPullListener();
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        // Pulling stays disabled until the first data arrives; updateContentList turns it back on.
        setRefreshEnabled(false);
        if (NetUtil.isConnectInternet(this)) {
            mPresenter.getRecordStat();
        } else {
            mPresenter.getRecordStat();
        }
    }

    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        // The loading view is shown as the adapter's empty view until rows or another empty view
        // replace it.
        streamAdapter.setEmptyView(loadingView);
    }

    @Override
    protected void onErrorViewClick(View view) {
        showLoading();
        // Tapping the error view retries the first request. This is the only retry path, because
        // showNetworkError disables pulling.
        mPresenter.getRecordStat();
    }

    @Override
    public void updateContentList(List<UserSportStat> list) {
        // Rows are appended, so a reload replaces old rows only if clearData ran first.
        streamAdapter.addData(list);
        setRefreshEnabled(true);
    }

    /**
     * 下拉刷新逻辑设置
     */
    private void setOnPullListener() {
        // 设置下拉监听
        pullToRefresh.setRefreshOffsetCalculator(new QMUICenterGravityRefreshOffsetCalculator());
        pullToRefresh.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {
                //不进行处理
            }

            @Override
            public void onMoveRefreshView(int offset) {
                //不进行处理
            }

            @Override
            public void onRefresh() {
                // A pull that arrives while a refresh is still running is ignored.
                if (!isRefresh) {
                    isRefresh = true;
                    if (NetUtil.isConnectInternet(RecordStatActivity.this)) {
                        mPresenter.getRecordStat();
                    } else {
                        mPresenter.getRecordStat();
                    }
                }
            }
        });

    }

    @Override
    public void showNetworkError() {
        streamAdapter.setEmptyView(errorView);
        setRefreshEnabled(false);
        finishRefresh();
    }

    @Override
    public void showNoMoreData() {
        streamAdapter.loadMoreEnd();
        // Pulling is turned back on only when the list already has rows.
        if (streamAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    @Override
    public void showLoadMoreError() {
        streamAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    @Override
    public void showEmptyView() {
        // A view that already has a parent cannot be added elsewhere, so emptyView's current
        // parent is emptied first.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.record_data_empty));
        streamAdapter.setEmptyView(emptyView);
        finishRefresh();
        // In the empty state pulling stays disabled.
        setRefreshEnabled(false);
    }


    @Override
    public void closeLoadingDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void showLoadingDialog(String tips) {
        showCustomLoadingDialog(tips);
    }

    @Override
    public void onLoadMoreRequested() {
        if (streamAdapter != null) {
            // The load-more footer is reset, and pulling is disabled while the next page loads.
            // updateContentList, showNoMoreData or showLoadMoreError turn pulling back on.
            streamAdapter.loadMoreComplete();
        }
        setRefreshEnabled(false);
        if (mPresenter != null && streamAdapter != null) {
            mPresenter.getRecordStatMore();
        }
    }

    @Override
    public void clearData() {
        if (streamAdapter != null) {
            streamAdapter.loadMoreComplete();
            // The adapter's rows are emptied in place, so the next addData starts from an empty
            // list.
            streamAdapter.getData().clear();
        }
        finishRefresh();
    }

    @Override
    public void finishRefresh() {
        // Acts only while a pull refresh is in progress. A load started in any other way leaves
        // the load-more setting as it is.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            streamAdapter.setEnableLoadMore(true);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // The null check allows this call after the views have been unbound.
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(enabled);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_stat;
    }
}
