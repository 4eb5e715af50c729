/*
 * Shows the user's album photos in a three-column staggered grid, fetching pages through the
 * presenter and rendering its results through the view callbacks. The first load, a tap on the
 * error view and a pull-to-refresh all request with -1, while load-more passes the photo id of the
 * last loaded item. The presenter's callbacks append data, switch the adapter's empty view between
 * loading, error and empty states, or end paging. Several of them also call finishRefresh to close
 * a pending pull refresh.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonAlbumContract;
import cn.cydavex.blackbirdinternational.module.user.adapter.PersonAlbumAdapter;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.presenter.user.PersonAlbumPresenter;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonAlbumActivity extends BaseMvpCompatActivity<PersonAlbumContract.AbstractPersonAlbumPresenter>
        implements PersonAlbumContract.IPersonAlbumView, BaseQuickAdapter.RequestLoadMoreListener{

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.pull_to_refresh)
    QMUIPullRefreshLayout pullToRefresh;

    private boolean isRefresh = false; // 确保 pullRefreshLayout 当且仅当用户主动下拉触发时收回（而不是请求完成时）

    private PersonAlbumAdapter personAlbumAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.person_activity_album;
    }

    @Override
    public BasePresenter initPresenter() {
        return PersonAlbumPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Hands the launching intent to the presenter, which reads its own parameters from it.
        mPresenter.initParam(getIntent());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        topBar.setTitle(getString(R.string.person_album_title));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(view -> finish());

        List<Album> mList = new ArrayList<>();
        // The adapter starts with an empty list, and later pages are appended to it in
        // updateContentList.
        personAlbumAdapter = new PersonAlbumAdapter(R.layout.photo_picker_item_gridview_albums, mList, this);
        // Registering against rvList lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        personAlbumAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(personAlbumAdapter);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        rvList.setLayoutManager(layoutManager);

        // PullRefreshLayout 初始化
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
                // Set here so the next finishRefresh call sees that a pull is pending.
                if(!isRefresh){
                    isRefresh = true;
                }
                // 更新数据
                mPresenter.getAlbum(-1);
            }
        });
        personAlbumAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            // Ignores positions beyond the loaded data and reacts only to taps on the album image
            // child view.
            if (personAlbumAdapter.getData().size() > position && view.getId() == R.id.album_image) {
                mPresenter.goToPhotoActivity(position, personAlbumAdapter.getData());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        // Uses the same -1 argument as refresh and error retry, so it fetches from the start
        // rather than after a given photo.
        mPresenter.getAlbum(-1);
    }

    @Override
    protected void showLoading() {
        if(mAnimation != null){
            mAnimation.start();
        }
        // The loading view is shown as the adapter's empty view until data or another state
        // replaces it.
        personAlbumAdapter.setEmptyView(loadingView);
    }

    @Override
    public void onLoadMoreRequested() {
        // Resets the load-more footer before the request goes out; a failure later changes it
        // through showLoadMoreError.
        personAlbumAdapter.loadMoreComplete();
        // The last item's photoId is the paging cursor, so at least one item must already be
        // loaded, or get(-1) throws.
        mPresenter.getAlbum(personAlbumAdapter.getData().get(personAlbumAdapter.getData().size()-1).getPhotoId());
    }

    @Override
    public void updateContentList(List<Album> list) {
        // Appends rather than replaces; the list is only emptied by clearData.
        personAlbumAdapter.addData(list);
    }

    @Override
    protected void onErrorViewClick(View view) {
        mPresenter.getAlbum(-1);
    }

    @Override
    public void showNetworkError() {
        personAlbumAdapter.setEmptyView(errorView);
        finishRefresh();
    }

    @Override
    public void showNoMoreData() {
        personAlbumAdapter.loadMoreEnd();
        finishRefresh();
    }

    @Override
    public void showLoadMoreError() {
        personAlbumAdapter.loadMoreFail();
    }

    @Override
    public void showEmptyView() {
        // The empty view is detached from its current parent first, since a view can have only one
        // parent before being set again.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if(parent != null){
            parent.removeAllViews();
        }
        tvLoadEmpty.setText(getResources().getString(R.string.person_album_no_data));
        personAlbumAdapter.setEmptyView(emptyView);
        finishRefresh();
    }

    @Override
    public void clearData() {
        if(personAlbumAdapter != null) {
            personAlbumAdapter.loadMoreComplete();
            // Empties the backing list in place so that the next addData starts from an empty
            // list.
            personAlbumAdapter.getData().clear();
        }
        finishRefresh();
    }

    /**
     * Does nothing unless a user pull is pending; otherwise it clears the flag, retracts the
     * header and re-enables load-more.
     */
    private void finishRefresh(){
        if(pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
            personAlbumAdapter.setEnableLoadMore(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base class has torn down the activity.
        mPresenter.onDestroy();
    }
}
