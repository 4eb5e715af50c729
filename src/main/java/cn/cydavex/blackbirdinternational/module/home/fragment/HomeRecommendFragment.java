/*
 * Shows a feed of recommended Stream rows in a RecyclerView and patches single rows in place after
 * user actions. onLazyInitView builds the adapter and wires clicks, then either loads
 * recommendations or asks the presenter to check location, depending on the stored user's city id.
 * A row click stores its index in operatePos, and later presenter callbacks and EventBus events
 * (HomeEvent, HomeMomentEvent, HomeMomentPhotoEvent) use that index to replace, update or remove
 * the row. Refresh requests pass -1 as the stream id, while load-more passes the last row's id.
 * The fragment registers with EventBus in initParam and unregisters in onDestroy.
 */
package cn.cydavex.blackbirdinternational.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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
import cn.cydavex.blackbirdinternational.module.home.adapter.StreamAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.home.HomeMomentsPresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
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
import org.litepal.LitePal;

public class HomeRecommendFragment extends BaseRecycleFragment<HomeMomentsContract.AbstractHomeMomentsPresenter> implements
        HomeMomentsContract.IHomeMomentsView, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String TAG = "HomeMomentsFragment";
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private User user;
    private StreamAdapter streamAdapter;
    /**
     * Index of the row last clicked, or -1 before any click. Every row update checks it against
     * the current data size first, because the list can shrink or be cleared after the click.
     */
    private int operatePos = -1;
    /**
     * Set when a type-6 HomeEvent starts a reload. postStopRefreshEvent posts only while it is
     * true and then clears it, so one reload yields one stop event.
     */
    private boolean refresh = false;
    private QMUIEmptyView qmuiEmptyView ;
    /**
     * 60 * 60 * 2 * 1000 = 7,200,000 ms; getRecommend compares elapsed time against this.
     */
    private static long TWO_HOUR = 60 * 60 * 2 * 1000;

    /**
     * 创建一个fragment实例对象
     */
    public static Fragment newInstance() {
        return new HomeRecommendFragment();
    }

    @Override
    protected void getBundle(Bundle bundle) {
        super.getBundle(bundle);
    }

    @Override
    public void initParam() {
        super.initParam();
        // Registering here lets the @Subscribe methods receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public BasePresenter initPresenter() {
        return HomeMomentsPresenter.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_moments_fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void updateContentList(List<Stream> datas) {
        streamAdapter.addData(datas);
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The adapter is only created here, so streamAdapter stays null until lazy init runs;
        // clearData and onLoadMoreRequested check for that.
        List<Stream> streams = new ArrayList<>();
        streamAdapter = new StreamAdapter(streams, mActivity);
        streamAdapter.setOnLoadMoreListener(HomeRecommendFragment.this, rvList);
        streamAdapter.setJournal(false);//标记非日志
        streamAdapter.setRecommend(true);
        rvList.setAdapter(streamAdapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        setOnItemChildClickListener();
        super.onLazyInitView(savedInstanceState);
        // Loads and caches the first stored User; the log line and the check below call its
        // methods without a null check.
        user = getUser();
        LogUtil.e(TAG, "userCITY:" + user.getCityName() + "，cityId:" + user.getCityId() + ",token:" + user.getToken());
        // A city id above 1 counts as a usable city and starts the feed; otherwise the presenter
        // is asked to check location before any data is requested.
        if (user.getCityId() > 1) {
            getRecommend();
        } else {
            mPresenter.checkLocation(mContext);
        }
    }


    /**
     * Reads the first User row from LitePal once and keeps it in the field. Later calls skip the
     * database, so a user stored after the first read is not seen here.
     */
    private User getUser() {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    @Subscribe
    public void updateMoment(HomeEvent momentEvent) {
        // Only type 6 is handled: it marks a refresh and re-requests the first page. Without a
        // usable city, it ends the refresh at once and shows the no-data prompt.
        if (momentEvent.getType() == 6) {
            refresh = true;
            if (getUser().getCityId() > 1) {
                mPresenter.getStreamsByRecommend(-1, false);
            } else {
                postStopRefreshEvent();
                showNoData();
            }
        }
    }


    @Override
    public void setOnItemChildClickListener() {
        streamAdapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            // A position beyond the data list, such as a footer or a row removed meanwhile, is
            // ignored.
            if (streamAdapter.getData().size() <= position) {
                return;
            } else {
                // Stored before dispatch so the presenter's later callbacks and returning events
                // target this row.
                operatePos = position;
                Stream momentStream = streamAdapter.getItem(position);
                if (momentStream == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_record_item_head://头像
                        mPresenter.onRecordPortraitClick(momentStream);
                        break;
                    case R.id.img_record_item_add://添加记录
                        mPresenter.onRecordAddAlbumClick(HomeRecommendFragment.this);
                        break;
                    case R.id.img_record_item_kudos://点赞
                        mPresenter.kudosRecord(momentStream);
                        break;
                    case R.id.banner://广告
                        mPresenter.onBannerClick(momentStream);
                        break;
                    // Each album image passes its 0-based slot index, from 0 to 8, for the nine
                    // images.
                    case R.id.img_record_item_album_one://第一张图片
                        mPresenter.onAlbumOneClick(momentStream, 0);
                        break;
                    case R.id.img_record_item_album_two:
                        mPresenter.onAlbumTwoClick(momentStream, 1);
                        break;
                    case R.id.img_record_item_album_three:
                        mPresenter.onAlbumThreeClick(momentStream, 2);
                        break;
                    case R.id.img_record_item_album_four:
                        mPresenter.onAlbumFourClick(momentStream, 3);
                        break;
                    case R.id.img_record_item_album_five:
                        mPresenter.onAlbumFiveClick(momentStream, 4);
                        break;
                    case R.id.img_record_item_album_six:
                        mPresenter.onAlbumSixClick(momentStream, 5);
                        break;
                    case R.id.img_record_item_album_seven:
                        mPresenter.onAlbumSevenClick(momentStream, 6);
                        break;
                    case R.id.img_record_item_album_eight:
                        mPresenter.onAlbumEightClick(momentStream, 7);
                        break;
                    case R.id.img_record_item_album_nine:
                        mPresenter.onAlbumNineClick(momentStream, 8);
                        break;
                    case R.id.ll_record_item:
                        mPresenter.goToRecordDetailActivity(momentStream);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void showLoading() {
        // The loading view is created once, sized to fill and centred, and reused on later calls.
        if (qmuiEmptyView == null) {
            qmuiEmptyView = new QMUIEmptyView(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            qmuiEmptyView.setLayoutParams(lp);
        }
        qmuiEmptyView.show(true);
        // Shown as the adapter's empty view, so it is visible only while the list has no rows.
        streamAdapter.setEmptyView(qmuiEmptyView);
    }


    @Override
    protected void onErrorViewClick(View v) {
        // Retry from the error view shows loading again and re-requests the first page.
        showLoading();
        mPresenter.getStreamsByRecommend(-1, false);
    }

    @Override
    public void showLoadingDialog(String s) {

    }

    @Override
    public void showEmptyView() {
        // emptyView may still sit in a previous container, and an Android View can have only one
        // parent. Its old parent is emptied before the view is handed to the adapter.
        ViewGroup parent = ((ViewGroup) emptyView.getParent());
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(this.getResources().getString(R.string.base_empty_no_data));
        streamAdapter.setEmptyView(emptyView);
    }

    @Override
    public void showNoData() {
        ViewGroup parent = ((ViewGroup) emptyView.getParent());
        if (parent != null) {
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(this.getResources().getString(R.string.base_no_data));
        // In the no-data state, tapping the prompt asks the presenter to obtain a city for this
        // fragment.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.toGetCity(HomeRecommendFragment.this);
            }
        });
        streamAdapter.setEmptyView(emptyView);
    }

    @Override
    public void showLoadMoreError() {
        streamAdapter.loadMoreFail();
    }

    @Override
    public void showNoMoreData() {
        streamAdapter.loadMoreEnd();
    }

    @Override
    public void showNetworkError() {
        streamAdapter.setEmptyView(errorView);
    }

    @Override
    public void clearData() {
        // Ends any pending load-more and empties the backing list. No notify call is made here.
        if (streamAdapter != null) {
            streamAdapter.loadMoreComplete();
            streamAdapter.getData().clear();
        }
    }


    @Override
    public void closeLoadingDialog() {

    }

    @Override
    public void postStopRefreshEvent() {
        // Posts a type-2 HomeEvent only when a refresh started by updateMoment is pending, then
        // clears the flag.
        if (refresh) {
            refresh = false;
            HomeEvent momentEvent = new HomeEvent();
            momentEvent.setType(2);
            EventBus.getDefault().post(momentEvent);
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentEvent streamEvent) {
        // Type 0 replaces the whole clicked row with the event's stream. Type 5 either deletes the
        // row or copies only its kudos flag, kudos count and comment count.
        if (streamEvent.getType() == 0) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                streamAdapter.getData().set(operatePos, streamEvent.getStream());
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else if (streamEvent.getType() == 5) {//更新点赞和评论
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                if (streamEvent.isDelete()) {
                    //删除
                    streamAdapter.getData().remove(operatePos);
                    streamAdapter.notifyItemRemoved(operatePos);
                    // Removing the last row switches the list to the "no data" empty view.
                    if (streamAdapter.getData().size() < 1) {
                        showEmptyView();
                    }
                    EasyHttp.clearCache();
                } else {
                    Stream momentStream = streamAdapter.getData().get(operatePos);
                    momentStream.setKudosed(streamEvent.getStream().getKudosed());
                    momentStream.setKudosSize(streamEvent.getStream().getKudosSize());
                    momentStream.setCommentSize(streamEvent.getStream().getCommentSize());
                    streamAdapter.notifyItemChanged(operatePos);
                }
            }
        }
    }

    @Override
    public void updateStreamKudos(boolean isKudos) {
        // Counts are stored as strings and adjusted locally. Kudos turns "5" into "6". Un-kudos
        // turns "1" into "0", and "0" would give -1, which is clamped to "0". A non-numeric count
        // makes Integer.parseInt throw.
        if (isKudos) {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream moment = streamAdapter.getData().get(operatePos);
                moment.setKudosed("Y");
                int kudosSize = Integer.parseInt(moment.getKudosSize());
                moment.setKudosSize(String.valueOf(kudosSize + 1));
                streamAdapter.notifyItemChanged(operatePos);
            }
        } else {
            if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
                Stream moment = streamAdapter.getData().get(operatePos);
                moment.setKudosed("N");
                int kudosSize = Integer.parseInt(moment.getKudosSize());
                kudosSize = kudosSize - 1;
                if (kudosSize > 0) {
                    moment.setKudosSize(String.valueOf(kudosSize));
                } else {
                    moment.setKudosSize("0");
                }
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Subscribe
    public void updateOneStream(HomeMomentPhotoEvent streamEvent) {
        if (streamEvent.getType() == 0) {
            //移除已删除的照片
            ArrayList<String> ids = streamEvent.getArrayList();
            // Runs only when the clicked row still exists and the event carries at least one
            // deleted photo id.
            if (operatePos > -1 && operatePos < streamAdapter.getData().size() && ids != null && ids.size() > 0) {
                Stream moment = streamAdapter.getData().get(operatePos);
                List<Album> photos = moment.getAlbumsAll();
                for (int i = 0; i < ids.size(); i++) {
                    for (int j = 0; j < photos.size(); j++) {
                        // Photo ids are compared as strings, because the event carries them as
                        // String values.
                        if (String.valueOf(photos.get(j).getPhotoId()).equals(ids.get(i))) {
                            photos.remove(j);
                        }
                    }
                }
                // The item type is reset to the remaining photo count, so three photos with one
                // deleted gives type 2.
                moment.setItemType(moment.getAlbumsAll().size());
                streamAdapter.notifyItemChanged(operatePos);
            }
        }
    }

    @Override
    public void deleteOneStream() {
        // Deleting the only row leaves the list empty and shows the empty view.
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
            // "N" marks the row as no longer subscribed; only this row is redrawn.
            stream.setSubed("N");
            streamAdapter.notifyItemChanged(operatePos);
        }
    }

    @Override
    public void updateStream() {
        getRecommend();
    }


    public void getRecommend() {
        // Uses the time saved under slot 3. If more than two hours have passed, it requests with
        // false and saves the current time; otherwise it requests with true. For example,
        // 5,400,000 ms elapsed is not over 7,200,000, so true is passed. A stored time of 0 always
        // takes the first branch.
        long lastTime = ShareUtil.getLastTime(mContext, 3);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTime > TWO_HOUR) {
            mPresenter.getStreamsByRecommend(-1, false);
            ShareUtil.saveLastTime(mContext,currentTimeMillis , 3);
        } else {
            mPresenter.getStreamsByRecommend(-1, true);
        }

    }

    @Override
    public void onLoadMoreRequested() {
        if (streamAdapter != null && mPresenter != null) {
            streamAdapter.loadMoreComplete();
            // The last row's streamId is the paging cursor, so the list must not be empty here, or
            // get(size - 1) throws IndexOutOfBoundsException.
            long streamId = streamAdapter.getData().get(streamAdapter.getData().size() - 1).getStreamId();
            mPresenter.getStreamsByRecommend(streamId, false);
        }
    }

    @Override
    public void updateMomentMark(String mark, boolean isUpdate) {

    }

    @Override
    public void startLocationSetView() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system location settings with request code 5; the result comes back through
        // onActivityResult to the presenter.
        startActivityForResult(intent, 5);
    }


    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter receives the result together with the row at operatePos, so it can act on
        // the last clicked stream.
        mPresenter.onActionResult(requestCode, resultCode, data, streamAdapter.getItem(operatePos));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // The adapter's data is cleared and the reference dropped, so the null-checking methods
        // skip work after destruction.
        if (streamAdapter != null) {
            streamAdapter.getData().clear();
            streamAdapter = null;
        }
        super.onDestroy();
        System.gc();
        // Unregistering stops EventBus from delivering events to the destroyed fragment; the
        // isRegistered check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }
}
