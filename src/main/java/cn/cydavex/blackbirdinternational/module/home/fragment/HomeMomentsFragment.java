/*
 * Shows a paged list of moment streams in a RecyclerView, handing all fetching and tap handling to
 * a presenter and applying the presenter's results back to the adapter's rows. The position of the
 * last tapped row is kept in operatePos. Later view callbacks and EventBus events (kudos changes,
 * deletions, photo removals, unsubscribes, activity results) patch that one row in place. The
 * adapter is built in onLazyInitView, so the methods that touch it rely on that having run. The
 * fragment registers on EventBus in initParam and unregisters in onDestroy, and the refresh flag
 * set by HomeEvent handlers makes postStopRefreshEvent answer a finished reload with a type 2
 * HomeEvent.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.home.HomeMomentsContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentPhotoEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentTabSign;
import cn.cydavex.blackbirdinternational.module.home.adapter.StreamAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.presenter.home.HomeMomentsPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseRecycleFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zhouyou.http.EasyHttp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 环球动态
 */

public class HomeMomentsFragment extends BaseRecycleFragment<HomeMomentsContract.AbstractHomeMomentsPresenter> implements HomeMomentsContract.IHomeMomentsView, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String TAG = "HomeMomentsFragment";

    /**
     * Filled from the rv_list view by HomeMomentsFragment_ViewBinding.
     */
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Created in onLazyInitView and nulled in onDestroy; clearData, updateStream and
     * onLoadMoreRequested check it for null because they may run outside that span.
     */
    private StreamAdapter streamAdapter;//适配器
    //默认操作position
    private int operatePos = -1;
    //是否需要刷新首页
    private boolean refresh = false;

    /**
     * Loading placeholder, created on the first showLoading and reused by later calls.
     */
    private QMUIEmptyView qmuiEmptyView;

    public static Fragment newInstance() {
        return new HomeMomentsFragment();
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter is obtained through a static getInstance call, not created per fragment.
        return HomeMomentsPresenter.getInstance();
    }

    /**
     * 获取bundle
     *
     * @param bundle
     */
    @Override
    protected void getBundle(Bundle bundle) {
        super.getBundle(bundle);
    }

    /**
     * 初始化参数
     */
    @Override
    public void initParam() {
        super.initParam();
        // Registration lets the @Subscribe handlers below receive HomeEvent, HomeMomentEvent and
        // HomeMomentPhotoEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 添加列表数据
     */
    @Override
    public void updateContentList(List<Stream> contentList) {
        // Appends the page after the existing rows rather than replacing them.
        streamAdapter.addData(contentList);
    }

    /**
     * 显示界面数据
     *
     * @param savedInstanceState
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The adapter and its listeners are set up before the first fetch, so the view callbacks
        // that write to streamAdapter have a target.
        ArrayList<Stream> objects = new ArrayList<Stream>();
        streamAdapter = new StreamAdapter(objects, mActivity);
        streamAdapter.setOnLoadMoreListener(this, rvList);
        streamAdapter.setJournal(false);
        rvList.setAdapter(streamAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        setOnItemChildClickListener();
        super.onLazyInitView(savedInstanceState);
        // -1 requests the first page; later pages pass the last row's stream id instead (see
        // onLoadMoreRequested).
        mPresenter.getStreamsByFriend(-1L, true);
    }

    @Subscribe
    public void updateMoment(HomeEvent event) {
        // Types 0 and 5 reload at once, while type 3 only tells the presenter to update later; all
        // three set refresh so postStopRefreshEvent later posts a type 2 event.
        if (event.getType() == 0) {
            refresh = true;
            updateStream();
        } else if (event.getType() == 3) {
            refresh = true;
            mPresenter.setNeedUpdateMoment(true);
        } else if (event.getType() == 5) {
            refresh = true;
            updateStream();
        }
    }

    /**
     * 添加条目的点击事件
     */
    @Override
    public void setOnItemChildClickListener() {
        streamAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Ignores taps on a position that is no longer in the data.
            if (streamAdapter.getData().size() > position) {
                // Saved before dispatch so later callbacks and events know which row to patch.
                operatePos = position;
                Stream stream = streamAdapter.getItem(position);

                if (stream == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_record_item_head:
                        mPresenter.onRecordPortraitClick(stream);
                        break;
                    case R.id.img_record_item_kudos:
                        mPresenter.kudosRecord(stream);
                        break;
                    case R.id.img_record_item_add:
                        mPresenter.onRecordAddAlbumClick(HomeMomentsFragment.this);
                        break;
                    case R.id.ll_record_item:
                        mPresenter.goToRecordDetailActivity(stream);
                        break;
                    // Each album cell passes its zero-based index, from 0 for the first cell to 8
                    // for the ninth.
                    case R.id.img_record_item_album_one:
                        mPresenter.onAlbumOneClick(stream, 0);
                        break;
                    case R.id.img_record_item_album_two:
                        mPresenter.onAlbumTwoClick(stream, 1);
                        break;
                    case R.id.img_record_item_album_three:
                        mPresenter.onAlbumThreeClick(stream, 2);
                        break;
                    case R.id.img_record_item_album_four:
                        mPresenter.onAlbumFourClick(stream, 3);
                        break;
                    case R.id.img_record_item_album_five:
                        mPresenter.onAlbumFiveClick(stream, 4);
                        break;
                    case R.id.img_record_item_album_six:
                        mPresenter.onAlbumSixClick(stream, 5);
                        break;
                    case R.id.img_record_item_album_seven:
                        mPresenter.onAlbumSevenClick(stream, 6);
                        break;
                    case R.id.img_record_item_album_eight:
                        mPresenter.onAlbumEightClick(stream, 7);
                        break;
                    case R.id.img_record_item_album_nine:
                        mPresenter.onAlbumNineClick(stream, 8);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    protected void showLoading() {
        if (qmuiEmptyView == null) {
            qmuiEmptyView = new QMUIEmptyView(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            qmuiEmptyView.setLayoutParams(layoutParams);
        }
        // The same view is shown and attached again as the adapter's empty view on every call.
        qmuiEmptyView.show(true);
        streamAdapter.setEmptyView(qmuiEmptyView);
    }

    @Override
    protected void onErrorViewClick(View v) {
        showLoading();
        // A retry shows the loading view, then requests the first page again.
        mPresenter.getStreamsByFriend(-1L, false);
    }

    /**
     * 展示空布局
     */
    @Override
    public void showEmptyView() {
        // emptyView is removed from any earlier parent before it goes to the adapter, because an
        // Android View can have only one parent.
        ViewGroup vg = (ViewGroup) emptyView.getParent();
        if (vg != null) {
            vg.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.base_empty_no_data));
        streamAdapter.setEmptyView(emptyView);
    }

    /**
     * 显示加载更多失败的界面
     */
    @Override
    public void showLoadMoreError() {
        streamAdapter.loadMoreFail();
    }

    @Override
    public void showNoMoreData() {
        // Tells the adapter paging has reached its end, so it stops asking for more pages.
        streamAdapter.loadMoreEnd();
    }

    /**
     * 显示网络错误的界面
     */
    @Override
    public void showNetworkError() {
        streamAdapter.setEmptyView(errorView);
    }

    /**
     * 清空数据
     */
    @Override
    public void clearData() {
        if (streamAdapter != null) {
            // Ends any pending load-more state before the rows are dropped.
            streamAdapter.loadMoreComplete();
            streamAdapter.getData().clear();
        }
    }

    /**
     * 结束刷新
     */
    @Override
    public void postStopRefreshEvent() {
        // Posts only when a HomeEvent started the reload, and the flag is reset, so one trigger
        // gives one type 2 event.
        if (refresh) {
            refresh = false;
            HomeEvent homeEvent = new HomeEvent();
            homeEvent.setType(2);
            EventBus.getDefault().post(homeEvent);
        }
    }

    //点赞或取消点赞后更新
    @Override
    public void updateStreamKudos(boolean isKudos) {
        if (isKudos) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream stream = streamAdapter.getData().get(operatePos);
                stream.setKudosed("Y");
                // The kudos count is held as a decimal string, so a kudos turns "4" into "5".
                int kudosSizeNum = Integer.parseInt(stream.getKudosSize());
                kudosSizeNum++;
                stream.setKudosSize(String.valueOf(kudosSizeNum));
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream stream = streamAdapter.getData().get(operatePos);
                stream.setKudosed("N");
                int kudosSizeNum = Integer.parseInt(stream.getKudosSize());
                kudosSizeNum--;
                // Removing a kudos floors the count at 0, so "0" stays "0" rather than becoming
                // "-1".
                if (kudosSizeNum > 0) {
                    stream.setKudosSize(String.valueOf(kudosSizeNum));
                } else {
                    stream.setKudosSize(String.valueOf(0));
                }
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    /**
     * 更新动态
     */
    @Subscribe
    public void updateOneStream(HomeMomentEvent event) {
        // Type 0 replaces the operated row with the event's stream; type 5 either removes the row
        // or copies its kudos flag, kudos count and comment count.
        if (event.getType() == 0) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                streamAdapter.getData().set(operatePos, event.getStream());
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else if (event.getType() == 5) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                if (event.isDelete()) {
                    streamAdapter.getData().remove(operatePos);
                    streamAdapter.notifyItemRemoved(operatePos);
                    // When the last row goes, the list falls back to the no-data view.
                    if (streamAdapter.getData().size() < 1) {
                        showEmptyView();
                    }
                    EasyHttp.clearCache();
                } else {
                    Stream stream = streamAdapter.getData().get(operatePos);
                    stream.setKudosed(event.getStream().getKudosed());
                    stream.setKudosSize(event.getStream().getKudosSize());
                    stream.setCommentSize(event.getStream().getCommentSize());
                    streamAdapter.notifyItemChanged(operatePos);
                }
            }
        }
    }

    /**
     * 更新动态
     */
    @Subscribe
    public void updateOneStream(HomeMomentPhotoEvent event) {
        // Drops from the operated row's albums those whose photo id, compared as a string, appears
        // in the event's id list.
        if (event.getType() == 0) {
            ArrayList<String> picInfoIds = event.getArrayList();
            if (operatePos > -1 && operatePos < streamAdapter.getData().size() && picInfoIds != null && picInfoIds.size() > 0) {
                Stream stream = streamAdapter.getData().get(operatePos);
                List<Album> albums = stream.getAlbumsAll();
                for (int i = 0; i < picInfoIds.size(); i++) {
                    for (int j = 0; j < albums.size(); j++) {
                        if (String.valueOf(albums.get(j).getPhotoId()).equals(picInfoIds.get(i))) {
                            albums.remove(j);
                        }
                    }
                }
                // The row's item type is set to the number of albums left, e.g. 3 photos remaining
                // gives type 3, and the row is rebound.
                stream.setItemType(stream.getAlbumsAll().size());
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Override
    public void deleteOneStream() {
        // Removes the operated row and shows the no-data view once no rows remain.
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            streamAdapter.getData().remove(operatePos);
            streamAdapter.notifyItemRemoved(operatePos);
            if (streamAdapter.getData().size() < 1) {
                showEmptyView();
            }
        }
    }

    @Override
    public void unSubOneStream() {
        if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
            Stream stream = streamAdapter.getData().get(operatePos);
            // Marks the operated row as not subscribed ("N") and rebinds only that row.
            stream.setSubed("N");
            streamAdapter.notifyItemChanged(operatePos);
        }
    }

    @Override
    public void updateStream() {
        // Events can arrive before onLazyInitView has built the adapter; then no reload is made.
        if (streamAdapter == null) {
            return;
        }
        mPresenter.updateStreamsByFriend(-1L, false);
    }

    /**
     * 底部导航栏
     */
    @Override
    public void updateMomentMark(String timeStamp, boolean home) {
        // Compares the newest moment time with ShareUtil.getLastTime(mContext, 2). If it is newer,
        // home true reloads the first page, and home false posts a tab sign with index 1 and type
        // 1 and flags the presenter. Otherwise a tab sign with index 1 and type 0 is posted.
        long lastTime = ShareUtil.getLastTime(mContext, 2);
        if (DateUtils.string2Date(timeStamp).getTime() > lastTime) {
            LogUtil.e(TAG, "updateMomentMark");
            if (home) {
                mPresenter.getStreamsByFriend(-1L, false);
            } else {
                HomeMomentTabSign homeMomentTabSign = new HomeMomentTabSign();
                homeMomentTabSign.setIndex(1);
                homeMomentTabSign.setType(1);
                EventBus.getDefault().post(homeMomentTabSign);
                mPresenter.setHasMomentUpdate(true);
            }
        } else {
            HomeMomentTabSign homeMomentTabSign = new HomeMomentTabSign();
            homeMomentTabSign.setIndex(1);
            homeMomentTabSign.setType(0);
            EventBus.getDefault().post(homeMomentTabSign);
        }
    }

    /**
     * 获取字符串
     *
     * @param resId
     * @return
     */
    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void onLoadMoreRequested() {
        if (streamAdapter != null && mPresenter != null) {
            // Resets the adapter's loading footer, then requests the next page using the last
            // row's stream id as the starting point.
            streamAdapter.loadMoreComplete();
            mPresenter.getStreamsByFriend((streamAdapter.getData().get(streamAdapter.getData().size() - 1)).getStreamId(), false);
        }
    }

    @Override
    public void startLocationSetView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the result together with the row at operatePos, the one tapped before
        // the other screen was opened.
        mPresenter.onActionResult(requestCode, resultCode, data, streamAdapter.getItem(operatePos));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the presenter first, then drops the adapter's rows and reference before
        // unregistering from EventBus.
        mPresenter.onDestroy();

        if (streamAdapter != null) {
            streamAdapter.getData().clear();
            streamAdapter = null;
        }
        super.onDestroy();
        System.gc();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.home_moments_fragment;
    }

    /**
     * Loading is shown through qmuiEmptyView in showLoading, so the dialog callbacks here do
     * nothing.
     */
    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void closeLoadingDialog() {

    }

    @Override
    public void showNoData() {

    }
}
