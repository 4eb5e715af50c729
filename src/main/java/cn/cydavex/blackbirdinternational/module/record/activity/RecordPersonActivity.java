/*
 * Shows a pull-to-refresh, paged list of one account's record streams, with the presenter doing
 * all loading, navigation and network work and calling back into the view methods here to fill or
 * reset the list. Pages come in through updateContentList, and the end of the first load is
 * signalled by showNoMoreData, showEmptyView or showNetworkError. The row the user last tapped is
 * kept in operatePos, and every later callback applies to that row: kudos results, event-bus
 * updates, deletes, unsubscribes and activity results. The isRefresh flag and setRefreshEnabled
 * decide when a pull is allowed. The EventBus registration made in initParam is released in
 * onDestroy.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordPersonContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentPhotoEvent;
import cn.cydavex.blackbirdinternational.module.home.adapter.StreamAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.presenter.record.RecordPersonPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the adapter's load-more listener, so onLoadMoreRequested runs when the list is
 * scrolled to its end.
 */
public class RecordPersonActivity extends BaseMvpCompatActivity<RecordPersonContract.AbstractRecordPersonPresenter> implements RecordPersonContract.IRecordPersonView, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;

    /**
     * 列表
     */
    @BindView(R.id.rv_record_person)
    RecyclerView rvRecordPerson;

    /**
     * 适配器
     */
    private StreamAdapter streamAdapter;

    /**
     * 操作的列表项位置（点赞、添加评论）
     */
    private int operatePos = -1;

    @BindView(R.id.tv_un_load_record)
    TextView tvUnLoadRecord;

    /**
     * 下拉刷新组件
     */
    @BindView(R.id.pull_to_refresh)
    QMUIPullRefreshLayout pullToRefresh;

    /**
     * 是否在下拉刷新中
     */
    private boolean isRefresh = false;

    @Override
    public BasePresenter initPresenter() {
        return RecordPersonPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Must happen before any event is posted, so the two @Subscribe handlers receive events,
        // and it is paired with the guarded unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getExtras returns null when the launching intent carried no extras, and the presenter
        // receives it either way.
        Bundle bundle = getIntent().getExtras();

        //初始化
        mPresenter.init(bundle);

        //添加顶部栏左侧功能-返回
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());

        //用户相册列表
        List<Stream> streamListData = new ArrayList<>();
        //初始化适配器
        streamAdapter = new StreamAdapter(streamListData, mContext);
        //设置上拉加载更多监听
        streamAdapter.setOnLoadMoreListener(this, rvRecordPerson);

        // The adapter starts with an empty list, so the loading, error or empty view set as its
        // empty view is what shows until the first page arrives.
        rvRecordPerson.setAdapter(streamAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        rvRecordPerson.setLayoutManager(layoutManager);
        setOnPullListener();
        setOnItemChildClickListener();
    }

    @Override
    public void showRecordStatView() {
        // Called by the presenter, so the statistics button appears only when the presenter
        // decides it should.
        topBar.addRightImageButton(R.drawable.icon_record_person_stat, R.id.top_bar_right_btn).setOnClickListener(v -> mPresenter.goToRecordStatActivity());
    }

    @Override
    protected void initData() {
        super.initData();

        // A cursor of -1 asks for the first page, and pulling stays disabled until a result
        // callback enables it again.
        mPresenter.getUserInfo();
        //显示loading
        showLoading();
        //禁用下拉刷新
        setRefreshEnabled(false);

        //获取列表数据，无网络时从本地读取
        if (NetUtil.isConnectInternet(this)) {
            mPresenter.getStreamByAccount(-1, false);
        } else {
            mPresenter.getStreamByAccount(-1, true);
        }

    }

    /**
     * 根据账号获取列表信息
     */
    private void getStreamByAccount() {
        // Always asks for the first page with the flag set to true, the value initData uses when
        // there is no connection.
        mPresenter.getStreamByAccount(-1, true);
    }

    @Override
    protected void showLoading() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        // The loading view appears only while the adapter has no rows, because it is installed as
        // the empty view.
        streamAdapter.setEmptyView(loadingView);


    }

    @Override
    protected void onErrorViewClick(View v) {
        //显示loading
        showLoading();
        // Retry from the error view shows the spinner again and reloads from the first page.
        getStreamByAccount();
    }

    @Override
    public void updateContentList(List<Stream> streams) {

        // addData appends to the rows already present, so a later page lands after the earlier
        // ones; clearData is the way to empty the list.
        streamAdapter.addData(streams);
        setRefreshEnabled(true);
    }

    /**
     * 下拉刷新
     */
    private void setOnPullListener() {
        // Keeps the refresh indicator centred while the content is pulled down.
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

                // A pull that arrives while isRefresh is still true is ignored, so a second
                // request cannot start before finishRefresh runs.
                if (!isRefresh) {

                    isRefresh = true;
                    if (NetUtil.isConnectInternet(RecordPersonActivity.this)) {
                        mPresenter.getStreamByAccount(-1, false);
                    } else {
                        mPresenter.getStreamByAccount(-1, true);
                    }

                }
            }

        });

    }


    /**
     * 设置列表项目的子控件的点击事件
     */
    @Override
    public void setOnItemChildClickListener() {
        //获取recyclerView当前对应的位置
        streamAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Ignores positions at or past the data size, such as a load-more footer, so getItem
            // is only called for real rows.
            if (streamAdapter.getData().size() > position) {

                // Recorded before dispatching, because the kudos, event and activity-result
                // callbacks later act on this position.
                operatePos = position;
                Stream stream = streamAdapter.getItem(position);
                switch (view.getId()) {
                    //查看足迹详情
                    case R.id.ll_record_item:
                        mPresenter.goToRecordDetailActivity(stream);
                        break;
                    //点赞
                    case R.id.img_record_item_kudos:
                        mPresenter.kudosRecord(stream);
                        break;
                    //头像
                    case R.id.iv_record_item_head:
                        mPresenter.onRecordPortraitClick(stream);
                        break;
                    //进入相册
                    case R.id.img_record_item_add:
                        // Inside the lambda, this refers to the activity, which is passed to the
                        // presenter.
                        mPresenter.onRecordAddAlbumClick(this);
                        break;
                    //相册第一张图片
                    case R.id.img_record_item_album_one:
                        // The second argument is the zero-based slot of the tapped thumbnail,
                        // running from 0 for the first image to 8 for the ninth.
                        mPresenter.onAlbumOneClick(stream, 0);
                        break;
                    //相册第二张图片
                    case R.id.img_record_item_album_two:
                        mPresenter.onAlbumTwoClick(stream, 1);
                        break;
                    //相册第三张图片
                    case R.id.img_record_item_album_three:
                        mPresenter.onAlbumThreeClick(stream, 2);
                        break;
                    //相册第四张图片
                    case R.id.img_record_item_album_four:
                        mPresenter.onAlbumFourClick(stream, 3);
                        break;
                    //相册第五张图片
                    case R.id.img_record_item_album_five:
                        mPresenter.onAlbumFiveClick(stream, 4);
                        break;
                    //相册第六张图片
                    case R.id.img_record_item_album_six:
                        mPresenter.onAlbumSixClick(stream, 5);
                        break;
                    //相册第七张图片
                    case R.id.img_record_item_album_seven:
                        mPresenter.onAlbumSevenClick(stream, 6);
                        break;
                    //相册第八张图片
                    case R.id.img_record_item_album_eight:
                        mPresenter.onAlbumEightClick(stream, 7);
                        break;
                    //相册第九张图片
                    case R.id.img_record_item_album_nine:
                        mPresenter.onAlbumNineClick(stream, 8);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示网络错误视图
     */
    @Override
    public void showNetworkError() {

        // Shows the error view whose tap retries through onErrorViewClick, and locks pulling until
        // a reload succeeds.
        streamAdapter.setEmptyView(errorView);
        setRefreshEnabled(false);
        finishRefresh();
    }

    @Override
    public void showNoMoreData() {

        // Pulling is enabled again only when rows exist; with an empty list the current setting is
        // left as it is.
        streamAdapter.loadMoreEnd();
        if (streamAdapter.getData().size() > 0) {
            setRefreshEnabled(true);
        }
        finishRefresh();
    }

    @Override
    public void showLoadMoreError() {
        // Marks the footer as failed so the user can retry it, ends any pull in progress and lets
        // pulling resume.
        streamAdapter.loadMoreFail();
        finishRefresh();
        setRefreshEnabled(true);
    }

    @Override
    public void showEmptyView() {

        // A view that already has a parent cannot be attached to another one, so emptyView is
        // detached (by clearing its old container) before being reused.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }


        // The empty message depends on whether the list belongs to the signed-in user or to
        // someone else.
        if (mPresenter.getIsMyPage()) {
            tvLoadEmpty.setText(getResources().getString(R.string.record_data_empty));
        } else {
            tvLoadEmpty.setText(getResources().getString(R.string.record_friend_data_empty));
        }


        streamAdapter.setEmptyView(emptyView);
        finishRefresh();
        setRefreshEnabled(false);
    }

    /**
     * 关闭加载
     */
    @Override
    public void closeLoadingDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void showLoadingDialog(String content) {
        showCustomLoadingDialog(content);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        if (streamAdapter != null) {
            // Resets the adapter's load-more state at the start of the request.
            streamAdapter.loadMoreComplete();
        }
        // Pulling is disabled while the next page loads, and updateContentList, showNoMoreData or
        // showLoadMoreError enable it again.
        setRefreshEnabled(false);
        if (mPresenter != null && streamAdapter != null) {
            //加载更多
            mPresenter.getStreamByAccount(streamAdapter.getData().get(streamAdapter.getData().size() - 1).getStreamId(), false);
        }
    }

    @Override
    public void setRecordPersonTitle(String title) {
        topBar.setTitle(title);
    }

    @Override
    public void clearData() {
        if (streamAdapter != null) {
            streamAdapter.loadMoreComplete();
            // Empties the backing list in place, so the next updateContentList starts from an
            // empty list.
            streamAdapter.getData().clear();
        }
        finishRefresh();
    }

    /**
     * 结束下拉
     */
    private void finishRefresh() {
        // Acts only when a pull started the request, and then also turns load-more back on.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            streamAdapter.setEnableLoadMore(true);
        }
    }

    /**
     * 设置是否可下拉刷新
     */
    @Override
    public void setRefreshEnabled(boolean isEnabled) {
        if (pullToRefresh != null) {
            pullToRefresh.setEnabled(isEnabled);
        }
    }

    @Override
    public void goToJournalActivity(Stream stream) {
        //封装shar数据
        Intent intent = new Intent();
        // Returns the stream to the calling activity under the key "content" with RESULT_OK, then
        // closes this screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", stream);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void updateStreamKudos(boolean isKudoed) {
        // The count is a numeric string: liking turns "4" into "5", and unliking turns "1" into
        // "0" and "0" into "0" because the result is clamped at zero.
        if (isKudoed) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream stream = streamAdapter.getData().get(operatePos);
                //更新被点赞后，点赞数量
                stream.setKudosed("Y");
                stream.setKudosSize(String.valueOf(Integer.parseInt(stream.getKudosSize()) + 1));
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream stream = streamAdapter.getData().get(operatePos);
                //更新取消点赞后，点赞数量
                stream.setKudosed("N");
                int kudoSize = Integer.parseInt(stream.getKudosSize()) - 1;
                if (kudoSize > 0) {
                    stream.setKudosSize(String.valueOf(kudoSize));
                } else {
                    stream.setKudosSize("0");
                }
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentEvent homeMomentEvent) {
        // Type 3 replaces the whole row with the event's stream; type 7 either removes the row or
        // copies only the kudos flag and the kudos and comment counts.
        if (homeMomentEvent.getType() == 3) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                streamAdapter.getData().set(operatePos, homeMomentEvent.getStream());
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else if (homeMomentEvent.getType() == 7) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                if (homeMomentEvent.isDelete()) {
                    // The row is removed from the data list before the adapter is notified.
                    streamAdapter.getData().remove(operatePos);
                    streamAdapter.notifyItemRemoved(operatePos);
                } else {
                    Stream stream = streamAdapter.getData().get(operatePos);

                    stream.setKudosed(homeMomentEvent.getStream().getKudosed());
                    stream.setKudosSize(homeMomentEvent.getStream().getKudosSize());
                    stream.setCommentSize(homeMomentEvent.getStream().getCommentSize());
                    streamAdapter.notifyItemChanged(operatePos);
                }
            }
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentPhotoEvent event) {

        // The event lists photo ids as strings, and each album whose photoId, as a string, equals
        // one of them is removed from the tapped row.
        if (event.getType() == 3) {
            ArrayList<String> arrayList = event.getArrayList();

            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {

                if (arrayList != null && arrayList.size() > 0) {
                    Stream stream = streamAdapter.getData().get(operatePos);
                    List<Album> albumList = stream.getAlbumsAll();

                    for (int i = 0; i < arrayList.size(); i++) {
                        for (int j = 0; j < albumList.size(); j++) {
                            if (String.valueOf(albumList.get(j).getPhotoId()).equals(arrayList.get(i))) {
                                albumList.remove(j);
                            }
                        }
                    }
                    // The item type becomes the number of photos left, so a row that had 5 photos
                    // and lost 2 is given type 3 and redrawn.
                    stream.setItemType(stream.getAlbumsAll().size());
                    streamAdapter.notifyItemChanged(operatePos);
                }
            }
        }
    }

    @Override
    public void deleteOneStream() {
        // Removes the tapped row and animates its removal.
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            streamAdapter.getData().remove(operatePos);
            streamAdapter.notifyItemRemoved(operatePos);
        }

    }

    @Override
    public void unSubOneStream() {
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            Stream stream = streamAdapter.getData().get(operatePos);
            // Marks the tapped row as unsubscribed and redraws it.
            stream.setSubed("N");
            streamAdapter.notifyItemChanged(operatePos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_person;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the user's own page checks for records not yet uploaded; the check runs on every
        // resume, so the count stays current after returning from other screens.
        if (mPresenter.getIsMyPage()) {

            RecordUploader instance = RecordUploader.getInstance(getApplicationContext());
            // Clears the uploader's listener before the check.
            instance.setRecordUploadListener(null);

            int num = instance.checkUploadRecord();
            if (num > 0) {
                tvUnLoadRecord.setVisibility(View.VISIBLE);
                // With num = 2, the text is the "has" string, then 2, a space and the "not
                // uploaded" string.
                String content = getString(R.string.person_record_has) + num + " " + getString(R.string.person_record_has_not_upload);
                tvUnLoadRecord.setText(content);
            } else {
                tvUnLoadRecord.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the presenter the row the user last tapped, along with the result, so the row can
        // be updated.
        Stream stream = streamAdapter.getItem(operatePos);
        mPresenter.onActionResult(requestCode, resultCode, data, stream);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPresenter.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the presenter, then empties and drops the adapter and clears Glide's
        // memory cache, all before super.onDestroy.
        mPresenter.onDestroy();
        if (streamAdapter != null) {
            streamAdapter.getData().clear();
            streamAdapter = null;
        }
        GlideUtil.clearMemory(this);
        super.onDestroy();

        //销毁presenter
        mPresenter.onDestroy();

        //回收
        System.gc();

        // Unregisters only when a registration exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(R.id.tv_un_load_record)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_un_load_record:
                // Opens the list of records that are not yet uploaded.
                mPresenter.goToUnUploadRecordListActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public String getResString(int id) {
        // Lets the presenter resolve string resources through the activity.
        return getString(id);
    }
}
