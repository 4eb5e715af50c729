/*
 * Searches users by keyword and lists the results with paging. Pressing Enter submits the trimmed,
 * space-free text to the presenter and remembers it in lastKeyword. The presenter sends results
 * back through updateContentList, which appends them, and through the no-more, load-more-error,
 * empty and network-error callbacks. A new load clears the list first and shows loadingView as the
 * adapter's empty view. Clearing the box empties the results and hides the list.
 */
package cn.cydavex.blackbirdinternational.module.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.user.PersonSearchContract;
import cn.cydavex.blackbirdinternational.module.user.adapter.PersonSearchAdapter;
import cn.cydavex.blackbirdinternational.module.user.bean.UserInfo;
import cn.cydavex.blackbirdinternational.presenter.user.PersonSearchPresenter;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;

public class PersonSearchActivity extends BaseMvpCompatActivity<PersonSearchContract.AbstractPersonSearchPresenter> implements PersonSearchContract.IPersonSearchView, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.et_person_search)
    EditText etPersonSearch;
    @BindView(R.id.img_person_clear)
    ImageView imgPersonClear;
    @BindView(R.id.rv_person_search)
    RecyclerView rvPersonSearch;

    private PersonSearchAdapter adapter;
    /**
     * Last submitted search term with spaces removed. Retry and paging reuse it; it is not cleared
     * when the box is emptied.
     */
    private String lastKeyword;

    @Override
    public BasePresenter initPresenter() {
        return PersonSearchPresenter.newInstance();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        topBar.setTitle(getString(R.string.person_search_user));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> {
            hideKeyboard();
            finish();
        });

        // The adapter starts empty; rows only ever arrive through updateContentList.
        List<UserInfo> list = new ArrayList<>();
        adapter = new PersonSearchAdapter(R.layout.kudos_item, list, mContext);
        adapter.setOnLoadMoreListener(this, rvPersonSearch);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        rvPersonSearch.setAdapter(adapter);
        rvPersonSearch.setLayoutManager(new LinearLayoutManager(mContext));

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Uses this.adapter because the lambda parameter named adapter hides the field.
            UserInfo info = this.adapter.getItem(position);
            mPresenter.onClickUser(info);
        });

        etPersonSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box ends any pending load-more, clears the rows, hides the list and
                // hides the clear icon. Any other text only shows the icon.
                if (s == null || s.length() == 0) {
                    adapter.loadMoreComplete();
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    rvPersonSearch.setVisibility(View.INVISIBLE);
                    imgPersonClear.setVisibility(View.GONE);
                } else {
                    imgPersonClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning false leaves the key event to the EditText as well. Only the key-down ENTER
        // event triggers a search.
        etPersonSearch.setOnKeyListener((v, keyCode, event) -> {
            String s;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideKeyboard();

                // Trims, then removes every plain space, for example " ab c " becomes "abc"; other
                // whitespace such as tabs inside the text stays.
                s = etPersonSearch.getText().toString().trim().replaceAll(" ", "");
                if (StringUtil.isEmpty(s))
                    showToast(getResources().getString(R.string.person_search_string_empty));
                else {

                    lastKeyword = s;

                    if (mPresenter != null)
                        mPresenter.searchPerson(s);
                }
            }
            return false;
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // Focus shows the soft keyboard and losing focus hides it; nothing happens when the
        // service is unavailable.
        etPersonSearch.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (hasFocus) {
                    imm.showSoftInput(etPersonSearch, InputMethodManager.SHOW_IMPLICIT);
                } else
                    imm.hideSoftInputFromWindow(etPersonSearch.getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void showLoading() {

        // The base class's loading hook is routed to the same view reset used before a search.
        showLoadView();
    }

    @Override
    public void showLoadView() {

        rvPersonSearch.setVisibility(View.VISIBLE);

        if (mAnimation != null)
            mAnimation.start();

        // The list is emptied first, so the empty view, here the loading view, becomes visible.
        adapter.loadMoreComplete();
        adapter.getData().clear();
        adapter.notifyDataSetChanged();

        // An Android view that already has a parent cannot be added again, so the whole former
        // parent is emptied before the adapter reuses loadingView.
        ViewGroup parent = (ViewGroup) loadingView.getParent();
        if (parent != null)
            parent.removeAllViews();
        adapter.setEmptyView(loadingView);
    }

    @Override
    protected void onErrorViewClick(View view) {

        // Retry shows loading, then restarts the search from the first page with lastKeyword.
        showLoading();

        mPresenter.searchPerson(lastKeyword);
    }

    @Override
    public void updateContentList(List<UserInfo> list) {

        // Appends rather than replaces; resetting the list is left to showLoadView.
        adapter.addData(list);
    }

    @Override
    public void showNetworkError() {

        // The error view shows as the adapter's empty view, so it is seen only while the list has
        // no rows.
        adapter.setEmptyView(errorView);
    }

    @Override
    public void showNoMoreData() {

        // Marks the end of paging, so no further load-more requests follow.
        adapter.loadMoreEnd();
    }

    @Override
    public void showLoadMoreError() {

        // Shows the load-more failure state on the list footer.
        adapter.loadMoreFail();
    }

    @Override
    public void showSearchEmptyView() {

        // Same detach as in showLoadView, so emptyView can be reused across searches.
        ViewGroup parent = (ViewGroup) emptyView.getParent();
        if (parent != null)
            parent.removeAllViews();

        tvLoadEmpty.setText(getResources().getString(R.string.person_search_empty));
        adapter.setEmptyView(emptyView);
    }

    /**
     * Paging is used only when the box still holds lastKeyword. Edited text restarts as a new
     * search. Spaces are removed here the same way as when the search was submitted.
     */
    @Override
    public void onLoadMoreRequested() {

        // Clears the current load-more state before deciding whether to page or to start over.
        adapter.loadMoreComplete();
        String s = etPersonSearch.getText().toString().trim().replaceAll(" ", "");
        if (StringUtil.isEmpty(s))
            showToast(getResources().getString(R.string.person_search_string_empty));
        else if (s.equals(lastKeyword))
            mPresenter.searchPersonMore(s);
        else {
            lastKeyword = s;
            mPresenter.searchPerson(s);
        }
    }

    @OnClick(R.id.img_person_clear)
    public void onViewClicked() {

        // Setting empty text triggers onTextChanged, which clears the results and hides the clear
        // icon.
        etPersonSearch.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is told to clean up after the base activity's own onDestroy.
        mPresenter.onDestroy();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.person_activity_search;
    }
}
