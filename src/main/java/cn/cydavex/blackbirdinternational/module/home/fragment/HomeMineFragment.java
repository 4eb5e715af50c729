/*
 * Shows an account's streams in a paged list and keeps that list in step with changes made
 * elsewhere. Presenter results for the initial load, load-more, kudos and deletion come back
 * through the view-interface methods, which edit the StreamAdapter's data in place. EventBus
 * events patch, replace or remove the row at operatePos, the position last tapped, or start a
 * reload. The adapter exists only after onLazyInitView, so several methods check it for null
 * before use.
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
import cn.cydavex.blackbirdinternational.contract.home.HomeMineContract;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentEvent;
import cn.cydavex.blackbirdinternational.event.moment.HomeMomentPhotoEvent;
import cn.cydavex.blackbirdinternational.module.home.adapter.StreamAdapter;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.presenter.home.HomeMinePresenter;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.LogUtil;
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
 * description：个人首页中的动态信息页
 */
public class HomeMineFragment extends BaseRecycleFragment<HomeMineContract.AbstractHomeMinePresenter>
    implements HomeMineContract.IHomeMineView, BaseQuickAdapter.RequestLoadMoreListener {

  // 标签
  private static final String TAG = "HomeMineFragment";
  @BindView(R.id.rv_list)
  RecyclerView rvList;


  // 动态列表
  private StreamAdapter streamAdapter;
  // 当前操作项
  private int operatePos = -1;
  // 是否需要刷新首页内容
  private boolean refresh = false;
  // 空视图对象
  private QMUIEmptyView qmuiEmptyView;


  public static Fragment newInstance() {
    return new HomeMineFragment();
  }

  // presenter初始化
  @Override
  public BasePresenter initPresenter() {
    return HomeMinePresenter.getInstance();
  }
  @Override
  public void initParam() {
    super.initParam();
    // Registration here is undone in onDestroy; the @Subscribe methods below receive events only
    // while registered.
    EventBus.getDefault().register(this);
  }

  // 获取布局
  @Override
  public int getLayoutId() {
    return R.layout.home_fragment_mine;
  }

  @Override
  protected void initView(View convertView, Bundle state) {
  }

  // 加载动态列表数据
  @Override
  public void updateContentList(List<Stream> datas) {
    // Appends to the current data; only clearData empties it, so pages accumulate in load order.
    streamAdapter.addData(datas);
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    // 设置列表
    List<Stream> items = new ArrayList<>();
    // The adapter must exist before super.onLazyInitView, because this class's showLoading, which
    // that call is noted to trigger, hands its view to streamAdapter.
    streamAdapter = new StreamAdapter(items, mActivity);
    // Ties load-more to rvList, so reaching the list's end calls back onLoadMoreRequested on this
    // fragment.
    streamAdapter.setOnLoadMoreListener(this, rvList);
    streamAdapter.setJournal(false);
    rvList.setAdapter(streamAdapter);
    rvList.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
    // 设置点击事件
    setOnItemChildClickListener();
    // 显示Loading
    super.onLazyInitView(savedInstanceState);
    // 加载数据
    mPresenter.getStreamByAccount(-1L, true);
  }

  /**
   * 设置列表中各个控件的点击事件
   */
  @Override
  public void setOnItemChildClickListener() {
    // The lambda's operatePos is the tapped row's position. It is copied to the field only after
    // the bounds check, and kudos updates, events, deletion and onActivityResult later read that
    // field to find the same row.
    streamAdapter.setOnItemChildClickListener((adapter, view, operatePos) -> {
      // A position beyond the current data size is ignored and leaves the previous operatePos in
      // place.
      if (streamAdapter.getData().size() > operatePos) {
        this.operatePos = operatePos;
        Stream recordStream = streamAdapter.getData().get(this.operatePos);
        if (recordStream == null) {
          return;
        }
        switch (view.getId()) {
          case R.id.img_record_item_add:
              mPresenter.onRecordAddAlbumClick(this);
            break;
          case R.id.iv_record_item_head:
              mPresenter.onRecordPortraitClick(recordStream);
            break;
          case R.id.img_record_item_kudos:
              mPresenter.kudosRecord(recordStream);
            break;
          case R.id.img_record_item_album_one:
              // Each album slot passes its zero-based photo index, so slot one maps to 0 and slot
              // nine to 8.
              mPresenter.onAlbumOneClick(recordStream, 0);
            break;
          case R.id.img_record_item_album_two:
              mPresenter.onAlbumTwoClick(recordStream, 1);
            break;
          case R.id.img_record_item_album_three:
              mPresenter.onAlbumThreeClick(recordStream, 2);
            break;
          case R.id.img_record_item_album_four:
              mPresenter.onAlbumFourClick(recordStream, 3);
            break;
          case R.id.img_record_item_album_five:
              mPresenter.onAlbumFiveClick(recordStream, 4);
            break;
          case R.id.img_record_item_album_six:
              mPresenter.onAlbumSixClick(recordStream, 5);
            break;
          case R.id.img_record_item_album_seven:
              mPresenter.onAlbumSevenClick(recordStream, 6);
            break;
          case R.id.img_record_item_album_eight:
              mPresenter.onAlbumEightClick(recordStream, 7);
            break;
          case R.id.img_record_item_album_nine:
              mPresenter.onAlbumNineClick(recordStream, 8);
            break;
          // A tap on the row body opens the record details for that stream.
          case R.id.ll_record_item:
              mPresenter.goToRecordDetailActivity(recordStream);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * EventBus触发更新事件，需要更新动态
   */
  @Subscribe
  public void updateMoment(HomeEvent homeEvent) {
    // Types 1 and 5 reload immediately, while type 3 only flags the presenter to update later. All
    // three set refresh, so the next postStopRefreshEvent answers with a type 2 event.
    if (homeEvent.getType() == 1) {
      refresh = true;
      updateStream();
    } else if (homeEvent.getType() == 3) {
      refresh = true;
      mPresenter.setNeedUpdateMoment(true);
    } else if (homeEvent.getType() == 5) {
      refresh = true;
      updateStream();
    }
  }

  /**
   * 停止刷新数据
   */
  @Override
  public void postStopRefreshEvent() {
    // The flag makes the type 2 reply one-shot: it is sent once per event-triggered refresh and
    // not after a plain page load.
    if (refresh) {
      refresh = false;
      HomeEvent homeEvent = new HomeEvent();
      homeEvent.setType(2);
      EventBus.getDefault().post(homeEvent);
    }
  }

  /**
   * 显示加载中视图
   */
  @Override
  protected void showLoading() {
    // The loading view is built once, filling the list area and centered, and reused on every
    // later call.
    if (qmuiEmptyView == null) {
      qmuiEmptyView = new QMUIEmptyView(mActivity);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      lp.gravity = Gravity.CENTER;
      qmuiEmptyView.setLayoutParams(lp);
    }
    qmuiEmptyView.show(true);
    // As the adapter's empty view it is shown only while the list holds no items.
    streamAdapter.setEmptyView(qmuiEmptyView);
  }

  /**
   * 点击错误视图，再次加载数据
   */
  @Override
  protected void onErrorViewClick(View v) {
    // Retry shows the loading view again and repeats the initial request with the -1 cursor.
    showLoading();
    mPresenter.getStreamByAccount(-1L, true);

  }

  /**
   * 设置空视图的提示文字
   */
  @Override
  public void showEmptyView() {
    // A view can have only one parent, so the shared emptyView is detached from its earlier
    // container first; removeAllViews also clears any siblings in that container.
    ViewGroup parent = (ViewGroup) emptyView.getParent();
    if (parent != null) {
      parent.removeAllViews();

    }
    tvLoadEmpty.setText(getResources().getString(R.string.base_empty_no_data));
    streamAdapter.setEmptyView(emptyView);
  }

  /**
   * 加载失败
   */
  @Override
  public void showLoadMoreError() {
    streamAdapter.loadMoreFail();
  }

  /**
   * 列表已加载到最后一条数据
   */
  @Override
  public void showNoMoreData() {
    streamAdapter.loadMoreEnd();
  }

  /**
   * 显示网络错误
   */
  @Override
  public void showNetworkError() {
    // errorView replaces whatever empty view was set before and is visible only while the list is
    // empty.
    streamAdapter.setEmptyView(errorView);
  }

  /**
   * 清除数据
   */
  @Override
  public void clearData() {
    // loadMoreComplete resets the load-more state before the rows are dropped. The list is cleared
    // without a notify call, so the change appears on the next adapter update.
    if (streamAdapter != null) {
      streamAdapter.loadMoreComplete();
      streamAdapter.getData().clear();
    }
  }

  /**
   * 更新动态的喜欢标志
   */
  @Override
  public void updateStreamKudos(boolean likeStatus) {
    if (likeStatus) {
      // Like sets the flag to Y and adds one, e.g. "3" becomes "4". The count is stored as a
      // string and must parse as an integer.
      if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
        Stream stream = streamAdapter.getData().get(operatePos);
        stream.setKudosed("Y");
        stream.setKudosSize(String.valueOf(Integer.parseInt(stream.getKudosSize()) + 1));
        streamAdapter.notifyItemChanged(operatePos);
      }
    } else {
      if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
        Stream stream = streamAdapter.getData().get(operatePos);
        stream.setKudosed("N");
        // Unlike clamps the count at zero, so "1" becomes "0" and "0" stays "0" rather than -1.
        int num = Integer.parseInt(stream.getKudosSize()) - 1;
        if (num > 0) {
          stream.setKudosSize(String.valueOf(num));
        } else {
          stream.setKudosSize("0");
        }
        streamAdapter.notifyItemChanged(operatePos);
      }
    }
  }

  /**
   * 评论或点赞后更新列表
   */
  @Subscribe
  public void updateOneStream(HomeMomentEvent homeMomentEvent) {
    // Type 1 replaces the row at operatePos with the event's Stream object as a whole.
    if (homeMomentEvent.getType() == 1) {
      if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
        streamAdapter.getData().set(operatePos, homeMomentEvent.getStream());
        streamAdapter.notifyItemChanged(operatePos);
      }
    } else if (homeMomentEvent.getType() == 6) {
      if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
        // Type 6 carries either a deletion or new counters. A deletion removes the row and shows
        // the empty view if nothing is left; new counters are copied onto the existing row, which
        // keeps its other fields.
        if (homeMomentEvent.isDelete()) {
          streamAdapter.getData().remove(operatePos);
          streamAdapter.notifyItemRemoved(operatePos);
          if (streamAdapter.getData().size() < 1) {
            showEmptyView();
          }
          // Clearing the EasyHttp cache keeps later requests from being answered with cached data
          // that still holds the deleted stream.
          EasyHttp.clearCache();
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

  /**
   * 删除动态片段后更新列表
   */
  @Subscribe
  public void updateOneStream(HomeMomentPhotoEvent homeMomentPhotoEvent) {
    // Only type 1 is handled; it removes the row's albums whose photoId, as a string, equals one
    // of the given ids.
    if (homeMomentPhotoEvent.getType() == 1) {
      ArrayList<String> photoIds = homeMomentPhotoEvent.getArrayList();
      if (operatePos > -1 && operatePos < streamAdapter.getData().size() && photoIds != null && photoIds.size() > 0) {
        Stream stream = streamAdapter.getData().get(operatePos);
        List<Album> albums = stream.getAlbumsAll();
        for (int i=0;i<photoIds.size();i++) {
          for (int j=0;j<albums.size();j++) {
            if (String.valueOf(albums.get(j).getPhotoId()).equals(photoIds.get(i))) {
              albums.remove(j);
            }
          }
        }
        // The item type is set to the remaining album count, e.g. four photos with one removed
        // gives type 3.
        stream.setItemType(stream.getAlbumsAll().size());
        streamAdapter.notifyItemChanged(operatePos);
      }

    }
  }

  /**
   * 删除当前项
   */
  @Override
  public void deleteOneStream() {
    // Removes the row the presenter just deleted, found only through operatePos, and falls back to
    // the empty view when the list becomes empty.
    if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
      streamAdapter.getData().remove(operatePos);
      streamAdapter.notifyItemRemoved(operatePos);
      if (streamAdapter.getData().size() < 1) {
        showEmptyView();
      }
    }
  }

  /**
   * 取消空间订阅后，更新列表项
   */
  @Override
  public void unSubOneStream() {
    if (operatePos > -1 && operatePos < streamAdapter.getData().size()) {
      // Only the subscription flag changes to N; the row stays in the list.
      streamAdapter.getData().get(operatePos).setSubed("N");
      streamAdapter.notifyItemChanged(operatePos);
    }
  }

  @Override
  public void updateStream() {
    // Event-triggered reloads can arrive before onLazyInitView or after onDestroy has nulled the
    // adapter; both cases are ignored.
    if (streamAdapter == null) {
      return;
    }
    // Reloads call updateStreamsByFriend with the -1 cursor and false, unlike the initial
    // getStreamByAccount(-1, true).
    mPresenter.updateStreamsByFriend(-1L, false);
  }

  /**
   * 获取资源字符串
   */
  @Override
  public String getResString(int string) {
    return getString(string);
  }

  /**
   * 请求下一页数据
   */
  @Override
  public void onLoadMoreRequested() {
    // Load-more can fire before the adapter or presenter is ready, or after destroy; those calls
    // do nothing.
    if (streamAdapter == null || mPresenter == null) {
      return;
    }
    streamAdapter.loadMoreComplete();
    // The last loaded stream's id is the cursor for the next page, so this call expects the list
    // to hold at least one item.
    mPresenter.getStreamByAccount(streamAdapter.getData().get(streamAdapter.getData().size() - 1).getStreamId(), true);
  }

  // 页面可见
  @Override
  public void onResume() {
    super.onResume();
    mPresenter.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The presenter receives the result together with the item at operatePos, the row last tapped.
    mPresenter.onActionResult(requestCode, resultCode, data, streamAdapter.getItem(operatePos));
    super.onActivityResult(requestCode, resultCode, data);
  }

  // 销毁
  @Override
  public void onDestroy() {
    super.onDestroy();
    mPresenter.onDestroy();
    // Dropping the adapter makes updateStream and onLoadMoreRequested return early after destroy.
    if (streamAdapter != null) {
      streamAdapter.getData().clear();
      streamAdapter = null;
    }

    LogUtil.e(TAG, "onDestroy");
    super.onDestroy();
    // 取消事件订阅
    if (EventBus.getDefault().isRegistered(this)) {
      // Registration is checked first, so destroy also completes for an instance that was never
      // registered.
      EventBus.getDefault().unregister(this);
    }
    System.gc();
  }

  @Override
  public void showLoadingDialog(String message) {

  }

  @Override
  public void closeLoadingDialog() {

  }
}
