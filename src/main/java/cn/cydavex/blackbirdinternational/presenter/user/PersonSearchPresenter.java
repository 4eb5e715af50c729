/*
 * Runs a paged person search by keyword and feeds the results, empty state, end-of-list marker or
 * errors to the view. curPage starts at 0 and counts pages. isLoading lets only one request run at
 * a time: searchPerson resets to page 0, while searchPersonMore asks for the next page. Each
 * reply, including errors, which arrive as null, goes through callBack. There a failed first page
 * shows a network error, while a failed later page shows a load-more error and moves curPage back.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.contract.user.PersonSearchContract;
import cn.cydavex.blackbirdinternational.model.user.PersonSearchModel;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.UserInfo;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonSearchPresenter extends PersonSearchContract.AbstractPersonSearchPresenter {
    private static final String TAG = "PersonSearchPresenter";
    /**
     * The page index sent to the model: 0 for a new search, then raised by one for each load-more.
     */
    private int curPage = 0;
    private Disposable disposable;
    /**
     * Set before each request and cleared in callBack, so extra search or load-more calls made
     * during a request are dropped.
     */
    private boolean isLoading = false;

    /**
     * Errors are passed on as null, so callBack treats them the same way as an empty reply.
     */
    private SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            callBack(null);
        }

        @Override
        public void onSuccess(String s) {
            callBack(s);
        }
    };

    public static PersonSearchPresenter newInstance() {
        return new PersonSearchPresenter();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void searchPerson(String keyword) {
        if (mIView == null) {
            return;
        }
        if (!isLoading) {
            mIView.showLoadView();
            // A new search always starts again from page 0, whatever pages were loaded before.
            curPage = 0;
            isLoading = true;
            getPersonBySearch(keyword);
        }
    }

    @Override
    public void searchPersonMore(String keyword) {
        if (!isLoading) {
            isLoading = true;
            // The page advances before the request and is rolled back on failure, so a retry
            // asks for the same page.
            curPage++;
            getPersonBySearch(keyword);
        }
    }

    private void getPersonBySearch(String keyword) {
        // Keeps only the latest request, which is the one onDestroy cancels.
        disposable = mIModel.searchPersons(curPage, keyword, simpleCallBack);
    }

    @Override
    public void onClickUser(UserInfo item) {
        if (mIView == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // PersonInfoActivity receives the account id as "friendId" and the display name as
        // "nickname".
        bundle.putLong("friendId", item.getAccountId());
        bundle.putString("nickname", item.getNickname());
        mIView.startNewActivity(PersonInfoActivity.class, bundle);
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            EasyHttp.cancelSubscription(disposable);
            disposable = null;
        }
    }

    @Override
    public PersonSearchContract.IPersonSearchModel getModel() {
        return PersonSearchModel.getInstance();
    }

    /**
     * Turns a search reply into view updates. curPage decides between first-page and load-more
     * handling. For example, a failed page-2 request sets curPage back to 1 and shows a load-more
     * error.
     */
    private void callBack(String result) {
        if (mIView == null) {
            return;
        }
        isLoading = false;
        if (StringUtil.isEmpty(result)) {
            if (curPage == 0) {
                mIView.showNetworkError();
            } else {
                curPage--;
                mIView.showLoadMoreError();
            }
            return;
        }
        LogUtil.e(TAG, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = null;
            // A key is read only if the top-level object has it. A missing status leaves null,
            // which is handled as an error.
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            String more = null;
            if (jsonObject.has("more")) {
                more = jsonObject.getString("more");
            }
            if ("ok".equals(status)) {
                // A missing "accounts" array throws JSONException, which shows the error view.
                JSONArray accounts = jsonObject.getJSONArray("accounts");
                List<UserInfo> dataList = new ArrayList<>();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject account = accounts.getJSONObject(i);
                    UserInfo userInfo = UserInfo.parseJSON(account);
                    dataList.add(userInfo);
                }
                // A later page with no accounts shows nothing new. Only page 0 gets the empty
                // view.
                if (dataList.size() > 0) {
                    mIView.updateContentList(dataList);
                } else {
                    if (curPage == 0) {
                        //添加没有搜索结果空视图
                        mIView.showSearchEmptyView();
                    }
                }
                // Only the exact text "NO" marks the end. A missing "more" key leaves the list
                // open for further loading.
                if ("NO".equals(more)) {
                    //没有更多数据
                    mIView.showNoMoreData();
                }
            } else {
                // Any status other than "ok", including a missing one, is handled like a network
                // failure.
                if (curPage == 0) {
                    mIView.showNetworkError();
                } else {
                    curPage--;
                    mIView.showLoadMoreError();
                }
            }
        } catch (JSONException jsonException) {
            LogUtil.e(TAG, "parsing json error");
            if (curPage == 0) {
                mIView.showNetworkError();
            } else {
                curPage--;
                mIView.showLoadMoreError();
            }
        } finally {
            // Runs after the parse and after any caught exception, so the next search or load-more
            // is never blocked by this reply.
            isLoading = false;
        }
    }
}
