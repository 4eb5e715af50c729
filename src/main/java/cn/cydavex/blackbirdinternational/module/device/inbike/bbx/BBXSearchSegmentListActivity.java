/*
 * Lets the user find segments, either as a browsed list or by keyword, and send a chosen one to
 * the connected device as a FIT file. The presenter returns pages through updateList, which uses
 * the shared index and isRefresh fields to decide whether the next request gets a new page and
 * whether rows replace or extend the list. Tapping a row opens BBXFitSegmentDialog.
 * onActivityResult then either opens the segment's info or calls sendSegmentToDevice. That method
 * fills in track data from SegmentMatchService or, when none is stored, asks the presenter. The
 * encoded file goes to BBXConnector, whose callbacks in segmentListener drive a progress dialog.
 * onStart must have run before any send, because it sets bbxConnector and segmentMatchService.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.bbx.BBXSegmentListContract;
import cn.cydavex.blackbirdinternational.module.device.adapter.FitSegmentListAdapter;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ConnectorSegmentListener;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.blackbirdinternational.module.segment.fitencode.FitEncodeHelper;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.presenter.device.inbike.BBXSegmentListPresenter;
import cn.cydavex.blackbirdinternational.ui.IXListViewListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.util.ScreenUtil;

import java.util.Date;
import java.util.List;

public class BBXSearchSegmentListActivity extends BaseMvpCompatActivity<BBXSegmentListContract.AbstractBBXSegmentListPresenter> implements BBXSegmentListContract.IBBXSegmentListView, FitSegmentListAdapter.SegmentListOnClick {
    private static final String TAG = "BBXSearchSegmentListActivity";

    @BindView(R.id.segment_xlistview)
    XListView xListView;
    @BindView(R.id.segment_edit_msg)
    EditText searchSegmentInput;
    @BindView(R.id.segment_center_img)
    ImageView centerImg;
    @BindView(R.id.segment_center_text)
    TextView centerText;

    FitSegmentListAdapter segmentListAdapter;

    /**
     * Local store of segment matches, used first when sending, before falling back to the
     * presenter.
     */
    private SegmentMatchService segmentMatchService;

    private ProgressDialog progressDialog;
    /**
     * Segment from the last row tapped, kept so the send steps that run after the dialog returns
     * know what to encode.
     */
    private Segment currentClickSegment;
    /**
     * Last non-blank search text, stored by goSearch.
     */
    String searchString;
    private BBXConnector bbxConnector;

    /**
     * true：刷新，false下载加载更多
     */
    private boolean isRefresh = true;
    /**
     * Page number for the next request. It is reset to 0 on refresh or search and advanced by
     * updateList whenever more pages exist.
     */
    private int index = 0;

    /**
     * Location key passed with every list request. It comes from the launching intent and is null
     * when that extra is missing, because Bundle.getString returns null for an absent key.
     */
    private String geohash = "";
    /**
     * initTypeLayout also handles 1, which onRefresh sets. Any value other than 0 or 1 shows the
     * search-result header.
     */
    private int listType = 0; //0-附近推荐，3-搜索结果

    @Override
    public BasePresenter initPresenter() {
        return BBXSegmentListPresenter.newInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers segmentListener on the shared connector each time the activity starts, so send
        // progress and results reach this screen.
        bbxConnector = BBXConnector.getInstance(getApplication());
        bbxConnector.setSegmentListener(segmentListener);
        segmentMatchService = SegmentMatchService.getInstance(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bbx_search_segment_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initParams();
        initXlistview();
    }

    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            geohash = bundle.getString("geohash");
            // A missing "type" extra reads as 0, so the nearby header is shown.
            listType = bundle.getInt("type");
        }
        initTypeLayout();
        // Returning false keeps the key event flowing to the EditText; goSearch runs only on the
        // down event of Enter.
        searchSegmentInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                goSearch();
            }
            return false;
        });
        searchSegmentInput.setFocusable(true);
        searchSegmentInput.setFocusableInTouchMode(true);
        searchSegmentInput.requestFocus();
    }

    private void initTypeLayout() {
        // Chooses the header icon and text from listType. For example, after goSearch sets 3, the
        // search-result pair is shown.
        if (listType == 0) {
            centerImg.setBackgroundResource(R.drawable.segment_location);
            centerText.setText(getString(R.string.bb18_segment_nearby_recommended));
        } else if (listType == 1) {
            centerImg.setBackgroundResource(R.drawable.activity_fit_segment_sub);
            centerText.setText(getString(R.string.bb18_segment_sub));
        } else {
            centerImg.setBackgroundResource(R.drawable.segment_search_result);
            centerText.setText(getString(R.string.bb18_segment_search_result));
        }
    }

    /**
     * 初始化XListview
     */
    private void initXlistview() {
        segmentListAdapter = new FitSegmentListAdapter(getActivity());
        segmentListAdapter.setOnSegmentClickListener(this);
        xListView.setAdapter(segmentListAdapter);
        // Load-more stays off until updateList is told that more pages exist.
        xListView.setPullLoadEnable(false);
        xListView.setDividerHeight(ScreenUtil.dip2px(getActivity(), 20));
        xListView.setCacheColorHint(0);

        //刷新与加载更多监听
        xListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                index = 0;
                // Pull-to-refresh restarts at page 0 and switches the list to type 1 before
                // reloading.
                listType=1;
                getSegmentListData(index, false, true, listType);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                // Uses the index that updateList has already advanced, so it asks for the page
                // after the last one received.
                getSegmentListData(index, false, true, listType);
            }
        });
        xListView.initLoad(ScreenUtil.dip2px(getActivity(), 60));
    }

    /**
     * 搜索
     */
    public void goSearch() {
        String mSearchStr = searchSegmentInput.getText().toString().trim();
        // Input that is empty after trimming starts no search and leaves the keyboard open.
        if (!StringUtil.isEmpty(mSearchStr)) {
            searchString = mSearchStr;
            listType = 3;
            // Search resets the index to 0 and replaces the list, so results start from the first page.
            isRefresh = true;
            index = 0;
            mPresenter.getSearchSegmentData(index, false, searchString);
            // Hides the soft keyboard once a search is sent.
            InputMethodManager mInputMethodManage = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManage.hideSoftInputFromWindow(searchSegmentInput.getWindowToken(), 0);
        }
    }

    private void getSegmentListData(int indexInt, boolean isShowDialog, boolean isShowError, int type) {
        mPresenter.getSegmentList(indexInt, isShowDialog, isShowError, type, geohash);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void updateList(List<Segment> segments, String isMore) {
        // When more pages exist, index advances. For example, the first page arrives at index 0
        // and the next load-more asks for page 1. "NO" leaves index unchanged and turns load-more
        // off.
        if ("NO".equals(isMore)) {
            //没有数据,隐藏加载更多
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
            index++;
        }

        // isRefresh decides whether results replace the adapter data or are appended; goSearch
        // sets it to true, so a search replaces the list.
        if (isRefresh) {
            segmentListAdapter.setData(segments);
        } else {
            segmentListAdapter.addData(segments);
        }
        // The toast is checked after setting or appending, so it appears only when the whole list
        // is empty, not when just one page is.
        if (segmentListAdapter.getCount() == 0) {
            showLongToast(getString(R.string.bb18_segment_search_none));
        }
        // Re-applies the header, since goSearch or onRefresh may have changed listType since the
        // last layout.
        initTypeLayout();
    }

    @Override
    public void onLoadFinish() {
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setRefreshTime(new Date().toLocaleString());
        }
    }

    @Override
    public void getSegmentList() {
        // This view callback resets the list to type 0 and requests the current page.
        listType = 0;
        getSegmentListData(index, false, true, listType);
    }

    @Override
    public void sendSendSegmentToDevice(SegmentMatch segmentMatch) {
        LogUtil.e(TAG, "开始下发赛段-");
        // Both a match and a tapped segment are needed. The match's track and coding type are
        // copied onto the segment before it is encoded.
        if (null != segmentMatch && currentClickSegment != null) {
            currentClickSegment.setTrack(segmentMatch.getTrack());
            currentClickSegment.setCodingType(segmentMatch.getCodingType());
            String filePath = FitEncodeHelper.TestEncodeSegment2Fit(currentClickSegment);
            // An empty path from the encoder means nothing is sent and no dialog opens.
            if (!StringUtil.isEmpty(filePath)) {
                // The segment's ref route book id, as text, identifies the file on the device.
                bbxConnector.sendSegmentFile(String.valueOf(currentClickSegment .getRefRouteBookId()), filePath);
                showFitSegmentProgressDialog();
            }
        }
    }

    private void showFitSegmentProgressDialog() {
        progressDialog = new ProgressDialog(BBXSearchSegmentListActivity.this, 5);
        progressDialog.setTitle(getString(R.string.bb18_segment_send));
        progressDialog.setMessage("\n" + getString(R.string.bb18_segment_send_message));
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Swallows the back key, and together with setCancelable(false) keeps the dialog up until
        // the success or failure callback dismisses it.
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        progressDialog.setCancelable(false);
        progressDialog.create();
        progressDialog.show();
    }

    @Override
    public void onItemClick(int pos, Segment segment) {
        this.currentClickSegment = segment;
        Intent intent = new Intent(BBXSearchSegmentListActivity.this, BBXFitSegmentDialog.class);
        Bundle bundle = new Bundle();
        bundle.putLong("segmentId", currentClickSegment.getSegmentId());
        bundle.putBoolean("isShowSend", true);
        intent.putExtras(bundle);
        // Request code 100 is the one onActivityResult acts on.
        startActivityForResult(intent, 100);
    }

    /**
     * Every UI change here is posted with runOnUiThread, so it runs on the main thread whichever
     * thread the connector calls from.
     */
    final ConnectorSegmentListener segmentListener = new ConnectorSegmentListener() {
        @Override
        public void onSendSegmentProgress(String method, int progress) {
            LogUtil.d(TAG, "onSendSegmentProgress" + progress + "%");
            runOnUiThread(() -> progressDialog.setProgress(progress));
        }

        @Override
        public void onSendSegmentSuccess(String method) {
            LogUtil.d(TAG, "onSendSegmentSuccess");
            runOnUiThread(() -> {
                progressDialog.dismiss();
                // Sets result code 5 for the activity that launched this one before showing the
                // success toast.
                setResult(5);
                showLongToast(getString(R.string.bb18_segment_send_success) + method);
            });
        }

        @Override
        public void onSendSegmentFail(String method,String reason, int errorCode) {
            LogUtil.d(TAG, "onSendSegmentFail " + reason + ",errorCode:" + errorCode);
            runOnUiThread(() -> {
                progressDialog.dismiss();
                // Error codes 1, 2 and 3 each show their own message. Any other code closes the
                // dialog without a message.
                switch (errorCode) {
                    case 1:
                        showLongToast(getString(R.string.bb18_segment_send_faild_repeat));
                        break;
                    case 2:
                        showLongToast(getString(R.string.bb18_segment_send_faild_insufficient_storage));
                        break;
                    case 3:
                        showLongToast(getString(R.string.bb18_segment_send_faild_overflow));
                        break;
                    default:
                        break;
                }
            });

        }

        // Device list reads and delete results are not used on this screen.
        @Override
        public void onReadSegmentList(List<Long> segments) {

        }

        @Override
        public void onDeleteSegmentResult(boolean isSuc, int result) {

        }
    };

    private void sendSegmentToDevice(long segmentId) {
        LogUtil.e(TAG, "开始下发赛段-");
        // Track data is taken from the local store first. If no match is stored, or no row has
        // been tapped, the request goes to the presenter instead.
        SegmentMatch segmentMatch = segmentMatchService.getSegmentMatch(segmentId);
        if (null != segmentMatch&&currentClickSegment!=null) {
            currentClickSegment.setTrack(segmentMatch.getTrack());
            currentClickSegment.setCodingType(segmentMatch.getCodingType());
            String filePath = FitEncodeHelper.TestEncodeSegment2Fit(currentClickSegment);
            if (!StringUtil.isEmpty(filePath)) {
                bbxConnector.sendSegmentFile(String.valueOf(currentClickSegment .getRefRouteBookId()), filePath);
                showFitSegmentProgressDialog();
            }
        } else {
            mPresenter.getSegmentMatch(segmentId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // A missing "segmentId" extra is read as -1. Result 1 opens the segment's info and result
        // 2 starts the send.
        if (requestCode == 100) {
            if (resultCode == 1) {
                //出发查看赛段
                mPresenter.toSegmentInfo(data.getLongExtra("segmentId", -1));
            } else if (resultCode == 2) {
                //出发下发赛段
                sendSegmentToDevice(data.getLongExtra("segmentId", -1));
            }
        }
    }
}
