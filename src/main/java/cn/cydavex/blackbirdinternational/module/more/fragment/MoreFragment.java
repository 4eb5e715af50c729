/*
 * Shows the "More" menu screen: initView styles the title bar, and a tap on any bound menu row
 * reaches onViewClicked, which passes navigation to the presenter. The presenter comes from
 * MorePresenter.getInstance() rather than being built here. Only the team-position row has an
 * extra step: it first requests location permission and navigates only when every requested
 * permission is granted. Any other row calls the presenter directly.
 */
package cn.cydavex.blackbirdinternational.module.more.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.more.MoreContract;
import cn.cydavex.blackbirdinternational.presenter.more.MorePresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MoreFragment extends BaseMvpCompatFragment<MoreContract.AbstractMorePresenter> implements
        MoreContract.IMoreView
{
    /**
     * Assigned by MoreFragment_ViewBinding's constructor and set back to null by its unbind, so it
     * is usable only while the view is bound.
     */
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;

    public static MoreFragment newInstance()
    {
        return new MoreFragment();
    }

    @Override
    public BasePresenter initPresenter()
    {
        return MorePresenter.getInstance();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.more_fragment;
    }

    /**
     * Runs after binding, so topBar is already set. A divider alpha of 0 makes the line under the
     * bar fully transparent.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState)
    {
        // 禁用tab bar下
        topBar.getTopBar().setBottomDividerAlpha(0);
        // 设置标题
        topBar.setTitle(R.string.main_menu_more);
        LogUtil.e("ExitActivity", "initView---");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogUtil.e("ExitActivity", "onDestroy---");
    }

    /**
     * Requests coarse and fine location together. The callback's second argument is true only when
     * every listed permission was granted. If only some were granted, for example coarse without
     * fine, the user sees a toast and stays on this screen.
     */
    private void requestLocation()
    {
        XXPermissions.with(this)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request((permissions, all) ->
                {
                    if (!all)
                    {
                        showToast(getString(R.string.ride_permission_location_is_not_granted));
                    } else
                    {
                        mPresenter.goToTrackWatchActivity();
                    }
                });
    }

    /**
     * One handler serves all eleven ids; the binding class attaches it to each view. The switch
     * picks the action from the clicked view's id. Any id not listed falls to default and does
     * nothing.
     */
    @OnClick({R.id.ll_user_info, R.id.ll_team_position, R.id.ll_collection, R.id.ll_statistic, R.id.ll_set, R.id.ll_language, R.id.ll_black_list, R.id.ll_retrieve_record, R.id.ll_feed_back, R.id.btn_logout, R.id.ll_about})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_user_info:
                // 跳转到个人信息界面
                mPresenter.goToPersonInfoActivity();
                break;
            case R.id.ll_team_position:
                // Unlike the other rows, navigation here waits for the permission result inside
                // requestLocation.
                requestLocation();
                break;
            case R.id.ll_collection:
                mPresenter.goToCollectionActivity();
                break;
            case R.id.ll_statistic:
                mPresenter.goToRecordStatActivity();
                break;
            case R.id.ll_set:
                mPresenter.goToRideSetActivity();
                break;
            case R.id.ll_language:
                mPresenter.goToLanguageActivity();
                break;
            case R.id.ll_black_list:
                mPresenter.goToBlackListActivity();
                break;
            case R.id.ll_retrieve_record:
                mPresenter.goToRetrieveRecordActivity();
                break;
            case R.id.ll_feed_back:
                mPresenter.goToFeedBackActivity();
                break;
            case R.id.btn_logout:
                // The logout button only opens the exit screen through the presenter; nothing is
                // cleared in this fragment.
                mPresenter.goToExitActivity();
                break;
            case R.id.ll_about:
                mPresenter.goToAboutActivity();
                break;
            default:
                break;
        }
    }
}
