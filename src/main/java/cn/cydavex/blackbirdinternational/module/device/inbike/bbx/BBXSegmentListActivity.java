/*
 * Lists the segments stored on the connected device and lets the user delete one, view its info,
 * or open the search screen. onStart asks the connector for the device's segment list.
 * onReadSegmentList joins the returned ids into currentSegmentCodes and passes them to the
 * presenter, whose results arrive through updateList. The location service supplies a geohash,
 * which is stored and forwarded to the search screen. A delete chosen in BBXFitSegmentDialog goes
 * to the connector, and onDeleteSegmentResult then removes both the row and its id, using the
 * position and code saved by onItemClick.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.device.bbx.BBXSegmentListContract;
import cn.cydavex.blackbirdinternational.module.device.adapter.FitSegmentListAdapter;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ConnectorSegmentListener;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.blackbirdinternational.presenter.device.inbike.BBXSegmentListPresenter;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.service.OnGoogleLocationListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.Geohash;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.util.ScreenUtil;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Date;
import java.util.List;

public class BBXSegmentListActivity extends BaseMvpCompatActivity<BBXSegmentListContract.AbstractBBXSegmentListPresenter> implements BBXSegmentListContract.IBBXSegmentListView, FitSegmentListAdapter.SegmentListOnClick, OnGoogleLocationListener {
    private static final String TAG = "BBXSegmentListActivity";

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.segment_xlistview)
    XListView xListView;
    @BindView(R.id.segment_none_text)
    TextView segmentNoneTipView;

    FitSegmentListAdapter segmentListAdapter;


    /**
     * true：刷新，false下载加载更多
     */
    private boolean isRefresh = true;
    private BBXConnector bbxConnector;

    private int index = 0;

    /**
     * Together with isFirstLoc, these limit geohash to the first location fix. Both are cleared
     * once it is set.
     */
    private boolean isRequest = true;
    private boolean isFirstLoc = true;

    private String geohash = "";
    private String deviceSn;
    /**
     * Device segment ids joined by commas, for example "11,22,33". It stays null until the device
     * list is read.
     */
    private String currentSegmentCodes ;

    private int listType=1;  //2-已从设备读取到赛段

    @Override
    public BasePresenter initPresenter() {
        return BBXSegmentListPresenter.newInstance(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bbx_segment_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            deviceSn = bundle.getString("sn");
        }
        topBar.setTitle(getString(R.string.set_segment_bike));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(view -> {
            hiddenKeyboard();
            finish();
        });

        // This loading dialog is closed in onReadSegmentList, whether the device returns ids or
        // none.
        showCustomLoadingDialog(getString(R.string.record_detail_get_stream));
        startLocation();
        initXlistview();
    }

    private void startLocation() {
        GoogleLocationService.getInstance().setGoogleLocationListener(this);
        GoogleLocationService.getInstance().setLocationClientType(1);
        GoogleLocationService.getInstance().initGoogleLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bbxConnector = BBXConnector.getInstance(getApplication());
        bbxConnector.setSegmentListener(segmentListener);
        // Asks the device for its segments on every start. The answer arrives in
        // onReadSegmentList.
        bbxConnector.getSegmentList();
    }

    /**
     * 初始化XListview
     */
    private void initXlistview() {
        segmentListAdapter = new FitSegmentListAdapter(getActivity());
        segmentListAdapter.setOnSegmentClickListener(this);
        xListView.setAdapter(segmentListAdapter);
        xListView.setPullLoadEnable(false);
        // Both pull gestures are off, so the list changes only through connector and presenter
        // callbacks.
        xListView.setPullRefreshEnable(false);
        xListView.setDividerHeight(ScreenUtil.dip2px(getActivity(), 20));
        xListView.setCacheColorHint(0);
    }


    private void getSegmentListData(int indexInt, boolean isShowDialog, boolean isShowError, int type, String geohash) {
        mPresenter.getSegmentList(indexInt, isShowDialog, isShowError, type, geohash);
    }

    /**
     * 进入搜索赛段
     *
     * @param view
     */
    public void toSearchSegment(View view) {
        // geohash is still the empty string if no location fix has arrived yet.
        mPresenter.toSearchSegment(currentSegmentCodes, deviceSn,geohash,1);
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void getSegmentList() {
        // Requests type 0 (nearby) with the current page and location.
        getSegmentListData(index, false, true, 0, geohash);
    }

    @Override
    public void updateList(List<Segment> segments, String isMore) {
        if ("NO".equals(isMore)) {
            //没有数据,隐藏加载更多
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
            index++;
        }
        // The empty tip is hidden only for the device list (type 2) when rows came back.
        if(listType==2&&!segments.isEmpty())
            segmentNoneTipView.setVisibility(View.GONE);

        // isRefresh is never changed in this class, so each update replaces the adapter's data.
        if (isRefresh) {
            segmentListAdapter.setData(segments);
        } else {
            segmentListAdapter.addData(segments);
        }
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
    public void sendSendSegmentToDevice(SegmentMatch segmentMatch) {

    }

    /**
     * The row's code and position are saved on click so the later delete callback knows which id
     * and row to remove. currentIndex is -1 until a row is tapped.
     */
    private long currentSegmentCode;
    private int currentIndex=-1;

    @Override
    public void onItemClick(int pos, Segment segment) {
        currentIndex=pos;
        currentSegmentCode = segment.getRefRouteBookId();
        Intent intent = new Intent(this, BBXFitSegmentDialog.class);
        Bundle bundle = new Bundle();
        bundle.putLong("segmentId", segment.getSegmentId());
        bundle.putLong("segmentCode", segment.getRefRouteBookId());
        bundle.putBoolean("showDelete",true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }


    final ConnectorSegmentListener segmentListener = new ConnectorSegmentListener() {
        @Override
        public void onSendSegmentSuccess(String method) {

        }

        @Override
        public void onSendSegmentFail(String method,String filePath, int errorCode) {
        }

        @Override
        public void onSendSegmentProgress(String method, int progress) {
        }

        @Override
        public void onReadSegmentList(List<Long> segmentArray) {
            // Rebuilds the id string from scratch. For example, ids [11, 22, 33] become
            // "11,22,33", with a comma added only before the second and later ids.
            currentSegmentCodes="";
            LogUtil.e(TAG, "onReadSegmentList----" + segmentArray);
            if (!segmentArray.isEmpty()) {
                for (Long s : segmentArray) {
                    if(!currentSegmentCodes.isEmpty())
                            currentSegmentCodes +=",";

                    currentSegmentCodes +=s;
                }
                listType=2;
                //获取赛段数据
                mPresenter.getSegmentsByRefRoutebookIds(currentSegmentCodes);
            }else {
                // An empty device list shows the tip, and the presenter is not called.
                segmentNoneTipView.setVisibility(View.VISIBLE);
            }
            closeCustomLoadingDialog();
        }

        @Override
        public void onDeleteSegmentResult(boolean isSuc, int code) {
            if (isSuc) {
                segmentListAdapter.removeOneData(currentIndex);
                showShortToast(getString(R.string.record_comment_delete_success));

                // Removes the deleted code from the string. For example, "11,22,33" with code 22
                // builds "11,33," and the trailing comma is cut off to give "11,33". If the only
                // id is removed, the builder is empty and the result is "".
                String[] array = currentSegmentCodes.split(",");
                StringBuilder segmentSb = new StringBuilder();
                for(String id:array){
                    if (!id.equals(String.valueOf(currentSegmentCode))) {
                        segmentSb.append(id + ",");
                    }
                }
                if (segmentSb.length() > 0)
                    currentSegmentCodes = segmentSb.substring(0, segmentSb.length() - 1);
                else
                    currentSegmentCodes="";

            } else {
                showLongToast(getString(R.string.record_comment_delete_fail) + ":" + code);
            }

            // Runs after both success and failure, so the tip also appears if the list was already
            // empty.
            if (segmentListAdapter.getCount() == 0) {
                segmentNoneTipView.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Result 4 deletes the code returned by the dialog, or -1 if that extra is missing.
            // Result 1 opens the segment's info.
            if (resultCode == 4) {
                //出发删除赛段
                long segmentCode=data.getLongExtra("segmentCode",-1);
          bbxConnector.deleteSegment(String.valueOf(segmentCode));
            } else if (resultCode == 1) {
                //查看赛段
                mPresenter.toSegmentInfo(data.getLongExtra("segmentId", -1));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getGoogleLocation(Location location) {
        // The geohash is encoded only from the first fix. Later fixes are ignored because both
        // flags are false by then.
        if (isRequest || isFirstLoc) {
            geohash = Geohash.encode(location.getLatitude(), location.getLongitude());
            LogUtil.d(TAG, "定位到的精度是：" + location.getLongitude() + ",纬度是：" + location.getLatitude());
            LogUtil.d(TAG, "geohash：" + geohash);
            isRequest = false;
        }
        isFirstLoc = false;
    }
}
