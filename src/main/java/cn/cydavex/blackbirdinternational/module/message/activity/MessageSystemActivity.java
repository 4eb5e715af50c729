/*
 * Shows a paged list of system notification messages with pull-to-refresh and load-more. initData
 * shows the loading view and asks the presenter for the first page. The presenter then answers
 * through the view callbacks: updateContentList, showNoMoreData, showEmptyView, showNetworkError,
 * showLoadMoreError and clearData. The isRefresh flag lets only one pull refresh run at a time,
 * and it lets finishRefresh stop the indicator only when a pull started it. Pull-to-refresh is
 * turned off while a load-more request runs, and the result callbacks turn it back on.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.message.MessageSystemContract;
import cn.cydavex.blackbirdinternational.module.message.adapter.MessageAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.presenter.MessageSystemPresenter;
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

public class MessageSystemActivity extends BaseMvpCompatActivity<MessageSystemContract.AbstractMessageSystemPresenter> implements
        MessageSystemContract.IMessageSystemView, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;

    /**
     * True from the moment a pull starts until finishRefresh runs. While it is true, further pulls
     * send no new request.
     */
    private boolean isRefresh = false;
    /**
     * Created in initView. showLoading uses it without a null check, so initView must have run
     * before showLoading is called.
     */
    private MessageAdapter messageDetailAdapter;

    @Override
    public BasePresenter initPresenter() {
        return MessageSystemPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_public_refresh_load_more;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.setTitle(getString(R.string.message_system_notification));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> finish());

        ArrayList<Message> mComments = new ArrayList<>();
        messageDetailAdapter = new MessageAdapter(R.layout.item_message, mComments, mContext);
        // Ties load-more to rvList, so scrolling near the end calls onLoadMoreRequested.
        messageDetailAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(messageDetailAdapter);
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
                // Ignores a second pull while the first refresh is still waiting for its result.
                if (!isRefresh) {
                    isRefresh = true;
                    // A pull reuses the same first-page request that initData sends.
                    mPresenter.getMessageSystemList();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Sets the loading view as the adapter's empty view before the request, so a blank list
        // shows the spinner instead of nothing.
        showLoading();
        mPresenter.getMessageSystemList();
    }

    @Override
    protected void showLoading() {
        // mAnimation may be null, so starting it is optional; the loading view is set either way.
        if (null != mAnimation) {
            mAnimation.start();
        }

        messageDetailAdapter.setEmptyView(loadingView);
    }

    @Override
    protected void onErrorViewClick(View view) {
        // Retry from the error view repeats the initial load: spinner first, then the first-page
        // request.
        showLoading();
        mPresenter.getMessageSystemList();
    }

    /*
     * 更新显示的内容
     * */
    @Override
    public void updateContentList(List<Message> listData) {
        // addData appends to the rows already shown, so a full reload depends on clearData having
        // emptied the list first, or rows would repeat.
        messageDetailAdapter.addData(listData);
        // Turns refresh back on, since onLoadMoreRequested turned it off before asking for more.
        setRefreshEnabled(true);
    }

    /*
     * 网络错误
     * */
    @Override
    public void showNetworkError() {
        messageDetailAdapter.setEmptyView(errorView);
        // Refresh stays off while the error view is shown; the user retries by tapping the error
        // view instead.
        setRefreshEnabled(false);
        finishRefresh();
    }

    /*
     * 显示没有更多时的底部
     * */
    @Override
    public void showNoMoreData() {
        messageDetailAdapter.loadMoreEnd();
        // Refresh comes back only when rows exist. With an empty list it keeps whatever state
        // earlier callbacks left.
        if (messageDetailAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    /*
     * 下滑加载错误显示
     * */
    @Override
    public void showLoadMoreError() {
        messageDetailAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    /*
     * 显示为空
     * */
    @Override
    public void showEmptyView() {
        // A View can have only one parent, and setEmptyView adds emptyView to the adapter's
        // container, so it is detached from any earlier parent first. removeAllViews clears every
        // child of that parent, not just emptyView.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (null != parent) {
            parent.removeAllViews();
        }

        tvLoadEmpty.setText(getResources().getString(R.string.base_empty_no_data));
        messageDetailAdapter.setEmptyView(emptyView);
        finishRefresh();
        setRefreshEnabled(false);
    }

    /*
     * 清空之前的数据
     * */
    @Override
    public void clearData() {
        // Null check covers a call that arrives before initView has created the adapter.
        if (null != messageDetailAdapter) {
            messageDetailAdapter.loadMoreComplete();
            // Empties the backing list in place; the next updateContentList supplies the new rows.
            messageDetailAdapter.getData().clear();
        }
        finishRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        if (null != messageDetailAdapter && null != mPresenter) {
            messageDetailAdapter.loadMoreComplete();
            // Turned off so a pull cannot start a first-page reload while the next page is
            // loading.
            setRefreshEnabled(false);
            mPresenter.getMessageSystemMore();
        }
    }

    private void setRefreshEnabled(boolean enabled) {
        if (null != pullToRefresh) {
            pullToRefresh.setEnabled(enabled);
        }
    }

    @Override
    public void finishRefresh() {
        // Only stops an indicator that a pull started. The initial load from initData leaves
        // isRefresh false, so nothing happens then. Resetting the flag lets the next pull go
        // through.
        if (null != pullToRefresh && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
        }
    }
}
