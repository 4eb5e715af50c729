/*
 * Shows a searchable, letter-indexed list of route books and returns the chosen book's file name
 * to the activity that opened it. The presenter from BookListPresenter.getInstance() loads, syncs
 * and searches the books and calls back into the view methods here. Those methods fill the adapter
 * and switch between the list and an empty-state panel. EventBus subscriptions are registered in
 * initParam and removed in onDestroy; they let other code trigger a reload, hide the keyboard or
 * update a book's download state. Tapping a downloaded book finishes with RESULT_OK and a
 * "routeBookName" extra ending in ".rbx"; tapping any other book only shows a toast.
 */
package cn.cydavex.blackbirdinternational.module.book;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.event.InputEventMsg;
import cn.cydavex.blackbirdinternational.contract.book.BookListContract;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookItemAdapter;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookEvent;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.presenter.book.BookListPresenter;
import cn.cydavex.blackbirdinternational.ui.custom.SideBar;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookListActivity extends BaseMvpCompatActivity<BookListContract.AbstractBookListPresenter>
        implements BookListContract.IBookListView {

    private static final String TAG = "BookFragment";
    private RouteBookItemAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Index of the last tapped row, -1 until a row is tapped; updateNotExistRouteBook uses it to
     * find which adapter item a download event refers to.
     */
    int currentPosition = -1;
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_road_book_search)
    EditText etRoadBookSearch;
    @BindView(R.id.lv_route_book)
    ListView lvRouteBook;
    @BindView(R.id.tv_index_tip)
    TextView tvIndexTip;
    @BindView(R.id.side_bar)
    SideBar sideBar;
    @BindView(R.id.tv_route_book_empty)
    QMUIEmptyView tvRouteBookEmpty;
    @BindView(R.id.ll_route_book_empty)
    LinearLayout llRouteBookEmpty;
    @BindView(R.id.img_route_book_empty)
    ImageView imgRouteBookEmpty;
    @BindView(R.id.tv_route_book_default)
    TextView tvRouteBookDefault;

    @Override
    public BasePresenter initPresenter() {
        return BookListPresenter.getInstance();
    }

    @Override
    public void initParam(){
        super.initParam();
        // Registration is needed for the @Subscribe methods below to receive events; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topBar.getTopBar().setBottomDividerAlpha(0);
        topBar.setTitle(R.string.main_menu_road_book);
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(view -> finish());
        sideBar.setTextView(tvIndexTip);
        // The side bar reports the touched index letter, and getPositionForSection maps its first
        // character to the first matching row. A result of -1 means no row belongs to that letter,
        // so the list stays where it is.
        sideBar.setOnTouchingLetterChangedListener(s -> {
            int position = adapter.getPositionForSection(s.charAt(0));
            if(position != -1) lvRouteBook.setSelection(position);
        });
        // Only the keyboard's search action runs the explicit search; returning false leaves the
        // editor's default action handling in place.
        etRoadBookSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
            if(i == EditorInfo.IME_ACTION_SEARCH){
                this.onSearchRouteBook();
            }
            return false;
        });
        etRoadBookSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.e(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.e(TAG, "onTextChanged");
            }

            // Every edit re-queries the presenter. Non-empty text searches with the raw, untrimmed
            // string, and text cleared to empty reloads the full list, so emptying the box
            // restores all books.
            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.e(TAG, "afterTextChanged");
                String searchText = etRoadBookSearch.getText().toString();
                if(!StringUtil.isEmpty(searchText)){
                    mPresenter.searchRouteBook(searchText);
                } else {
                    mPresenter.getRouteBook(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        progressDialog = new ProgressDialog(this, 5);
        // The adapter starts from the presenter's spare list. It is created here, before
        // getRouteBook runs, because the presenter's callbacks write their results into it.
        adapter = new RouteBookItemAdapter(this, mPresenter.getRouteBookSpareList());
        adapter.setListView(lvRouteBook);
        lvRouteBook.setAdapter(adapter);
        initListener();
        // Puts the empty view into its loading state; showRouteBookEmpty and updateSearchRouteBook
        // later call show(false) and set a message when nothing is listed.
        tvRouteBookEmpty.show(true);
        mPresenter.getRouteBook(getApplicationContext());
    }

    @Override
    public void initListener() {
        lvRouteBook.setOnItemClickListener((adapterView, view, position, l) -> {
            SimpleRouteBook simpleRouteBook = adapter.getItem(position);
            if(simpleRouteBook == null) return;
            currentPosition = position;
            // For example, a local alias of "A1" gives "A1.rbx", the name passed back to the
            // caller.
            String routeBookName = simpleRouteBook.getSimpleRouteBookLocalAlias() + ".rbx";
            // an empty local alias means the route book has not been downloaded yet
            if(".rbx".equals(routeBookName)){
                showShortToast(getString(R.string.route_book_please_download));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("routeBookName", routeBookName);
            // The caller receives the file name in the "routeBookName" extra; leaving through the
            // top bar's back button finishes without setting a result.
            this.setResult(RESULT_OK, intent);
            this.finish();
        });
    }

    @Override
    public void updateRouteBookList(List<SimpleRouteBook> list) {
        // The null check covers a callback that arrives before initData has built the adapter.
        // Visibility is decided from the new item count before the list redraws.
        if(adapter != null) {
            adapter.addAllItems(list);
            this.showRouteBookEmpty();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void syncFailByNetwork() {
        this.hideProgressDialog();
        this.showToast(getString(R.string.app_network_error));
    }


    /**
     * Chooses between the list and the empty panel by the adapter count, calling setVisibility
     * only when the state differs. In the empty case the empty view leaves its loading state and
     * shows the book_list_empty text.
     */
    @Override
    public void showRouteBookEmpty() {
        if(adapter.getCount() > 0) {
            if(lvRouteBook.getVisibility() != View.VISIBLE){
                lvRouteBook.setVisibility(View.VISIBLE);
            }
            if(llRouteBookEmpty.getVisibility() != View.GONE){
                llRouteBookEmpty.setVisibility(View.GONE);
            }
        } else {
            if(lvRouteBook.getVisibility() != View.GONE){
                lvRouteBook.setVisibility(View.GONE);
            }
            if(llRouteBookEmpty.getVisibility() != View.VISIBLE){
                if(imgRouteBookEmpty.getVisibility() != View.VISIBLE) imgRouteBookEmpty.setVisibility(View.VISIBLE);
                if(tvRouteBookDefault.getVisibility() != View.VISIBLE) tvRouteBookDefault.setVisibility(View.VISIBLE);
                llRouteBookEmpty.setVisibility(View.VISIBLE);
            }
            tvRouteBookEmpty.show(false);
            tvRouteBookEmpty.setTitleText(getResources().getString(R.string.book_list_empty));
        }

    }

    @Override
    public void syncResultIsZero() {
        this.showRouteBookEmpty();
        this.hideProgressDialog();
    }

    @Override
    public void addSyncNeedDownList(List<SimpleRouteBook> needDownList) {
        // Appends the books that still need downloading and marks them in the adapter. With 3 such
        // books the toast reads the front text, then "3", then the end text; with 0 it reports the
        // sync as completed.
        adapter.addList(needDownList);
        adapter.notifyDataSetChanged();
        adapter.setNeedDownloadList(needDownList);
        this.hideProgressDialog();
        if(needDownList.size() > 0){
            this.showToast(getString(R.string.book_synchronous_download_front) + needDownList.size() + getString(R.string.book_synchronous_download_end));
        } else {
            this.showToast(R.string.book_synchronous_completed);
        }
        this.showRouteBookEmpty();
    }

    @Override
    public void showSyncCompleted() {
        this.showToast(getString(R.string.book_synchronous_completed));
    }

    @Override
    public void showProgressDialog(String message) {
        // The message is set only when the dialog is not already showing, so a second call while
        // it is visible keeps the first message.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void updateNotExistRouteBook(SimpleRouteBook simpleRouteBook){
        // Copies the event's download state onto the row tapped last. The bounds check guards
        // against the list having shrunk since the tap, for example after a search. The same event
        // is then passed on to the presenter.
        if(currentPosition != -1 && currentPosition < adapter.getCount()){
            SimpleRouteBook currentSimpleRouteBook = adapter.getItem(currentPosition);
            currentSimpleRouteBook.setSimpleRouteBookDownload(simpleRouteBook.getSimpleRouteBookDownload());
            adapter.notifyDataSetChanged();
            mPresenter.updateNotExistRouteBook(simpleRouteBook);
        }
    }

    @Subscribe
    public void onInputEventMsg(InputEventMsg msg) {
        // Only status 0 hides the keyboard; other statuses are ignored.
        if (msg.getStatus() == 0) {
            this.hideKeyboard();
        }
    }

    @Subscribe
    public void onRouteBookEventMsg(RouteBookEvent msg){
        // Events 0 and 1 reload the full list from the presenter; other event values are ignored.
        if(msg.getEvent() == 0 || msg.getEvent() == 1){
            mPresenter.getRouteBook(getApplicationContext());
        }
    }

    @Override
    public void onSearchRouteBook() {
        // Trimming makes whitespace-only input show the book_search_tip toast instead of running a
        // search.
        String searchText = etRoadBookSearch.getText().toString().trim();
        if(StringUtil.isEmpty(searchText)){
            this.showToast(getString(R.string.book_search_tip));
        } else {
            this.hideKeyboard();
            mPresenter.searchRouteBook(searchText);
        }
    }

    @Override
    public void updateSearchRouteBook(List<SimpleRouteBook> searchList) {
        // Replaces the adapter contents with the search results. Unlike showRouteBookEmpty, an
        // empty result hides the keyboard and shows the book_search_empty text.
        adapter.clear();
        adapter.addList(searchList);
        if(adapter.getCount() > 0) {
            lvRouteBook.setVisibility(View.VISIBLE);
            llRouteBookEmpty.setVisibility(View.GONE);
        } else {
            if(lvRouteBook.getVisibility() != View.GONE){
                lvRouteBook.setVisibility(View.GONE);
            }
            this.hideKeyboard();
            if(llRouteBookEmpty.getVisibility() != View.VISIBLE){
                if(imgRouteBookEmpty.getVisibility() != View.VISIBLE) imgRouteBookEmpty.setVisibility(View.VISIBLE);
                if(tvRouteBookDefault.getVisibility() != View.VISIBLE) tvRouteBookDefault.setVisibility(View.VISIBLE);
                llRouteBookEmpty.setVisibility(View.VISIBLE);
            }
            tvRouteBookEmpty.show(false);
            tvRouteBookEmpty.setTitleText(getResources().getString(R.string.book_search_empty));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getSearchText() {
        // Returns the untrimmed text, or null once the field is no longer bound.
        return etRoadBookSearch != null ? etRoadBookSearch.getText().toString() : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check limits unregistering to an activity that is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_fragment;
    }

}
