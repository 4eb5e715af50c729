/*
 * Shows either the accounts the stored user follows or the accounts that follow that user, picked
 * by comparing the "tabTag" argument with two string resources. On lazy init, getUserData asks the
 * presenter for the first page. The presenter answers through updateContentList,
 * showPersonEmptyView, showNetworkError, showNoMoreData or showLoadMoreError. The first batch
 * replaces the placeholder adapter made in initView with one that has load-more and item-click
 * listeners, and later pages are appended to it. Tapping an item child opens ChatActivity only
 * when the nested "bundle" argument carries personType 2.
 */
package cn.cydavex.blackbirdinternational.module.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonFriendListContract;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.record.kudo.adapter.KudosAdapter;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.user.PersonFriendListPresenter;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseRecycleFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class PersonFriendListFragment extends BaseRecycleFragment<PersonFriendListContract.AbstractPersonFriendListPresenter> implements PersonFriendListContract.IPersonFriendListView, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_person_friend)
    RecyclerView rvPersonFriend;

    /**
     * Set once the first batch has built the real adapter, so later batches are appended instead
     * of replacing the list.
     */
    private boolean hasInitRecyclerView = false;

    private User user;
    private KudosAdapter kudosAdapter;
    private String tabTag;

    /**
     * Holds the whole arguments bundle, with keys "tabTag" and "bundle", not the caller's bundle
     * itself.
     */
    private Bundle mBundle;

    /**
     * Nests the caller's bundle under "bundle" so its keys stay apart from "tabTag" in the same
     * arguments.
     */
    public static PersonFriendListFragment newInstance(Bundle bundle,String tabTag){
        PersonFriendListFragment fragment = new PersonFriendListFragment();
        Bundle args = new Bundle();
        args.putBundle("bundle",bundle);
        args.putString("tabTag",tabTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        if(bundle != null){
            this.mBundle = bundle;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_layout_friend_list;
    }

    @Override
    public BasePresenter initPresenter() {
        return PersonFriendListPresenter.newInstance();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Placeholder adapter with an empty list, so the loading, error and empty views have
        // something to attach to before any data arrives.
        List<Kudos> kudosList = new ArrayList<>();
        kudosAdapter = new KudosAdapter(R.layout.kudos_item,kudosList,mContext);
        rvPersonFriend.setAdapter(kudosAdapter);
        rvPersonFriend.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    protected void initData() {
        super.initData();
        if(mBundle != null){
            tabTag = mBundle.getString("tabTag");
        }
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // An empty tabTag skips loading, so the list stays on whatever empty view is set.
        super.onLazyInitView(savedInstanceState);
        if(!StringUtil.isEmpty(tabTag)){
            getUserData();
        }
    }

    @Override
    protected void showLoading() {
        // mAnimation and loadingView are inherited, and loadingView appears as the adapter's empty
        // view until data or an error replaces it.
        if(mAnimation != null){
            mAnimation.start();
        }
        kudosAdapter.setEmptyView(loadingView);
    }

    @Override
    public void showNetworkError() {
        kudosAdapter.setEmptyView(errorView);
    }

    @Override
    public void showNoMoreData() {
        kudosAdapter.loadMoreEnd();
    }

    @Override
    public void showLoadMoreError() {
        kudosAdapter.loadMoreFail();
    }

    @Override
    protected void onErrorViewClick(View v) {
        getUserData();
    }

    private void getUserData(){
        // The follower tag leads to getFollowAccounts and the follow tag to getFriendOfUser; any
        // other tag requests nothing.
        if(!StringUtil.isEmpty(tabTag)){
            if(getString(R.string.person_info_follower).equals(tabTag)){   //粉丝
                //表示当前用户的粉丝
                getFollowAccounts();
            }else if(getString(R.string.person_info_follow).equals(tabTag)){
                //表示当前用户的关注人
                getFriendOfUser();
            }
        }
    }

    /** 获取某个用户的好友列表(关注) */
    private void getFriendOfUser(){
        // The first flag is false when NetUtil reports a connection and true otherwise; the second
        // flag is true in both branches.
        if(NetUtil.isConnectInternet(mContext)){
            mPresenter.getFriendOfUserFirst(mContext,false,true,user.getToken(),String.valueOf(user.getAccountid()));
        }else{
            mPresenter.getFriendOfUserFirst(mContext,true,true,user.getToken(),String.valueOf(user.getAccountid()));
        }
    }

    /** 获取用户的粉丝 */
    private void getFollowAccounts(){
        // Same flag choice as getFriendOfUser, but for the follower list.
        if(NetUtil.isConnectInternet(mContext)){
            mPresenter.getFollowAccountsFirst(mContext,false,true,user.getToken(),String.valueOf(user.getAccountid()));
        }else{
            mPresenter.getFollowAccountsFirst(mContext,true,true,user.getToken(),String.valueOf(user.getAccountid()));
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Ends the current load-more state before the next page is asked for, and the presenter
        // then answers through updateContentList, showNoMoreData or showLoadMoreError.
        kudosAdapter.loadMoreComplete();
        if(!StringUtil.isEmpty(tabTag)){
            if(getString(R.string.person_info_follower).equals(tabTag)){   //粉丝
                // Load-more calls pass true for both flags, whatever the connection state.
                mPresenter.getFollowAccountsMore(mContext,true,true,user.getToken(),String.valueOf(user.getAccountid()));
            }else if(getString(R.string.person_info_follow).equals(tabTag)){
                mPresenter.getFriendOfUserMore(mContext,true,true,user.getToken(),String.valueOf(user.getAccountid()));
            }
        }
    }

    /**
     * 初始化RecycleView
     */
    private void initRecycleView(List<Kudos> kudosList){
        // Replaces the placeholder adapter from initView, so listeners set only here are missing
        // until the first batch arrives.
        kudosAdapter = new KudosAdapter(R.layout.kudos_item,kudosList,mContext);
        kudosAdapter.setOnLoadMoreListener(this,rvPersonFriend);
        kudosAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Kudos kudos = (Kudos) adapter.getItem(position);
            if(kudos != null){
                // personType 2 is put on this nested bundle by PersonFriendRootFragment when
                // shareType is "img", so only that share flow opens a chat.
                Bundle bundle = mBundle.getBundle("bundle");
                if(bundle != null && bundle.getInt("personType") == 2){
                    goToChatActivity(kudos,bundle);
                }
            }
        });

        rvPersonFriend.setAdapter(kudosAdapter);
        rvPersonFriend.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private void goToChatActivity(Kudos kudos, Bundle bundle){
        Bundle sendBundle = new Bundle();
        // An account id such as "1024" is sent as friendId 1024L, and a non-numeric id leaves
        // friendId out of the extras.
        if(StringUtil.isNumber(kudos.getAccountId())){
            sendBundle.putLong("friendId",Long.parseLong(kudos.getAccountId()));
        }
        sendBundle.putInt("type",0);
        sendBundle.putString("nickname",kudos.getNickname());
        // Share fields are forwarded only for the "img" share type, and other types open a plain
        // chat.
        if("img".equals(bundle.getString("shareType"))){
            sendBundle.putString("shareType","img");
            sendBundle.putString("shareContent",bundle.getString("shareContent"));
            sendBundle.putString("actionName",bundle.getString("actionName"));
        }
        Intent sendIntent = new Intent(mContext,ChatActivity.class);
        sendIntent.putExtras(sendBundle);
        startActivity(sendIntent);
    }


    @Override
    public void updateContentList(List<Kudos> contentList) {
        // The first batch builds the real adapter with contentList as its data, and every later
        // batch, such as a second page of 20, is appended through addData.
        if(kudosAdapter.getData().size() == 0 && !hasInitRecyclerView){
            hasInitRecyclerView = true;
            initRecycleView(contentList);
        }else{  //第2次之后的网络请求加载数据
            kudosAdapter.addData(contentList);
        }
    }

    /**
     * 初始化空页面
     */
    @Override
    public void showPersonEmptyView(){
        // Detaches the shared emptyView from any previous parent, since a view can have only one
        // parent before setEmptyView attaches it again.
        ViewGroup emptyGroup = (ViewGroup) emptyView.getParent();
        if(emptyGroup != null){
            emptyGroup.removeAllViews();
        }
        // The message depends on the tab, and any other tag keeps the current text.
        if(getString(R.string.person_info_follower).equals(tabTag)){   //粉丝
            tvLoadEmpty.setText(getResources().getString(R.string.kudos_empty_follow_me));
        }else if(getString(R.string.person_info_follow).equals(tabTag)){
            tvLoadEmpty.setText(getResources().getString(R.string.kudos_empty_me_follow));
        }
        kudosAdapter.setEmptyView(emptyView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Null after onDestroy, so no later callback should use the adapter.
        if(kudosAdapter != null){
            kudosAdapter.getData().clear();
            kudosAdapter = null;
        }
        // The presenter is released before the base class is destroyed.
        mPresenter.onDestroy();
        System.gc();
        super.onDestroy();
    }

}
