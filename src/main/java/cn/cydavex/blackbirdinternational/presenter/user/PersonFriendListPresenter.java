/*
 * Loads pages of a user's friends or followed accounts through UserServiceImpl and shows the
 * parsed Kudos items in the view. Each request carries pid, id and the current page, and the
 * service answers through PresenterHandler, whose message object is the raw JSON string handed to
 * callBack. callBack reads func, status and more from the reply and routes both request kinds to
 * onGetFriendOfUser. The isLoading flag keeps one request in flight, while curPage is reset by the
 * First methods, raised by the More methods and lowered again when a later page fails.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.contract.user.PersonFriendListContract;
import cn.cydavex.blackbirdinternational.model.user.PersonFriendListModel;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.service.UserService;
import cn.cydavex.blackbirdinternational.service.impl.UserServiceImpl;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFriendListPresenter extends PersonFriendListContract.AbstractPersonFriendListPresenter {

    private static final String TAG = "PersonFriendListPresenter";

    /**
     * Zero-based page index sent as the page parameter; 0 selects full-screen errors and the empty
     * view, higher values select load-more errors.
     */
    private int curPage = 0;

    /**
     * Set by the four public request methods and cleared on every reply path, so overlapping calls
     * are ignored.
     */
    private boolean isLoading = false;

    /**
     * Created in the constructor with the no-argument Handler constructor, so it uses the Looper
     * of the thread that built the presenter and replies are handled there.
     */
    private PresenterHandler handler;

    private PersonFriendListPresenter(){
        this.handler = new PresenterHandler(this);
    }

    /**
     * Holds the presenter weakly so a queued reply does not keep it alive; once the presenter is
     * collected the message is dropped.
     */
    private static class PresenterHandler extends Handler {
        private WeakReference<PersonFriendListPresenter> mPresenter;

        private PresenterHandler(PersonFriendListPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonFriendListPresenter presenter = mPresenter.get();
            if (presenter == null) return;
            presenter.callBack(msg.obj);
        }
    }

    @Override
    public PersonFriendListContract.IPersonFriendListModel getModel() {
        return  PersonFriendListModel.newInstance();
    }


    /**
     * A null message object or an empty string counts as a failed request: the view gets an error
     * and a later page is rolled back by one so the next More call asks for it again.
     */
    private void callBack(Object obj){
        if(mIView == null){
            return;
        }
        if(obj == null){
            isLoading = false;
            if(curPage == 0) {
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                curPage--;
            }
            return;
        }
        String res = (String ) obj;

        if(StringUtil.isEmpty(res)){
            isLoading = false;
            if(curPage == 0) {
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                curPage--;
            }
            return;
        }

        LogUtil.e(TAG,res);
        try {

            JSONObject object = new JSONObject(res);

            String func = null;
            // Top-level key checks; getString is called only when the key is present in the
            // object itself.
            if(object.has("func")){
                func = object.getString("func");
            }

            String status = null;
            if(object.has("status")){
                status = object.getString("status");
            }
            String moreStr = null;
            if(object.has("more")){
                moreStr = object.getString("more");
            }

            // Both function names go to the same parser, which reads the accounts array; a func
            // matching neither leaves the view untouched, though isLoading is still cleared in
            // finally.
            if("ok".equals(status)){
                if("getFriendOfUser".equals(func)){
                    onGetFriendOfUser(object,moreStr,"NO");
                }else if("getFollowsOfUser".equals(func)){
                    onGetFriendOfUser(object,moreStr,"NO");
                }
            }else{
                // A failed status only reaches the view for the two known func values.
                if("getFriendOfUser".equals(func)) {
                    if(curPage == 0) {
                        mIView.showNetworkError();
                    }else{
                        mIView.showLoadMoreError();
                        curPage--;
                    }
                }else if("getFollowsOfUser".equals(func)){
                    if(curPage == 0) {
                        mIView.showNetworkError();
                    }else{
                        mIView.showLoadMoreError();
                        curPage--;
                    }
                }
            }
        }catch (Exception e){
            // Parse failures show the same error views as a failed request.
            e.printStackTrace();
            if(curPage == 0) {
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                curPage--;
            }
        }finally {
            // Runs after every parse outcome, including the exception path.
            isLoading = false;
        }

    }

    /**
     * 获取会员的朋友
     * @param object
     */
    private void onGetFriendOfUser(JSONObject object, String more_str, String result){
        // Parse errors are caught here, so they never reach the catch in callBack, and they get
        // the same curPage rollback; an empty later page adds nothing and shows no message.
        try {
            JSONArray jsonArray=object.getJSONArray("accounts");
            List<Kudos> list = new ArrayList<>();
            for(int i = 0; i < jsonArray.length() ; i++){
                Kudos kudos = Kudos.parseFramJSON(jsonArray.getJSONObject(i));
                list.add(kudos);
            }
            if(list.size() > 0){
                PersonFriendListContract.IPersonFriendListView iPersonFriendListView = mIView;
                iPersonFriendListView.updateContentList(list);
            }else if(curPage == 0) {
                mIView.showPersonEmptyView();
            }
            // result is the non-null value passed by callBack, so a null more value simply means
            // more pages may follow.
            if(result.equals(more_str)){
                mIView.showNoMoreData();
            }
        }catch (Exception e){
            //异常
            e.printStackTrace();
            if(curPage == 0) {
                mIView.showNetworkError();
            }else{
                mIView.showLoadMoreError();
                curPage--;
            }
        }
    }


    public static PersonFriendListPresenter newInstance(){
        return new PersonFriendListPresenter();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getFriendOfUserFirst(Context context,boolean needLogin,boolean showLoading, String pid, String id) {
        if(isLoading){
            return;
        }
        // Restarting at page 0 makes the reply's error and empty handling treat this as a first
        // load.
        curPage = 0;
        isLoading = true;
        getFriendOfUser(context,needLogin,showLoading, pid, id);
    }

    @Override
    public void getFriendOfUserMore(Context context,boolean needLogin,boolean showLoading, String pid, String id) {
        if(isLoading){
            return;
        }
        isLoading = true;
        // Incremented before sending and rolled back on failure, so a retry after an error
        // asks for the same page again.
        curPage++;
        getFriendOfUser(context,needLogin,showLoading, pid, id);
    }

    @Override
    public void getFollowAccountsFirst(Context context, boolean needLogin, boolean showLoading, String pid, String id) {
        if(isLoading){
            return;
        }
        curPage = 0;
        isLoading = true;
        getFollowAccount(context,needLogin,showLoading, pid, id);
    }

    @Override
    public void getFollowAccountsMore(Context context, boolean needLogin, boolean showLoading, String pid, String id) {
        if(isLoading){
            return;
        }
        isLoading = true;
        curPage++;
        getFollowAccount(context,needLogin,showLoading, pid, id);
    }

    private void getFriendOfUser(Context context,boolean needLogin,boolean showLoading, String pid, String id){
        // A new service is built for each request with the given Context, and the reply comes back
        // as a message to handler.
        UserService userService = new UserServiceImpl(context);
        List<RequestParameter> mRequestParameterList = new ArrayList<>();
        mRequestParameterList.add(new RequestParameter("ton",pid));
        mRequestParameterList.add(new RequestParameter("accountId",id));
        mRequestParameterList.add(new RequestParameter("page",String.valueOf(curPage)));

        userService.getFriendOfUser(mRequestParameterList,needLogin,showLoading,handler);
    }

    /**
     * Same parameters as getFriendOfUser, sent through getFollowAccounts instead.
     */
    private void getFollowAccount(Context context,boolean needLogin,boolean showLoading, String pid, String id){
        UserService userService = new UserServiceImpl(context);
        List<RequestParameter> mRequestParameterList = new ArrayList<>();
        mRequestParameterList.add(new RequestParameter("ton",pid));
        mRequestParameterList.add(new RequestParameter("accountId",id));
        mRequestParameterList.add(new RequestParameter("page",String.valueOf(curPage)));

        userService.getFollowAccounts(mRequestParameterList,needLogin,showLoading,handler);
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops replies that arrive after teardown from reaching
        // the view.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
