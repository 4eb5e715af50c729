/*
 * Shows a paged, pull-to-refresh list of Stream items loaded by the RecordSub presenter, and
 * updates it through the presenter's view callbacks. initData requests the first page with a flag
 * that is true only when there is no internet connection, and later pages come from the adapter's
 * load-more callback. Tapping a child view stores its index in operatePos; presenter callbacks,
 * activity results and EventBus events then edit the item at that index after checking it against
 * the data size. isRefresh marks a pull refresh in flight, so finishRefresh knows when to stop the
 * spinner. The activity registers with EventBus in initParam and unregisters in onDestroy.
 */
package cn.cydavex.blackbirdinternational.module.more.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.more.collection.RecordSubContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentPhotoEvent;
import cn.cydavex.blackbirdinternational.module.home.adapter.StreamAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.presenter.more.collection.RecordSubPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的收藏
 */
public class RecordSubActivity extends BaseMvpCompatActivity<RecordSubContract.AbstractRecordSubPresenter> implements RecordSubContract.IRecordSubView, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The generated RecordSubActivity_ViewBinding assigns these views, so the fields must stay
     * non-private.
     */
    @BindView(R.id.rv_record_sub)
    RecyclerView rvRecordSub;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    @BindView(R.id.top_bar)
    QMUITopBar topBar;

    private StreamAdapter streamAdapter;

    /**
     * Index of the last tapped item, -1 until the first tap. It is never reset afterwards, so each
     * use checks it against the current data size.
     */
    private int operatePos = -1;

    /**
     * Set when a pull refresh starts and cleared by finishRefresh, so a second pull cannot start
     * an overlapping request.
     */
    private boolean isRefresh = false;

    @Override
    public BasePresenter initPresenter() {
        return RecordSubPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();

        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> finish());
        topBar.setTitle(getString(R.string.more_collection_title));

        List<Stream> timeAxisTreeList = new ArrayList<>();
        // The adapter starts empty and is filled through updateContentList.
        streamAdapter = new StreamAdapter(timeAxisTreeList, mContext);
        // Scrolling to the end of rvRecordSub calls onLoadMoreRequested.
        streamAdapter.setOnLoadMoreListener(this, rvRecordSub);
        streamAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        streamAdapter.setJournal(false);
        rvRecordSub.setAdapter(streamAdapter);

        rvRecordSub.setLayoutManager(new WrapContentLinearLayoutManager(mContext));

        setOnPullListener();
        setStreamOnChildClickListener();
    }

    /**
     * 下拉刷新监听器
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
                // A pull that arrives while a refresh is still pending is ignored, so only one
                // first-page request runs at a time.
                if (!isRefresh) {
                    isRefresh = true;
                    // The flag passed to the presenter is true only when there is no internet
                    // connection.
                    if (NetUtil.isConnectInternet(RecordSubActivity.this)) {
                        mPresenter.getStreamsBySubFirst(false);
                    } else {
                        mPresenter.getStreamsBySubFirst(true);
                    }
                }
            }
        });
    }

    private void setStreamOnChildClickListener() {
        streamAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only positions inside the current data list are handled.
            if (streamAdapter.getData().size() > position) {
                // Stored before dispatching, so that later kudos, delete, unsubscribe and
                // activity-result callbacks act on this same item.
                operatePos = position;
                Stream timeAxisTree = streamAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_record_item_head://头像
                        mPresenter.onRecordPortraitClick(timeAxisTree);
                        break;
                    case R.id.img_record_item_kudos:// 点赞
                        mPresenter.kudosRecord(timeAxisTree);
                        break;
                    case R.id.img_record_item_add:// 添加图片
                        mPresenter.onRecordAddAlbumClick(this);
                        break;
                    // The nine album views pass indices 0 through 8 to their presenter handlers.
                    case R.id.img_record_item_album_one:
                        mPresenter.onAlbumOneClick(timeAxisTree, 0);
                        break;
                    case R.id.img_record_item_album_two:
                        mPresenter.onAlbumTwoClick(timeAxisTree, 1);
                        break;
                    case R.id.img_record_item_album_three:
                        mPresenter.onAlbumThreeClick(timeAxisTree, 2);
                        break;
                    case R.id.img_record_item_album_four:
                        mPresenter.onAlbumFourClick(timeAxisTree, 3);
                        break;
                    case R.id.img_record_item_album_five:
                        mPresenter.onAlbumFiveClick(timeAxisTree, 4);
                        break;
                    case R.id.img_record_item_album_six:
                        mPresenter.onAlbumSixClick(timeAxisTree, 5);
                        break;
                    case R.id.img_record_item_album_seven:
                        mPresenter.onAlbumSevenClick(timeAxisTree, 6);
                        break;
                    case R.id.img_record_item_album_eight:
                        mPresenter.onAlbumEightClick(timeAxisTree, 7);
                        break;
                    case R.id.img_record_item_album_nine:// 相册9
                        mPresenter.onAlbumNineClick(timeAxisTree, 8);
                        break;
                    case R.id.ll_record_item:
                        mPresenter.goToRecordDetailActivity(timeAxisTree);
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
        // Shows the loading view first; pull refresh then stays off until updateContentList,
        // showLoadMoreError or a non-empty showNoMoreData turns it back on.
        showLoading();
        // 默认不能下拉刷新
        setRefreshEnabled(false);
        if (NetUtil.isConnectInternet(this)) {
            mPresenter.getStreamsBySubFirst(false);
        } else {
            mPresenter.getStreamsBySubFirst(true);
        }
    }

    @Override
    public void updateContentList(List<Stream> stream) {
        // Appends to the current list rather than replacing it, so a fresh first page shows alone
        // only after clearData has emptied the list.
        streamAdapter.addData(stream);
        setRefreshEnabled(true);
    }


    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        // The loading view is set as the adapter's empty view, so it shows only while the list has
        // no items.
        streamAdapter.setEmptyView(loadingView);
    }

    @Override
    protected void onErrorViewClick(View view) {
        showLoading();
        // Retries with false when a connection is present and true when it is not.
        mPresenter.getStreamsBySubFirst(!NetUtil.isConnectInternet(this));
    }

    @Override
    public void showEmptyView() {
        // A view can have only one parent, so emptyView is detached from any earlier parent before
        // it is set again as the empty view.
        ViewGroup viewGroup = (ViewGroup) emptyView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.more_collection_empty));
        streamAdapter.setEmptyView(emptyView);
        // 数据加载完了
        finishRefresh();
        // Pull refresh is turned off while the list is empty.
        setRefreshEnabled(false);
    }

    @Override
    public void showLoadMoreError() {
        // Marks the load-more footer as failed and keeps pull refresh available for another try.
        streamAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    @Override
    public void showNoMoreData() {
        streamAdapter.loadMoreEnd();
        // Pull refresh is turned back on only when the list already holds items; an empty list
        // keeps whatever setting it had.
        if (streamAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    @Override
    public void showNetworkError() {
        // The error view replaces the list's empty view, and tapping it retries through
        // onErrorViewClick.
        streamAdapter.setEmptyView(errorView);
        setRefreshEnabled(false);
        finishRefresh();
    }

    @Override
    public void clearData() {
        if (streamAdapter != null) {
            // Resets the load-more state before the list is emptied in place.
            streamAdapter.loadMoreComplete();
            streamAdapter.getData().clear();
        }
        finishRefresh();
    }

    /**
     * 完成刷新
     */
    private void finishRefresh() {
        // Does nothing unless a pull refresh is in flight, so calls made after the initial load or
        // after a load-more have no effect; load more is switched back on only here.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            // 允许上拉加载
            streamAdapter.setEnableLoadMore(true);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(enabled);
        }
    }

    @Override
    public void updateStreamKudos(boolean isAddKudos) {
        // Kudos counts are stored as text: adding one turns "4" into "5", removing one turns "1"
        // into "0", and a count that would fall below zero is written as "0". Non-numeric text
        // throws NumberFormatException.
        if (isAddKudos) {
            // 增加点赞
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream stream = streamAdapter.getData().get(operatePos);
                stream.setKudosed("Y");
                stream.setKudosSize(String.valueOf(Integer.parseInt(stream.getKudosSize()) + 1));
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else {
            // 取消点赞
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream tree = streamAdapter.getData().get(operatePos);
                tree.setKudosed("N");
                int kudos = Integer.parseInt(tree.getKudosSize()) - 1;
                if (kudos > 0) {
                    tree.setKudosSize(String.valueOf(kudos));
                } else {
                    tree.setKudosSize("0");
                }
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentEvent event) {// 刷新一条动态的事件
        // Event type 2 replaces the whole tapped item with the event's stream. Type 8 either
        // removes the item or copies its kudos and comment fields. All other types are ignored.
        if (event.getType() == 2) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                streamAdapter.getData().set(operatePos, event.getStream());
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else if (event.getType() == 8) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                if (event.isDelete()) {
                    // Removes the item from the data list and notifies the removal.
                    streamAdapter.getData().remove(operatePos);
                    streamAdapter.notifyItemRemoved(operatePos);
                } else {
                    Stream tree = streamAdapter.getData().get(operatePos);
                    tree.setKudosed(event.getStream().getKudosed());
                    tree.setKudosSize(event.getStream().getKudosSize());
                    tree.setCommentSize(event.getStream().getCommentSize());
                    streamAdapter.notifyItemChanged(operatePos);
                }
            }
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentPhotoEvent event) {
        // Removes from the tapped item's albums each photo whose id, as text, matches an id in the
        // event list. The item type is then reset to the number of albums left, so three albums
        // with one removed gives type 2.
        if (event.getType() == 2) {
            ArrayList<String> arrayList = event.getArrayList();
            if (operatePos > -1 && operatePos < streamAdapter.getData().size() && arrayList != null && arrayList.size() > 0) {
                Stream timeAxisTree = streamAdapter.getData().get(operatePos);
                List<Album> albumList = timeAxisTree.getAlbumsAll();
                for (int i = 0; i < arrayList.size(); i++) {
                    for (int j = 0; j < albumList.size(); j++) {
                        if (String.valueOf(albumList.get(j).getPhotoId()).equals(arrayList.get(i))) {
                            albumList.remove(j);
                        }
                    }
                }
                timeAxisTree.setItemType(timeAxisTree.getAlbumsAll().size());
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Override
    public void deleteOneStream() {
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            // Removes the tapped item and animates its removal.
            streamAdapter.getData().remove(operatePos);
            streamAdapter.notifyItemRemoved(operatePos);
        }
    }

    @Override
    public void unSubOneStream() {
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            Stream tree = streamAdapter.getData().get(operatePos);
            // Sets the tapped item's subscribed flag to "N" and redraws that row.
            tree.setSubed("N");
            streamAdapter.notifyItemChanged(operatePos);
        }
    }

    @Override
    public void updateStream() {
        // Requests the first page again, always with false, whatever the connection state.
        mPresenter.getStreamsBySubFirst(false);
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    /**
     * 上拉加载列表监听器
     */
    @Override
    public void onLoadMoreRequested() {
        if (streamAdapter != null && mPresenter != null) {
            // Pull refresh is switched off while the next page loads, and the result callbacks
            // switch it back on.
            streamAdapter.loadMoreComplete();
            setRefreshEnabled(false);
            mPresenter.getStreamsBySub(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the last tapped item, or null if nothing has been tapped yet.
        if (operatePos > -1) {
            mPresenter.onActionResult(requestCode, resultCode, data, streamAdapter.getItem(operatePos));
        } else {
            mPresenter.onActionResult(requestCode, resultCode, data, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: the presenter is released first, then the adapter's data is
        // cleared and its reference dropped, the image cache is emptied, and the EventBus
        // subscription is removed after the base class has finished.
        mPresenter.onDestroy();
        if (streamAdapter != null) {
            streamAdapter.getData().clear();
            streamAdapter = null;
        }

        GlideUtil.clearMemory(this);

        super.onDestroy();
        System.gc();

        // 解除注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected int getLayoutId() {
        // The base activity inflates this layout, which must contain the three ids bound by the
        // view binding.
        return R.layout.record_activity_sub;
    }
}
