/*
 * Hosts two PersonFriendListFragment pages, follow first and follower second, in a ViewPager tied
 * to a QMUI tab bar, under a top bar with a back button. initView may mark the kept arguments
 * bundle with personType 2 when shareType is "img", and may use actionName as the title. showTabs,
 * run from initData, then passes that bundle and a tab tag to each page. The mark reaches the
 * pages only if initView runs before showTabs.
 */
package cn.cydavex.blackbirdinternational.module.user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonFriendContract;
import cn.cydavex.blackbirdinternational.module.user.adapter.PersonFriendFragmentAdapter;
import cn.cydavex.blackbirdinternational.presenter.user.PersonFriendPresenter;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

public class PersonFriendRootFragment extends BaseMvpCompatFragment<PersonFriendContract.AbstractPersonFriendPresenter> implements PersonFriendContract.IPersonFriendView {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.tab_segment)
    QMUITabSegment tabSegment;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private List<Fragment> fragments;
    /**
     * The arguments bundle itself, also used to carry the personType mark down to the pages.
     */
    private Bundle bundle;

    /**
     * The bundle is used directly as the arguments, unlike PersonFriendListFragment, which nests
     * it.
     */
    public static PersonFriendRootFragment newInstance(Bundle bundle) {

        PersonFriendRootFragment fragment = new PersonFriendRootFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        super.getBundle(bundle);
        if(bundle != null){
            this.bundle = bundle;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_fragment_root_list;
    }

    @Override
    public BasePresenter initPresenter() {
        return PersonFriendPresenter.newInstance();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Must exist before showTabs adds pages to it.
        fragments = new ArrayList<>();
        topBar.addLeftImageButton(R.drawable.icon_left_back,R.id.top_bar_btn_left_back).setOnClickListener(v -> mActivity.finish());
        if(this.bundle != null){
            String actionName = bundle.getString("actionName");
            // personType 2 later lets a list item tap open a chat that carries the shared image
            // fields.
            if(bundle.getString("shareType") != null && bundle.getString("shareType").equals("img")){
                this.bundle.putInt("personType",2);
            }
            if(!StringUtil.isEmpty(actionName)){
                topBar.setTitle(actionName);
            }
        }

    }

    @Override
    protected void initData() {
        showTabs();
    }

    @Override
    public void showTabs() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.person_info_follow));
        titles.add(getString(R.string.person_info_follower));
        // Page order must match the titles list, so index 0 is follow and index 1 is follower.
        fragments.add(PersonFriendListFragment.newInstance(this.bundle,getString(R.string.person_info_follow)));//关注
        fragments.add(PersonFriendListFragment.newInstance(this.bundle,getString(R.string.person_info_follower))); //粉丝

        // Titles are padded with a space on each side.
        tabSegment.addTab(new QMUITabSegment.Tab(" "+titles.get(0)+" "));
        tabSegment.addTab(new QMUITabSegment.Tab(" "+titles.get(1)+" "));

        PersonFriendFragmentAdapter adapter = new PersonFriendFragmentAdapter(getChildFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0,false);
        setTabSegment();
    }

    /**
     * 设置TabSegment的相关属性
     */
    private void setTabSegment(){
        // 16dp converted to pixels, used both as the item spacing and as the left and right
        // padding.
        int margin = QMUIDisplayHelper.dp2px(mContext,16);
        tabSegment.setHasIndicator(true);
        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        tabSegment.setItemSpaceInScrollMode(margin);
        tabSegment.setIndicatorWidthAdjustContent(true);
        tabSegment.setDefaultNormalColor(Color.parseColor("#051B28"));
        tabSegment.setDefaultSelectedColor(Color.parseColor("#06C39B"));
        // false keeps the two tabs added in showTabs instead of taking titles from the adapter.
        tabSegment.setupWithViewPager(viewPager,false);
        tabSegment.setPadding(margin,0,margin,0);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onDestroy() {
        // viewPager is nulled after removing its page views, so nothing may use it after
        // destruction.
        if(viewPager != null){
            viewPager.removeAllViews();
            viewPager = null;
        }
        super.onDestroy();
    }
}
