/*
 * Shows a paged list of messages with pull-to-refresh and load-more, driven by the presenter from
 * MessagePresenter.getInstance(). initView builds an empty adapter, and initData shows the loading
 * view and asks for the first page. The presenter then calls back through updateContentList,
 * showNoMoreData, showEmptyView, showNetworkError or showLoadMoreError. Each of these toggles
 * pull-to-refresh, and all but updateContentList end any pull in progress. The activity registers
 * on the default EventBus in initParam and unregisters in onDestroy; a MessageUpdateEvent
 * re-requests the messages.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.message.MessageContract;
import cn.cydavex.blackbirdinternational.event.message.MessageUpdateEvent;
import cn.cydavex.blackbirdinternational.module.message.adapter.MessageAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.presenter.message.MessagePresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageActivity extends BaseMvpCompatActivity<MessageContract.AbstractMessagePresenter> implements MessageContract.IMessageView, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    /**
     * True from the moment a pull triggers a request until finishRefresh runs. It blocks
     * overlapping pull requests and keeps finishRefresh from touching the refresh view when no
     * pull is in progress.
     */
    private boolean isRefresh = false;
    private MessageAdapter messageAdapter;

    @Override
    public BasePresenter initPresenter() {
        return MessagePresenter.getInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Registration happens in initParam; onDestroy checks isRegistered before unregistering,
        // so teardown does not fail if this step never ran.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(view -> finish());
        topBar.setTitle(getString(R.string.message_title));
        List<Message> messageList = new ArrayList<>();
        // The adapter starts with an empty list and grows only through addData in
        // updateContentList.
        messageAdapter = new MessageAdapter(R.layout.item_message, messageList, this);
        // Passing rvList lets the adapter call onLoadMoreRequested when the list is scrolled to
        // its end.
        messageAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(messageAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        setOnPullListener();
        setOnItemChildClickListener();
    }

    /**
     * 下拉刷新时
     */
    private void setOnPullListener() {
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
                // A second pull while a request is in flight is ignored, because isRefresh is
                // reset only in finishRefresh.
                if (!isRefresh) {
                    isRefresh = true;
                    mPresenter.getMessage();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        // showLoading runs before the request so the loading view fills the empty list until a
        // callback replaces it.
        mPresenter.getMessage(); //获取消息第一页数据
    }

    /**
     * 显示加载中
     */
    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        // Set as the adapter's empty view, so it shows only while the adapter holds no items.
        messageAdapter.setEmptyView(loadingView);
    }

    /**
     * 刷新内容列表
     *
     * @param list Data
     */
    @Override
    public void updateContentList(List<Message> list) {
        // Appends to the current items, so a reload shows only fresh data if clearData emptied the
        // list first.
        messageAdapter.addData(list);
        setRefreshEnabled(true);
    }

    /**
     * 显示加载错误
     */
    @Override
    public void showNetworkError() {
        messageAdapter.setEmptyView(errorView);
        setRefreshEnabled(false);
        finishRefresh();
    }

    /**
     * 显示完成
     */
    @Override
    public void showNoMoreData() {
        messageAdapter.loadMoreEnd();
        // Pull-to-refresh stays off when the list is empty, for example when the first page
        // returned nothing.
        if (messageAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    /**
     * 显示加载更多失败
     */
    @Override
    public void showLoadMoreError() {
        messageAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    /**
     * 显示无数据
     */
    @Override
    public void showEmptyView() {
        // A view can have only one parent, so clearing the container that currently holds
        // emptyView detaches it before setEmptyView adds it again.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.base_empty_no_data));
        messageAdapter.setEmptyView(emptyView);
        finishRefresh();
        setRefreshEnabled(false);
    }

    /**
     * 关闭网络加载Dialog
     */
    @Override
    public void closeLoadingDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * 显示网络请求加载对话框
     */
    @Override
    public void showLoadingDialog(String title) {
        showCustomLoadingDialog(title);
    }

    /**
     * 加载更多请求
     */
    @Override
    public void onLoadMoreRequested() {
        if (messageAdapter != null) {
            // Ends the load-more indicator, then switches pull-to-refresh off so a pull cannot
            // start while the next page is requested; a later callback turns it back on.
            messageAdapter.loadMoreComplete();
        }
        setRefreshEnabled(false);
        if (mPresenter != null && messageAdapter != null) {
            mPresenter.getMessageMore();
        }
    }

    /**
     * 设置下拉刷新enabled
     *
     * @param enable Enable
     */
    @Override
    public void setRefreshEnabled(boolean enable) {
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(enable);
        }
    }

    /**
     * 完成刷新
     */
    @Override
    public void finishRefresh() {
        // Acts only after a pull, so callbacks that follow the initial load or a load-more leave
        // the refresh view alone.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            // Load-more is enabled again once a pull finishes.
            messageAdapter.setEnableLoadMore(true);
        }
    }

    /**
     * 监听消息项点击事件
     */
    @Override
    public void setOnItemChildClickListener() {
        messageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Skips a click whose position is past the current data, for example one that arrives
            // after clearData emptied the list.
            if (messageAdapter.getData().size() > position) {
                Message message = messageAdapter.getItem(position);
                // The portrait opens the person's info screen, and a click on the row itself opens
                // the message detail; other child ids do nothing.
                switch (view.getId()) {
                    case R.id.img_message_portrait:
                        mPresenter.goToPersonInfoActivity(MessageActivity.this, message);
                        break;
                    case R.id.ll_message_item:
                        mPresenter.goToMessageDetailActivity(MessageActivity.this, message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 清除数据
     */
    @Override
    public void clearData() {
        if (messageAdapter != null) {
            messageAdapter.loadMoreComplete();
            // Clears the adapter's backing list in place; the adapter itself is not replaced.
            messageAdapter.getData().clear();
        }
        finishRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the presenter together with this activity.
        mPresenter.onActivityResult(MessageActivity.this, requestCode, resultCode, data);
    }

    /**
     * 接收事件
     *
     * @param updateEvent MessageUpdateEvent
     */
    @Subscribe
    public void onMessageUpdateSubscribe(MessageUpdateEvent updateEvent) {
        if (mPresenter != null) {
            // Types 0 and 1 both reload the message list; any other type is ignored.
            if (updateEvent.getType() == 0) {
                mPresenter.getMessage();
            } else if (updateEvent.getType() == 1) {
                mPresenter.getMessage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the base class has finished its own teardown.
        mPresenter.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
