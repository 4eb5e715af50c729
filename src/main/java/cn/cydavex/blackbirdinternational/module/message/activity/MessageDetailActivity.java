/*
 * Shows a paged list of comments for one message, with pull-to-refresh, load-more and a retry from
 * the error view. initView hands the intent extras to the presenter, builds an empty adapter, and
 * wires the pull and item-click listeners. initData shows the loading view and requests the first
 * page. The presenter reports back through the content, empty, error, no-more and clear callbacks
 * and through showMessageDetailTitle; each list callback adjusts pull-to-refresh or ends a pull in
 * progress. isRefresh is set by the pull listener and reset only by finishRefresh.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.message.MessageDetailContract;
import cn.cydavex.blackbirdinternational.module.message.adapter.MessageDetailAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.presenter.message.MessageDetailPresenter;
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

public class MessageDetailActivity extends BaseMvpCompatActivity<MessageDetailContract.AbstractMessageDetailPresenter> implements MessageDetailContract.IMessageDetailView, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    /**
     * True while a pull-triggered request is outstanding; it guards against overlapping pulls.
     */
    private boolean isRefresh = false;
    private MessageDetailAdapter messageDetailAdapter;


    @Override
    public BasePresenter initPresenter() {
        return MessageDetailPresenter.getInstance();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so the presenter may receive
        // null here.
        mPresenter.initData(getIntent().getExtras());
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(view -> finish());
        List<Comment> messageDetailList = new ArrayList<>();
        messageDetailAdapter = new MessageDetailAdapter(R.layout.item_message_detail, messageDetailList, mContext);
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
                // Pulls are ignored while one is in flight, because isRefresh is cleared only in
                // finishRefresh.
                if (!isRefresh) {
                    isRefresh = true;
                    mPresenter.getMessageDetailList();
                }
            }
        });
        messageDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Comment comment = messageDetailAdapter.getItem(position);
            // The null check covers a click whose position no longer maps to a comment, such as
            // after clearData.
            if (mPresenter != null && comment != null) {
                // The portrait, the comment image and the row itself each go to their own
                // presenter handler.
                switch (view.getId()) {
                    case R.id.img_user_portrait:
                        mPresenter.onUserClick(comment);
                        break;
                    case R.id.img_comment:
                        mPresenter.onImgClick(comment);
                        break;
                    case R.id.ll_message_item:
                        mPresenter.onItemClick(comment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        mPresenter.getMessageDetailList();
    }

    @Override
    public void showMessageDetailTitle(String title) {
        // The title is supplied by the presenter rather than fixed in this class.
        topBar.setTitle(title);
    }

    @Override
    public String getResString(int resId) {
        // Lets the presenter resolve string resources through this activity.
        return getString(resId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_public_refresh_load_more;
    }

    /**
     * 显示加载中
     */
    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        messageDetailAdapter.setEmptyView(loadingView);
    }

    /**
     * 点击错误视图时重新加载
     *
     * @param view 错误视图
     */
    @Override
    protected void onErrorViewClick(View view) {
        // Putting the loading view back before the request mirrors initData, so the error view
        // disappears while retrying.
        showLoading();
        mPresenter.getMessageDetailList();
    }

    /**
     * 刷新内容列表
     *
     * @param list Data
     */
    @Override
    public void updateContentList(List<Comment> list) {
        // Appends to the current items; earlier items are removed only by clearData.
        messageDetailAdapter.addData(list);
        setRefreshEnabled(true);
    }

    /**
     * 显示加载错误
     */
    @Override
    public void showNetworkError() {
        messageDetailAdapter.setEmptyView(errorView);
        setRefreshEnabled(false);
        finishRefresh();
    }

    /**
     * 显示完成
     */
    @Override
    public void showNoMoreData() {
        messageDetailAdapter.loadMoreEnd();
        // Pull-to-refresh stays off when nothing was loaded at all.
        if (messageDetailAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    /**
     * 显示加载更多失败
     */
    @Override
    public void showLoadMoreError() {
        messageDetailAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    /**
     * 显示无数据
     */
    @Override
    public void showEmptyView() {
        // A view can have only one parent, so clearing its current container lets setEmptyView
        // attach emptyView again.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.base_empty_no_data));
        messageDetailAdapter.setEmptyView(emptyView);
        finishRefresh();
        setRefreshEnabled(false);
    }

    /**
     * 清除数据
     */
    @Override
    public void clearData() {
        if (messageDetailAdapter != null) {
            messageDetailAdapter.loadMoreComplete();
            messageDetailAdapter.getData().clear();
        }
        finishRefresh();
    }

    /**
     * 加载更多请求
     */
    @Override
    public void onLoadMoreRequested() {
        // When either reference is null nothing happens, including no reset of the load-more
        // indicator.
        if (messageDetailAdapter != null && mPresenter != null) {
            messageDetailAdapter.loadMoreComplete();
            // Pull-to-refresh stays off during the page request until a callback turns it back on.
            setRefreshEnabled(false);
            mPresenter.getMessageDetailMore();
        }
    }

    /**
     * 设置下拉刷新enabled
     *
     * @param enable Enable
     */
    private void setRefreshEnabled(boolean enable) {
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(enable);
        }
    }

    /**
     * 完成刷新
     */
    @Override
    public void finishRefresh() {
        // Acts only after a pull, so callbacks from the initial load or a load-more leave the
        // refresh view alone.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
        }
    }
}
