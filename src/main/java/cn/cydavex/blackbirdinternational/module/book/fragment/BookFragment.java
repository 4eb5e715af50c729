/*
 * Shows the route book list with a search field, a letter side bar for quick scrolling, and a
 * bottom sheet for syncing or creating books. A presenter fetches, searches and syncs the data,
 * then reports back through the view methods here, which refill the adapter and switch between the
 * list and the empty layout. The adapter and progress dialog are created only in onLazyInitView,
 * so list callbacks that use adapter without a null check depend on that step having run. The
 * fragment registers with EventBus in initParam and unregisters in onDestroy. Between those calls,
 * events reload the list or update the download flag of the last tapped book.
 */
package cn.cydavex.blackbirdinternational.module.book.fragment;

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
import cn.cydavex.blackbirdinternational.contract.book.BookContract;
import cn.cydavex.blackbirdinternational.module.book.activity.BookCreateActivity;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookItemAdapter;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookEvent;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.presenter.book.BookPresenter;
import cn.cydavex.blackbirdinternational.ui.custom.SideBar;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookFragment extends BaseMvpCompatFragment<BookContract.AbstractBookPresenter> implements BookContract.IBookView {

    /**
     * 打开创建路书向导的请求码
     */
    private final static int MAKE_ROUTE_BOOK_REQUEST_CODE = 101;

    /**
     * 打开路书详情的回传码
     */
    private static final int START_ROUTE_BOOK_DETAIL_RESULT = 102;

    /**
     * Log Tag
     */
    private static final String TAG = "BookFragment";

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

    /**
     * Stays null until onLazyInitView. Only updateRouteBookList and bookSynchronous check it for
     * null.
     */
    private RouteBookItemAdapter adapter;

    /**
     * Also created in onLazyInitView. Both the show and hide methods check it for null, so calls
     * made before then are ignored.
     */
    private ProgressDialog progressDialog;

    /**
     * 点击路书索引
     */
    int currentPosition = -1;

    public static BookFragment newInstance() {
        return new BookFragment();
    }

    @Override
    public BasePresenter initPresenter() {
        return BookPresenter.getInstance();
    }

    @Override
    public void initParam() {
        super.initParam();
        // Registration here is paired with the isRegistered-guarded unregister in onDestroy.
        // Without it, the @Subscribe methods below would never receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        // An alpha of 0 hides the divider line under the top bar.
        topBar.getTopBar().setBottomDividerAlpha(0);
        topBar.setTitle(R.string.main_menu_road_book);
        topBar.addRightImageButton(R.drawable.icon_app_vector_more, R.id.top_bar_right_btn).setOnClickListener(v -> {
            showPopupWindow();
        });

        sideBar.setTextView(tvIndexTip);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // Only the first character of the touched letter string is used. A result of -1 means
            // no item falls under that letter, so the list does not scroll.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lvRouteBook.setSelection(position);
            }
        });

        // 输入完点击搜索
        etRoadBookSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchRouteBook();
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs. Because afterTextChanged has already searched the untrimmed text,
            // pressing search runs a second search for the trimmed text.
            return false;
        });

        // 监听文本框的搜索和清除事件
        etRoadBookSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.e(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e(TAG, "afterTextChanged");
                // This runs after every edit, so each keystroke starts a search. Clearing the
                // field reloads the full list instead. Unlike onSearchRouteBook, the text is not
                // trimmed here, so a single space still triggers a search.
                String text = etRoadBookSearch.getText().toString();
                if (!StringUtil.isEmpty(text)) {
                    mPresenter.searchRouteBook(text);
                }else {

                    mPresenter.getRouteBook(mActivity.getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Created here rather than in initView, and only after this point do showProgressDialog
        // and hideProgressDialog have an effect.
        progressDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // 初始化列表适配器
        adapter = new RouteBookItemAdapter(mActivity, mPresenter.getRouteBookSpareList());
        adapter.setListView(lvRouteBook);
        lvRouteBook.setAdapter(adapter);

        // 初始化列表事件监听
        initListener();

        // 列表的空布局
        tvRouteBookEmpty.show(true);

        // 获取路书列表
        mPresenter.getRouteBook(mActivity.getApplicationContext());
    }

    /**
     * 显示路书操作底部弹出菜单
     */
    public void showPopupWindow() {

        BikeBottomSheet.BottomListSheetBuilder builder = new BikeBottomSheet.BottomListSheetBuilder(mActivity);
        builder.addItem(getString(R.string.book_synchronous));
        builder.addItem(getString(R.string.book_create));
        builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
            dialog.dismiss();
            // Positions follow the addItem order above: 0 is sync and 1 is create. Inserting a new
            // item before either one shifts these cases.
            switch (position) {
                case 0:
                    // 同步路书数据
                    bookSynchronous();
                    break;
                case 1:
                    // 创建路书; leaving it after a save posts RouteBookEvent 1, which reloads the list
                    mActivity.startActivityForResult(new Intent(mActivity, BookCreateActivity.class), MAKE_ROUTE_BOOK_REQUEST_CODE);
                    break;
                default:
                    break;
            }
        }).build().show();
    }

    /**
     * 初始化列表事件监听
     */
    @Override
    public void initListener() {
        lvRouteBook.setOnItemClickListener((parent, view, position, id) -> {
            SimpleRouteBook routeBook = adapter.getItem(position);
            if (null != routeBook) {
                currentPosition = position;
                // Calling equals on the literal means a null download flag takes the else branch.
                // Downloaded books are opened from their name, URL and track data. Any other book
                // is passed whole as a parcel.
                if ("yes".equals(routeBook.getSimpleRouteBookDownload())) {
                    String bookUrl = routeBook.getSimpleRouteBookUrl();
                    String routeBookName = routeBook.getSimpleRouteBookName();
                    // An empty URL and the literal text "null" both fall back to a download
                    // address made by appending the book id. For example, an id of 42 gives an
                    // address ending in /42.
                    if (StringUtil.isEmpty(bookUrl)) {
                        bookUrl = "https://www.bikeapp.example/routebook/download/" + routeBook.getSimpleRouteBookId();
                    } else if ("null".equals(bookUrl)) {
                        bookUrl = "https://www.bikeapp.example/routebook/download/" + routeBook.getSimpleRouteBookId();
                    }
                    String trackmap = routeBook.getSimpleRouteBookTrackmap();
                    startRouteMap(routeBookName, bookUrl, trackmap);
                }else {
                    startRouteMap(routeBook);
                }
            }
        });
    }

    /**
     * 启动路书
     *
     * @param routeBookName 路书名
     * @param bookUrl       路书Url
     * @param trackMap      轨迹
     */
    public void startRouteMap(String routeBookName, String bookUrl, String trackMap) {
        // Returns early when the fragment is not attached to an activity, because the permission
        // request and the intent both need it.
        if (null == mActivity) {
            return;
        }
        XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when both location permissions are granted. A partial
                        // grant shows the same toast as a refusal.
                        if (all) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, BookDetailActivity.class);
                            intent.putExtra("routeBookName", routeBookName);
                            intent.putExtra("routeBookUrl", bookUrl);
                            intent.putExtra("isEditable", true);
                            intent.putExtra("trackmap", trackMap);
                            // Started through the activity rather than the fragment, so the result
                            // with request code 102 is delivered to the activity's
                            // onActivityResult.
                            mActivity.startActivityForResult(intent, START_ROUTE_BOOK_DETAIL_RESULT);
                        } else {
                            showToast(getString(R.string.ride_permission_location_is_not_granted));
                        }
                    }
                });
    }

    /**
     * 启动路书或更新路书
     */
    public void startRouteMap(SimpleRouteBook routeBook) {
        if (null == mActivity) {
            return;
        }

        XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request((permissions, allGranted) -> {
                    if (allGranted) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // This relies on SimpleRouteBook being Parcelable. The detail screen
                        // receives a copy rebuilt from the parcel, not this adapter instance, so
                        // changes made there do not reach the list item.
                        bundle.putParcelable("book", routeBook);
                        intent.putExtras(bundle);
                        mActivity.startActivityForResult(intent, START_ROUTE_BOOK_DETAIL_RESULT);
                    } else {
                        showToast(getString(R.string.ride_permission_location_is_not_granted));
                    }
                });
    }

    /**
     * 更新路书列表
     *
     * @param routeBooks 待更新的路书列表
     */
    @Override
    public void updateRouteBookList(List<SimpleRouteBook> routeBooks) {
        // showRouteBookEmpty runs after addAllItems so that it reads the new item count when
        // choosing between the list and the empty layout.
        if (adapter != null) {
            adapter.addAllItems(routeBooks);
            showRouteBookEmpty();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 路书同步
     */
    @Override
    public void bookSynchronous() {
        // The list is emptied before the sync starts. The sync ends through syncResultIsZero,
        // addSyncNeedDownList or syncFailByNetwork, each of which hides the progress dialog.
        if (adapter != null) {
            adapter.clear();
        }
        mPresenter.bookSynchronous(mActivity.getApplicationContext());
    }

    /**
     * 同步失败
     */
    @Override
    public void syncFailByNetwork() {
        hideProgressDialog();
        showToast(getString(R.string.app_network_error));
    }

    /**
     * 显示路书空布局
     */
    @Override
    public void showRouteBookEmpty() {
        // Visibility is changed only when it differs from the target state. With no items, the
        // list is hidden, and the empty image and default text are made visible before their
        // container.
        if (adapter.getCount() > 0) {
            if (lvRouteBook.getVisibility() != View.VISIBLE) {
                lvRouteBook.setVisibility(View.VISIBLE);
            }
            if (llRouteBookEmpty.getVisibility() != View.GONE) {
                llRouteBookEmpty.setVisibility(View.GONE);
            }
        } else {
            if (lvRouteBook.getVisibility() != View.GONE) {
                lvRouteBook.setVisibility(View.GONE);
            }
            if (llRouteBookEmpty.getVisibility() != View.VISIBLE) {
                if (imgRouteBookEmpty.getVisibility() != View.VISIBLE) {
                    imgRouteBookEmpty.setVisibility(View.VISIBLE);
                }
                if (tvRouteBookDefault.getVisibility() != View.VISIBLE) {
                    tvRouteBookDefault.setVisibility(View.VISIBLE);
                }
                llRouteBookEmpty.setVisibility(View.VISIBLE);
            }
            // show(false) ends the loading state set in onLazyInitView, so the empty text appears
            // in place of a spinner.
            tvRouteBookEmpty.show(false);
            tvRouteBookEmpty.setTitleText(getResources().getString(R.string.book_list_empty));
        }
    }

    /**
     * 路书同步结果为空
     */
    @Override
    public void syncResultIsZero() {
        showRouteBookEmpty();
        hideProgressDialog();
    }

    /**
     * 路书列表填充更新
     */
    @Override
    public void addSyncNeedDownList(List<SimpleRouteBook> list) {
        // addList adds the synced books to the current items before they are marked as needing
        // download. The toast places the count between two strings; for 3 books it reads front
        // text, then 3, then end text.
        adapter.addList(list);
        adapter.notifyDataSetChanged();
        adapter.setNeedDownloadList(list);
        hideProgressDialog();
        if (list.size() > 0) {
            showToast(getString(R.string.book_synchronous_download_front)
                    + list.size() + getString(R.string.book_synchronous_download_end));
        }else {
            showToast(R.string.book_synchronous_completed);
        }
        showRouteBookEmpty();
    }

    /**
     * 路书同步完成
     */
    @Override
    public void showSyncCompleted() {
        hideProgressDialog();
        showToast(getString(R.string.book_synchronous_completed));
    }

    /**
     * 显示进度条对话框
     *
     * @param message 提示语
     */
    @Override
    public void showProgressDialog(String message) {
        // If the dialog is already showing, the call is ignored and the old message stays.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条对话框
     */
    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 更新不存在的路书
     *
     * @param routeBook  路书对象
     */
    @Subscribe
    public void updateNotExistRouteBook(SimpleRouteBook routeBook) {
        // Copies only the download flag onto the item at the last tapped index, then passes the
        // event object on to the presenter. The event is ignored if nothing has been tapped or the
        // index is now out of range.
        if (currentPosition != -1) {
            if(currentPosition < adapter.getCount()) {
                SimpleRouteBook notExistSimpleRouteBook = adapter.getItem(currentPosition);
                notExistSimpleRouteBook.setSimpleRouteBookDownload(routeBook.getSimpleRouteBookDownload());
                adapter.notifyDataSetChanged();
                mPresenter.updateNotExistRouteBook(routeBook);
            }
        }
    }

    @Override
    public void onSearchRouteBook() {
        // The text is trimmed here, so input made only of spaces counts as empty and shows the tip
        // instead of searching.
        String routeBookName = etRoadBookSearch.getText().toString().trim();
        if (StringUtil.isEmpty(routeBookName)) {
            showToast(getString(R.string.book_search_tip));
            return;
        }

        if (null != mActivity) {
            ((MainActivity) mActivity).hideKeyboard();
        }

        mPresenter.searchRouteBook(routeBookName);

    }

    /**
     * 输入事件监听
     *
     * @param inputEventMsg EventBus
     */
    @Subscribe
    public void onInputEventMsg(InputEventMsg inputEventMsg) {
        // Only status 0 hides the keyboard. All other statuses are ignored.
        if (inputEventMsg.getStatus() == 0) {
            if (null != mActivity) {
                ((MainActivity)mActivity).hideKeyboard();
            }
        }
    }

    /**
     * 路书Eventbus事件监听
     *
     * @param routeBookEvent EventBus
     */
    @Subscribe
    public void onRouteBookEventMsg(RouteBookEvent routeBookEvent) {
        // Events 0, 1 and 2 all reload the full list, and any other value is ignored. mActivity is
        // used without a null check here.
        if (routeBookEvent.getEvent() == 0 || routeBookEvent.getEvent() == 1
                || routeBookEvent.getEvent() == 2) {
            mPresenter.getRouteBook(mActivity.getApplicationContext());
        }
    }

    /**
     * 搜索路书结果返回
     */
    @Override
    public void updateSearchRouteBook(List<SimpleRouteBook> list) {
        // Replaces the list contents with the results. In the non-empty branch, visibility is set
        // without the checks used in showRouteBookEmpty. The empty state here uses the
        // search-specific text.
        adapter.clear();
        adapter.addList(list);
        if (adapter.getCount() > 0) {
            lvRouteBook.setVisibility(View.VISIBLE);
            llRouteBookEmpty.setVisibility(View.GONE);
        } else {
            if (lvRouteBook.getVisibility() != View.GONE) {
                lvRouteBook.setVisibility(View.GONE);
            }
            if (llRouteBookEmpty.getVisibility() != View.VISIBLE) {
                if (imgRouteBookEmpty.getVisibility() != View.VISIBLE) {
                    imgRouteBookEmpty.setVisibility(View.VISIBLE);
                }
                if (tvRouteBookDefault.getVisibility() != View.VISIBLE) {
                    tvRouteBookDefault.setVisibility(View.VISIBLE);
                }
                llRouteBookEmpty.setVisibility(View.VISIBLE);
            }
            tvRouteBookEmpty.show(false);
            tvRouteBookEmpty.setTitleText(getResources().getString(R.string.book_search_empty));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getSearchText() {
        // The field is null once the view binding has been cleared, and this method then returns
        // null.
        if (null != etRoadBookSearch) {
            return etRoadBookSearch.getText().toString();
        }
        return null;
    }

    /**
     * Fragment生命周期函数 - 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check prevents unregistering twice if registration never happened or was already
        // removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_fragment;
    }

}
