/*
 * Shows the detail page of one ride record posted to a stream: the poster's header, kudos, a paged
 * comment list with an input bar (emoji grid, photo picker), the record's stats, its track on a
 * Google map, its segment lists, and a hidden layout that is rendered into a share image. Data
 * arrives through the view callbacks of the contract: showStream fills the social part, showRecord
 * fills the stats and segments and starts parseRecord, whose result is drawn by drawTrack. Map
 * readiness and track parsing can finish in either order, so both onMapReady and parseRecord lead
 * to drawTrack through the shared recordMapInfo field. Fields such as mStream, adapter, pos and
 * isActive carry state between the presenter callbacks, the click handlers and the keyboard
 * watcher.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.contract.record.RecordTrackContract;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.message.adapter.GridAdapter;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;
import cn.cydavex.blackbirdinternational.module.record.adapter.RecordCropSegmentAdapter;
import cn.cydavex.blackbirdinternational.module.record.adapter.StreamCommentAdapter;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;
import cn.cydavex.blackbirdinternational.module.segment.adapter.ChildRecordAdapter;
import cn.cydavex.blackbirdinternational.module.segment.adapter.RecordMapSegmentAdapter;
import cn.cydavex.blackbirdinternational.module.segment.adapter.UserRecordSegmentAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.record.RecordTrackPresenter;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.RecordUtil;
import cn.cydavex.blackbirdinternational.util.SoftKeyboardStateWatcher;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseRecycleFragment;
import cn.cydavex.sdk.component.image.GlideUtil;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;
import cn.cydavex.sdk.util.ScreenUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUICenterGravityRefreshOffsetCalculator;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the contract's view, the map's ready, click and marker-click callback, and the comment
 * list's load-more listener, so the presenter and the map both call back into this one object.
 */
public class RecordTrackFragment extends BaseRecycleFragment<RecordTrackContract.AbstractRecordTrackPresenter> implements
        RecordTrackContract.IRecordTrackView, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_btn_record_detail_close)
    ImageButton imgBtnRecordDetailClose;
    @BindView(R.id.img_record_detail_pre)
    ImageView imgRecordDetailPre;
    @BindView(R.id.rl_record_detail_message_pic)
    RelativeLayout rlRecordDetailMessagePic;
    @BindView(R.id.gv_emotion)
    GridView gvEmotion;
    @BindView(R.id.btn_smile_face)
    ImageButton btnSmileFace;
    @BindView(R.id.btn_open)
    Button btnOpen;
    @BindView(R.id.et_send_message)
    EditText etSendMessage;
    @BindView(R.id.btn_send)
    AutofitTextView btnSend;
    @BindView(R.id.ll_chat_other)
    LinearLayout llChatOther;
    @BindView(R.id.tv_chat_take_photo)
    TextView tvChatTakePhoto;
    @BindView(R.id.tv_chat_album)
    TextView tvChatAlbum;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;
    @BindView(R.id.ll_chat_photo)
    RelativeLayout llChatPhoto;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.ll_chat_add)
    LinearLayout llChatAdd;
    @BindView(R.id.tv_record_detail_not_normal)
    TextView tvRecordDetailNotNormal;
    @BindView(R.id.img_record_map_kudos)
    ImageView imgRecordMapKudos;
    @BindView(R.id.kudos_num)
    TextView kudosTv;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_stream_time)
    TextView tvStreamTime;
    @BindView(R.id.img_user_portrait)
    ImageView imgUserPortrait;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_stream_kudos)
    LinearLayout llStreamKudos;
    @BindView(R.id.tv_stream_kudos)
    TextView tvStreamKudos;
    @BindView(R.id.ll_stream_kudos_person)
    LinearLayout llStreamKudosPerson;
    @BindView(R.id.view_stream_comments)
    View viewStreamComments;
    @BindView(R.id.ll_stream_comments)
    LinearLayout llStreamComments;
    @BindView(R.id.tv_stream_comments)
    TextView tvStreamComments;
    @BindView(R.id.tv_stream_comments_empty)
    TextView tvStreamCommentsEmpty;
    @BindView(R.id.img_record_map)
    ImageView imgRecordMap;
    @BindView(R.id.pull_to_refresh)
    BikePullRefreshLayout pullToRefresh;
    @BindView(R.id.record_map_segment_list)
    XListView segmentListView;
    @BindView(R.id.record_map_segment_layout)
    LinearLayout segmentLayout;
    RelativeLayout commentTitleLayout;
    @BindView(R.id.record_map_child_record_list)
    XListView childRecordView;
    @BindView(R.id.record_map_child_record_layout)
    LinearLayout childRecordLayout;
    @BindView(R.id.ll_record_kudos_comment)
    LinearLayout llRecordKudosComment;
    @BindView(R.id.ll_record_map_kudos)
    LinearLayout llRecordMapKudos;
    @BindView(R.id.ll_record_map_comment)
    LinearLayout llRecordMapComment;
    @BindView(R.id.crop_record)
    ConstraintLayout cropView;
    @BindView(R.id.img_record_not_normal)
    ImageView imgRecordNotNormal;

    /**
     * 时效
     */
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    /**
     * 距离
     */
    @BindView(R.id.tv_record_distance)
    TextView tvRecordDistance;
    /**
     * 均速
     */
    @BindView(R.id.tv_record_avg_speed)
    TextView tvRecordAvgSpeed;
    /**
     * 爬升
     */
    @BindView(R.id.tv_record_climb)
    TextView tvRecordClimb;
    /**
     * 最快
     */
    @BindView(R.id.tv_record_max_speed)
    TextView tvRecordMaxSpeed;
    /**
     * 积分
     */
    @BindView(R.id.tv_record_integral)
    TextView tvRecordIntegral;


    /**
     * Stays null until onMapReady runs; drawTrack does nothing while it is null, so a track parsed
     * earlier is drawn later from onMapReady.
     */
    private GoogleMap mMap;
    private Bundle bundle;
    private StreamCommentAdapter adapter;
    private GridAdapter gridAdapter;
    /**
     * Adapter position of the comment whose child view was last clicked; deleteComment removes
     * that row and resets this to -1, so -1 means no row is pending removal.
     */
    private int pos = -1;
    /**
     * True while the soft keyboard is open, as reported by the keyboard watcher; the panel toggles
     * read it to decide whether to hide the keyboard or to bring it back.
     */
    private boolean isActive = false;
    /**
     * Written on a computation thread inside parseRecord and read by onMapReady and the map click
     * handlers; it stays null until the first record has been parsed.
     */
    private RecordMapInfo recordMapInfo = null;
    private Stream mStream;
    /**
     * Set when a pull-to-refresh starts and cleared in finishRefresh, so a second pull while a
     * refresh is running does not start another stream request.
     */
    private boolean isRefresh = false;

    RecordMapSegmentAdapter segmentAdapter = null;
    ChildRecordAdapter childRecordAdapter = null;
    /**
     * Replaced by the record's own segment list in updateSegmentView; the segment-name callback
     * filters it to build the dialog rows.
     */
    List<UserRecordSegment> allUsersRecordSegmentList = new ArrayList<>();
    /**
     * Rows of the currently open segment dialog; both sort methods reorder this list in place and
     * then copy it back into the dialog adapter.
     */
    List<UserRecordSegment> currentItemSegmentList = new ArrayList<>();
    /**
     * Number of entries per segment id in the current record, rebuilt on each updateSegmentView
     * and shared by reference with every segment of that record.
     */
    Map<Long, Integer> segmentCountMap;

    private View segmentDialogHeaderView;
    private String segmentName;
    private UserRecordSegmentAdapter recordSegmentAdapter;
    private QMUIEmptyView qmuiEmptyView;

    /**
     * Direction toggles for the dialog header sorts; they are fields, so the next click continues
     * from the last direction even across dialogs.
     */
    private boolean sortDateDesc = false, sortCostTimeDesc = false;

    /**
     * The arguments bundle given here is what getBundle later receives and initParam hands to the
     * presenter.
     */
    public static RecordTrackFragment newInstance(Bundle args) {
        RecordTrackFragment fragment = new RecordTrackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BasePresenter initPresenter() {
        return RecordTrackPresenter.getInstance();
    }

    @Override
    protected void getBundle(Bundle bundle) {
        super.getBundle(bundle);
        // Kept so that initParam can pass the same arguments to the presenter's initData.
        this.bundle = bundle;
    }

    @Override
    public void initParam() {
        super.initParam();
        // Hands the stored arguments to the presenter, which works from them when the stream and
        // record are requested.
        mPresenter.initData(bundle);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The header is inflated without a parent as the segment dialog header; each dialog inflates a fresh one.
        segmentDialogHeaderView = getLayoutInflater().inflate(R.layout.ibike_module_record_map_segment_list_header, null);

        // The emoji grid lists every Emotion and writes its choice into the comment box, not into
        // a separate field.
        gridAdapter = new GridAdapter(mContext);
        gridAdapter.setList(Emotion.getEmotions(mActivity));
        gvEmotion.setAdapter(gridAdapter);
        // Appends the chosen emotion as a bracketed name token and moves the cursor to the end;
        // picking an emotion named "smile" after "hi" gives "hi[smile]".
        gvEmotion.setOnItemClickListener((view1, view2, position, id) -> {
            Emotion model = (Emotion) gridAdapter.getItem(position);
            String content = etSendMessage.getText().toString() + "[" + model.getName() + "]";
            etSendMessage.setText(content);
            etSendMessage.setSelection(content.length());
        });
        // Swaps the send button and the open button as the text changes, which is why onOpenClick
        // can tell from btnSend's visibility whether there is text to send.
        etSendMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Empty text shows the open button and hides send; typing a single character
                    // flips them, and deleting it flips them back.
                    if (s.length() == 0) {
                        showBtnSend(View.GONE, View.VISIBLE);
                    } else {
                        showBtnSend(View.VISIBLE, View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Watches the root layout to learn when the keyboard opens or closes, which drives
        // isActive and the visibility of the kudos and comment bar.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rlRoot, mContext);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                isActive = true;
                // While the keyboard is up the kudos and comment bar is hidden and any open panel
                // (chooser, emoji grid, photo preview) is collapsed, so only one input surface
                // shows at a time.
                llRecordKudosComment.setVisibility(View.GONE);
                if (llChatOther.getVisibility() == View.VISIBLE) {
                    llChatOther.setVisibility(View.GONE);
                }
                if (gvEmotion.getVisibility() == View.VISIBLE) {
                    gvEmotion.setVisibility(View.GONE);
                }
                if (rlRecordDetailMessagePic.getVisibility() == View.VISIBLE) {
                    rlRecordDetailMessagePic.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                isActive = false;
                // The kudos and comment bar comes back only when no panel is still open after the
                // keyboard closes; an open emoji grid keeps it hidden.
                if (llChatOther.getVisibility() == View.VISIBLE || gvEmotion.getVisibility() == View.VISIBLE || rlRecordDetailMessagePic.getVisibility() == View.VISIBLE) {
                    llRecordKudosComment.setVisibility(View.GONE);
                } else {
                    // Without a loaded stream there is no hot level to test, so the bar is left as
                    // it is.
                    if (mStream == null) {
                        return;
                    }
                    // A negative hot level marks the record as not normal, and such records never
                    // show the kudos and comment bar, matching toShowNotNormalView.
                    if (mStream.getHotLevel() >= 0) {
                        llRecordKudosComment.setVisibility(View.VISIBLE);
                    } else {
                        llRecordKudosComment.setVisibility(View.GONE);
                    }
                }
            }
        });

        initSegmentListView();
        initRefresh();
    }

    private void initSegmentDialog(View view) {
        // Replaces the header view with a newly inflated one, so each dialog gets a header that no
        // earlier dialog holds.
        segmentDialogHeaderView = getLayoutInflater().inflate(R.layout.ibike_module_record_map_segment_list_header, null);
    }

    /**
     * Builds both segment adapters up front: segmentAdapter feeds the list on the page and
     * recordSegmentAdapter feeds the dialog opened from it.
     */
    private void initSegmentListView() {
        recordSegmentAdapter = new UserRecordSegmentAdapter(getActivity());
        segmentAdapter = new RecordMapSegmentAdapter(getActivity());

        // The list is laid out inside the page's scroll content with pull refresh and load-more
        // turned off, so it simply shows every row it is given.
        segmentListView.setNeedMeasure(true);
        segmentListView.setPullRefreshEnable(false);
        segmentListView.setPullLoadEnable(false);
        segmentListView.setVerticalScrollBarEnabled(false);
        segmentListView.setAdapter(segmentAdapter);

        // Called with a segment name from the page list; it collects every entry of the record
        // with that name, not just the shortest one shown on the page, and opens them in a dialog.
        segmentAdapter.callbackInterface = new RecordMapSegmentAdapter.CallbackInterface() {
            @Override
            public void callbackMethod(String segmentName) {
                RecordTrackFragment.this.segmentName = segmentName;
                recordSegmentAdapter.clear();
                currentItemSegmentList.clear();

                for (UserRecordSegment segment : allUsersRecordSegmentList) {
                    if (segmentName.equals(segment.getSegmentName())) {
                        currentItemSegmentList.add(segment);
                    }
                }
                // Orders the dialog rows by ascending duration, shortest first; durations 300 and
                // 250 are shown as 250 then 300.
                Collections.sort(currentItemSegmentList, (o1, o2) -> (int) (o1.getDuration() - o2.getDuration()));
                recordSegmentAdapter.addAll(currentItemSegmentList);
                recordSegmentAdapter.notifyDataSetChanged();
                showMoreSegmentDialog();
            }
        };
        segmentListView.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked position is one more than the adapter index, so position 1 reads adapter
            // item 0; only the segment id is passed on to the segment detail screen.
            UserRecordSegment recordSegment = (UserRecordSegment) segmentAdapter.getItem(position - 1);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("segmentId", recordSegment.getSegmentId());
            intent.putExtras(bundle);
            intent.setClass(getActivity(), SegmentInfoActivity.class);
            startActivity(intent);
        });
    }

    private void initRefresh() {
        // Keeps the refresh indicator centred while pulling.
        pullToRefresh.setRefreshOffsetCalculator(new QMUICenterGravityRefreshOffsetCalculator());
        pullToRefresh.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // Starts a refreshing stream request only when none is running; finishRefresh
                // clears the flag when the presenter reports completion.
                if (!isRefresh) {
                    isRefresh = true;
                    mPresenter.getStream(true);
                }
            }
        });
    }

    /**
     * The first argument sets the send button and the second the open button, and callers always
     * pass opposite values.
     */
    private void showBtnSend(int messageState, int kudosState) {
        btnSend.setVisibility(messageState);
        btnOpen.setVisibility(kudosState);
    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The loading dialog is shown before the first stream request and is closed later through
        // hideCustomDialog or toSaveBitmap.
        showCustomDialog(getString(R.string.record_detail_get_stream));
        mPresenter.getStream(false);

        // The map is requested after the stream request, so either the map or the parsed track may
        // be ready first.
        initMap();
    }

    private void initMap() {
        FragmentManager fragmentManager = getFragmentManager();
        // Looks up the map fragment among this fragment's children; when it is missing no map
        // callbacks are registered and no track is ever drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) (fragmentManager != null ? getChildFragmentManager().findFragmentById(R.id.map) : null);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Applies a style that turns off business points of interest and transit features, leaving
        // the track and its markers as the main content.
        mMap.setMapStyle(new MapStyleOptions("[  {    \"featureType\":\"poi.business\",    \"elementType\":\"all\",    \"stylers\":[      {        \"visibility\":\"off\"      }    ]  },  {    \"featureType\":\"transit\",    \"elementType\":\"all\",    \"stylers\":[      {        \"visibility\":\"off\"      }    ]  }]"));
        // Registering this fragment for both map clicks and marker clicks means a tap anywhere on
        // the map opens the track detail screen.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);

        // Covers the case where parseRecord finished before the map was ready: its drawTrack call
        // did nothing then, so the track is drawn here instead.
        if (mMap != null && recordMapInfo != null && recordMapInfo.getLatLngList().size() > 0) {
            drawTrack(recordMapInfo);
        }
    }

    //list available segment on current record
    private void showMoreSegmentDialog() {
        // The dialog uses its own row layout, distinct from the page list's rows.
        recordSegmentAdapter.setResLayoutId(R.layout.ibike_moudle_segment_record_dialog_list_item);
        // Gets a fresh header before setting the title, so the text goes onto the header that this
        // dialog will show.
        initSegmentDialog(null);
        TextView headerTitle = segmentDialogHeaderView.findViewById(R.id.segment_dialog_header_title);
        headerTitle.setText(segmentName);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setAdapter(recordSegmentAdapter)
                .setHeader(segmentDialogHeaderView)
                .setOnClickListener((dialog1, view) -> {
                    // Clicks on the date or cost-time text, its container, or its sort icon all
                    // count as the same header and re-sort the rows.
                    switch (view.getId()) {
                        case R.id.segment_header_date:
                        case R.id.segment_header_date_layout:
                        case R.id.segment_header_date_sort:
                            segmentDateSort();
                            // show is called again after sorting to keep the dialog on screen with
                            // the reordered rows.
                            dialog1.show();
                            break;

                        case R.id.segment_header_cost_time:
                        case R.id.segment_header_cost_time_layout:
                        case R.id.segment_header_cost_time_sort:
                            segmentCostTimeSort();
                            dialog1.show();
                            break;

                        default:
                            break;
                    }
                })
                .setExpanded(true)
                .create();

        dialog.show();
    }

    private void segmentDateSort() {
        // Clears the dialog rows first and refills them from the sorted list, so the adapter never
        // holds both the old and the new order.
        if (currentItemSegmentList == null) return;
        recordSegmentAdapter.clear();
        // End times are parsed with this pattern on every comparison; a time such as 2020-01-02
        // 08:30:00 fits it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (!sortDateDesc) {
            // With the flag false the rows are ordered by newest end time first, so an end time of
            // 10:00 comes before 09:00; the next click reverses it.
            Collections.sort(currentItemSegmentList, (o1, o2) -> Long.compare(DateUtils.string2Milliseconds(o2.getEndTime(), simpleDateFormat), DateUtils.string2Milliseconds(o1.getEndTime(), simpleDateFormat)));
            sortDateDesc = true;
        } else {
            Collections.sort(currentItemSegmentList, (o1, o2) -> Long.compare(DateUtils.string2Milliseconds(o1.getEndTime(), simpleDateFormat), DateUtils.string2Milliseconds(o2.getEndTime(), simpleDateFormat)));
            sortDateDesc = false;
        }

        recordSegmentAdapter.addAll(currentItemSegmentList);
        recordSegmentAdapter.notifyDataSetChanged();
    }

    private void segmentCostTimeSort() {
        if (currentItemSegmentList == null) return;

        recordSegmentAdapter.clear();

        // With the flag false the rows are ordered longest duration first, so 300 comes before
        // 250; the following click restores shortest first.
        if (!sortCostTimeDesc) {
            Collections.sort(currentItemSegmentList, (o1, o2) -> (int) (o2.getDuration() - o1.getDuration()));
            sortCostTimeDesc = true;
        } else {
            Collections.sort(currentItemSegmentList, (o1, o2) -> (int) (o1.getDuration() - o2.getDuration()));
            sortCostTimeDesc = false;
        }

        recordSegmentAdapter.addAll(currentItemSegmentList);
        recordSegmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showStream(Stream stream, User user) {
        // A null stream leaves the screen unchanged, including mStream.
        if (stream == null) {
            return;
        }
        // Stored before any other work because showIsShowTrack, initCropView, getRecord and the
        // keyboard watcher all read it.
        mStream = stream;
        if (stream.getSender() != null) {
            GlideUtil.loadImageViewDefaultPortrait45(getActivity(), stream.getSender().getPortrait(), imgUserPortrait);
            tvUserName.setText(stream.getSender().getNickname());
        }
        // The post time is formatted by TimeUtil relative to the activity's resources.
        tvStreamTime.setText(TimeUtil.parseTime2(stream.getTime(), mActivity));
        //kudos
        if (stream.getKudoses() != null && stream.getKudoses().size() > 0) {
            // Old kudos portraits are removed first so that a refresh does not append a second row
            // of them.
            llStreamKudosPerson.removeAllViews();
            llStreamKudos.setVisibility(View.VISIBLE);
            // Builds a summary such as "8 " followed by the like string.
            String kudos = stream.getKudosSize() + " " + getString(R.string.moment_item_like);
            kudosTv.setVisibility(View.VISIBLE);
            tvStreamKudos.setText(kudos);
            kudosTv.setText(stream.getKudosSize());
            // "Y" means the viewer has already given kudos, which switches both the counter colour
            // and the kudos icon to the pressed style.
            if ("Y".equals(stream.getKudosed())) {
                kudosTv.setTextColor(getResources().getColor(R.color.kudosColor));
                imgRecordMapKudos.setImageResource(R.drawable.icon_moment_kudo_press);
            } else {
                kudosTv.setTextColor(getResources().getColor(R.color.lightgrey));
                imgRecordMapKudos.setImageResource(R.drawable.icon_moment_kudo_normal);
            }

            float imgRadius = 30f;
            float leftMargin = 10f;
            // Portrait size and gap are given in dp and converted to pixels: 30 dp and 10 dp.
            int imgRadiusInt = QMUIDisplayHelper.dp2px(mContext, (int) imgRadius);
            int leftMarginInt = QMUIDisplayHelper.dp2px(mContext, (int) leftMargin);
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(imgRadiusInt, imgRadiusInt);
            // At most five portraits are shown; with eight kudoses five portraits appear, with
            // three all three appear.
            int kudosPerson = 5;
            if (stream.getKudoses().size() <= 5) {
                kudosPerson = stream.getKudoses().size();
            }
            for (int i = 0; i < kudosPerson; i++) {
                ImageView imageView = new ImageView(mContext);
                // One LayoutParams object is reused for every portrait and the trailing icon, so
                // they all share the same size and left margin.
                imgLayoutParams.leftMargin = leftMarginInt;
                imageView.setLayoutParams(imgLayoutParams);
                GlideUtil.loadImageViewDefaultPortrait(getActivity(), stream.getKudoses().get(i).getPortrait(), imageView);
                imageView.setOnClickListener(mPresenter.getOnClickListener());
                llStreamKudosPerson.addView(imageView);
            }
            //添加图片
            ImageView image = new ImageView(mContext);
            // A trailing icon after the portraits uses the same click listener as the portraits
            // and the row itself.
            imgLayoutParams.leftMargin = leftMarginInt;
            image.setLayoutParams(imgLayoutParams);
            image.setBackgroundResource(R.drawable.icon_vector_stream_kudos_more);
            image.setOnClickListener(mPresenter.getOnClickListener());
            llStreamKudosPerson.addView(image);
            llStreamKudosPerson.setOnClickListener(mPresenter.getOnClickListener());
        } else {
            // With no kudoses the summary and counter are hidden and the icon returns to its
            // normal state.
            imgRecordMapKudos.setImageResource(R.drawable.icon_moment_kudo_normal);
            llStreamKudosPerson.removeAllViews();
            llStreamKudos.setVisibility(View.GONE);
            kudosTv.setVisibility(View.GONE);
        }


        //comment
        showStreamComment(stream);

        //record
        toShowNotNormalView(stream);

        //show isShowTrack
        showIsShowTrack(stream, user);
    }

    public void showStreamComment(Stream stream){
        // With comments present, an existing adapter has its data replaced; otherwise the adapter
        // is created from the stream's comments.
        if (stream.getComments() != null && stream.getComments().size() > 0) {
            if (adapter != null) {
                adapter.getData().clear();
                adapter.addData(stream.getComments());
            } else {
                initAdapter(stream);
            }
            llStreamComments.setVisibility(View.VISIBLE);
            tvStreamCommentsEmpty.setVisibility(View.GONE);
            rvList.setVisibility(View.VISIBLE);
            // A first batch of fewer than 25 comments ends the load-more footer straight away, so
            // no further page is requested.
            if (stream.getComments().size() < 25) {
                adapter.loadMoreEnd(false);
            }
        } else {
            // Even without comments an adapter is created, so later updateContentList and
            // deleteComment calls have a list to work on.
            if (adapter == null) {
                initAdapter(stream);
            }
            llStreamComments.setVisibility(View.VISIBLE);
            tvStreamCommentsEmpty.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
        }
        // Posts the stream's sender as a sticky event, so a subscriber registered later still
        // receives it.
        EventBus.getDefault().postSticky(stream.getSender());
    }

    private void toShowNotNormalView(Stream stream) {
        // A negative hot level shows the not-normal image and text and hides both the comment
        // input bar and the kudos and comment bar.
        if (stream.getHotLevel() < 0) {
            imgRecordNotNormal.setVisibility(View.VISIBLE);
            tvRecordDetailNotNormal.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.GONE);
            llRecordKudosComment.setVisibility(View.GONE);
            // Levels -1, -2 and -3 select the speed, time and score messages; any other negative
            // level keeps whatever text the view already had.
            if (stream.getHotLevel() == -1) {
                tvRecordDetailNotNormal.setText(getString(R.string.record_detail_not_normal_speed));
            } else if (stream.getHotLevel() == -2) {
                tvRecordDetailNotNormal.setText(getString(R.string.record_detail_not_normal_time));
            } else if (stream.getHotLevel() == -3) {
                tvRecordDetailNotNormal.setText(getString(R.string.record_detail_not_normal_score));
            }
        } else {
            imgRecordNotNormal.setVisibility(View.GONE);
            tvRecordDetailNotNormal.setVisibility(View.GONE);
        }

    }

    private void showIsShowTrack(Stream stream, User user) {
        // When the track is marked hidden and the viewer's account differs from the sender's, the
        // map image background is replaced with the forbidden drawable.
        if (stream.getIsShowTrack() < 0 && user.getAccountid() != mStream.getSender().getAccountid()) {
            imgRecordMap.setBackgroundResource(R.drawable.map_forbidden);
        }
    }

    private void initAdapter(Stream stream) {
        // The adapter is built on the stream's own comment list, so later changes go through
        // adapter.getData().
        adapter = new StreamCommentAdapter(R.layout.item_record_comment, stream.getComments(), mContext);
        // Ties load-more to this fragment, which asks the presenter for the next page in
        // onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(mActivity));
        // Nested scrolling is turned off so the list scrolls with the surrounding page instead of
        // on its own.
        rvList.setNestedScrollingEnabled(false);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Remembers the position before any action so that a later deleteComment removes this
            // row.
            pos = position;
            Comment comment = adapter.getItem(position);
            switch (view.getId()) {
                case R.id.img_user_portrait:
                    mPresenter.onClickCommentUser(comment);
                    break;
                case R.id.ll_comment_item:
                    mPresenter.onClickComment(comment);
                    break;
                case R.id.img_comment:
                    mPresenter.onClickImgComment(comment);
                    break;

            }
        });
    }

    @Override
    public void getRecord(boolean isRefresh) {
        if (mStream != null && mStream.getRecord() != null) {
            // The flag given to the presenter is the inverse of isRefresh: a refresh passes false,
            // a normal load passes true.
            if (isRefresh) {
                mPresenter.getRecord(mStream.getRecord().getRecordId(), false);
            } else {
                mPresenter.getRecord(mStream.getRecord().getRecordId(), true);
            }
        }
    }

    @Override
    public void showRecord(Record record) {
        // A null record leaves stats, map and segments unchanged.
        if (record == null) {
            return;
        }
        // Score and climb are shown as raw values; distance, average speed and top speed are
        // divided by 1000 and rounded to two places, so a distance of 12345 becomes 12.345 before
        // rounding.
        String tvRecordIntegralStr = String.valueOf(record.getScore());
        String tvRecordDistanceStr = String.valueOf(PublicUtils.doubleRound(record.getDistance() / 1000.0, 2));
        // Duration is turned into display text by the PublicUtils helper.
        String tvRecordTimeStr = PublicUtils.secondToString2(record.getDuration());
        String tvRecordAvgSpeedStr = String.valueOf(PublicUtils.doubleRound(record.getAvgSpeed() / 1000.0, 2));
        String tvRecordClimbStr = String.valueOf(record.getSumHeight());
        String tvRecordMaxSpeedStr = String.valueOf(PublicUtils.doubleRound(record.getMaxSpeed() / 1000.0, 2));
        tvRecordIntegral.setText(tvRecordIntegralStr);
        tvRecordDistance.setText(tvRecordDistanceStr);
        tvRecordTime.setText(tvRecordTimeStr);
        tvRecordAvgSpeed.setText(tvRecordAvgSpeedStr);
        tvRecordClimb.setText(tvRecordClimbStr);
        tvRecordMaxSpeed.setText(tvRecordMaxSpeedStr);

        //parseRecord updates recordMapInfo asynchronously
        parseRecord(record);
        // Segments are filled in right away on the main thread; the map track appears only after
        // parsing finishes.
        updateSegmentView(record);

        //show share crop view
        EventBus.getDefault().postSticky(record);
        // The hidden share layout is filled in as soon as the record arrives, so it is ready when
        // cropMapScreenShot renders it.
        initCropView(record);
    }

    private void updateSegmentView(Record record) {
        // With no segments the whole segment section is hidden.
        if (record.getUserRecordSegments() != null && record.getUserRecordSegments().size() > 0) {
            segmentAdapter.clear();
            segmentLayout.setVisibility(View.VISIBLE);
            // A new map is built for each record, so counts from a previous record do not carry
            // over.
            segmentCountMap = new HashMap<>();
            allUsersRecordSegmentList = record.getUserRecordSegments();

            // Counts entries per segment id; ids 3, 3, 5 give {3=2, 5=1}.
            for (UserRecordSegment recordSegment : record.getUserRecordSegments()) {
                long segmentId = recordSegment.getSegmentId();
                Integer currentCount = segmentCountMap.get(segmentId);
                if (null == currentCount) {
                    currentCount = 0;
                }
                currentCount++;
                segmentCountMap.put(segmentId, currentCount);
                // Every segment gets the same map object, so once the loop ends each one sees the
                // final counts, not the count at the time it was visited.
                recordSegment.setSegmentCountMap(segmentCountMap);
            }

            // The page list shows one row per segment, the shortest-duration entry chosen by
            // getMaxList.
            segmentAdapter.addAll(getMaxList(record.getUserRecordSegments()));
            segmentAdapter.notifyDataSetChanged();
        } else {
            segmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 某一条record会有多条同一个segment纪录，这里每个segment只取用时最短的一条
     */
    private List<UserRecordSegment> getMaxList(List<UserRecordSegment> recordSegmentList) {
        // Works in two passes over the same list and keeps the input order in the result.
        List<UserRecordSegment> maxList = new ArrayList<>();
        Map<Long, Long> maxDurationMap = new HashMap<>();
        Set<String> duplicationSet = new HashSet<>();

        // First pass keeps the smallest duration per segment id; entries equal to or longer than
        // the stored value are skipped.
        for (UserRecordSegment recordSegment : recordSegmentList) {
            long segmentId = recordSegment.getSegmentId();
            long duration = recordSegment.getDuration();
            if (maxDurationMap.containsKey(segmentId) && duration >= maxDurationMap.get(segmentId)) {
                continue;
            }
            maxDurationMap.put(segmentId, duration);
        }

        // Second pass keeps the first entry whose duration equals that minimum; for segment 7 with
        // durations 300, 250, 250 only the second entry survives.
        for (UserRecordSegment recordSegment : recordSegmentList) {
            long segmentId = recordSegment.getSegmentId();
            long duration = recordSegment.getDuration();
            // The id-and-duration key is what blocks the later tie, since a duration equal to the
            // minimum would otherwise be added twice.
            String segAndMaxDu = segmentId + "_" + duration;

            if (duration == maxDurationMap.get(segmentId) && !duplicationSet.contains(segAndMaxDu)) {
                duplicationSet.add(segAndMaxDu);
                maxList.add(recordSegment);
            }
        }
        return maxList;
    }

    private void parseRecord(Record record) {
        // Converts the track string to coordinates on a computation thread and draws the result on
        // the main thread.
        Observable.create((ObservableOnSubscribe<RecordMapInfo>) emitter -> {
            // The field is assigned before emitting, so onMapReady and the map click handlers can
            // use the parsed result even when the map was not yet ready to draw it.
            recordMapInfo = RecordUtil.stringToLatLng(record.getTrack(), false);
            emitter.onNext(recordMapInfo);
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mapInfo -> {
                    // Runs on the main thread, which is where the map may be changed.
                    drawTrack(mapInfo);
                });
    }

    private void drawTrack(RecordMapInfo mapInfo) {
        // Needs a ready map and at least one point; otherwise nothing is cleared or drawn.
        if (mMap != null && mapInfo.getLatLngList().size() > 0) {
            // Clearing first stops a refreshed record from stacking a second polyline and second
            // set of markers on the old ones.
            mMap.clear();

            // The track line is 3 dp wide in the theme's light green, with a high z-index so it
            // sits above other map shapes.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(mapInfo.getLatLngList())
                    .color(getResources().getColor(R.color.color_theme_light_green))
                    .width(QMUIDisplayHelper.dp2px(mContext, 3))
                    .zIndex(1000);
            mMap.addPolyline(polylineOptions).setZIndex(1000);

            //draw start
            MarkerOptions startMarkOp = new MarkerOptions();
            // The start marker goes on the first point of the list.
            startMarkOp.position(mapInfo.getLatLngList().get(0));
            startMarkOp.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_start));
            mMap.addMarker(startMarkOp);

            //draw end
            int latLngSize = mapInfo.getLatLngList().size();
            // A one-point track gets only the start marker, since its end would be the same spot.
            if (latLngSize > 1) {
                MarkerOptions endMarkOp = new MarkerOptions();
                endMarkOp.position(mapInfo.getLatLngList().get(latLngSize - 1));
                endMarkOp.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_end));
                mMap.addMarker(endMarkOp);
            }

            // Fits the camera to the box between the minimum and maximum corners computed while
            // parsing, with 100 pixels of padding on each side.
            LatLngBounds bounds = new LatLngBounds(mapInfo.getMinLatLng(), mapInfo.getMaxLatLng());
            int padding = 100;
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.moveCamera(update);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.record_fragment_track;
    }

    /**
     * Routes bound views to one handler; the open button and the chooser container share the same
     * case.
     */
    @OnClick({R.id.img_user_portrait, 2131362325, R.id.ll_record_map_comment, R.id.btn_smile_face, R.id.btn_open, R.id.btn_send,
            R.id.ll_chat_add, R.id.et_send_message, R.id.tv_chat_album, R.id.tv_chat_take_photo, R.id.img_btn_record_detail_close,
            2131362429, 2131362768, 2131362744, R.id.ll_record_map_kudos})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_user_portrait:
                mPresenter.onUserClick();
                break;
            case R.id.btn_send:
                //Send comments
                sendComment();
                break;
            case R.id.et_send_message:
                //comment input box
                onEtSendMessageClick();
                break;
            case R.id.btn_smile_face:
                //emotion
                onSmileClick();
                break;
            case R.id.btn_open:
            case R.id.ll_chat_add:
                //send the comment or toggle the picture panel
                onOpenClick();
                break;
            case R.id.tv_chat_take_photo:
                //Take a picture
                mPresenter.onTakePhoto(this);
                break;
            case R.id.tv_chat_album:
                //album
                mPresenter.onCamera(this);
                break;
            case R.id.img_btn_record_detail_close:
                //Click to close
                onImageClose();
                break;
            case R.id.ll_record_map_comment:
                //show the comment input and pop up the soft keyboard
                showSendCommentLayout();
                break;
            case R.id.ll_record_map_kudos:
                //kudos
                mPresenter.onKudosClick();
                break;
            default:
                break;
        }
    }




    private void onImageClose() {
        // Removing the selected photo brings back the chooser panel and clears the presenter's
        // upload path, so the next open click shows the chooser instead of the preview.
        llChatOther.setVisibility(View.VISIBLE);
        rlRecordDetailMessagePic.setVisibility(View.GONE);
        mPresenter.setUpLoadPic(null);
    }

    private void showSendCommentLayout() {
        // The bar is made visible first and the keyboard is requested 100 ms later through a post
        // on that bar.
        rlBottom.setVisibility(View.VISIBLE);
        rlBottom.postDelayed(() -> showSoftInput(etSendMessage), 100);
    }

    /**
     * click emotion
     */
    private void onSmileClick() {
        // The emoji button toggles between the emoji grid and the keyboard, and closes the photo
        // panels first so that only one panel is open.
        if (llChatOther.getVisibility() == View.VISIBLE) {
            llChatOther.setVisibility(View.GONE);
        }
        if (rlRecordDetailMessagePic.getVisibility() == View.VISIBLE) {
            rlRecordDetailMessagePic.setVisibility(View.GONE);
        }
        if (gvEmotion.getVisibility() == View.VISIBLE) {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
            gvEmotion.setVisibility(View.GONE);
            // Closing the grid brings the keyboard back only when it is not already up.
            if (!isActive) {
                rlBottom.postDelayed(() -> showSoftInput(etSendMessage), 100);
            }
        } else {
            // Opening the grid switches the button to a keyboard icon and hides the keyboard if it
            // is showing.
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_keyboard);
            if (isActive) {
                rlBottom.postDelayed(this::hideKeyboard, 100);
            }
            showEmotionView();
        }
    }

    /**
     * Click on the picture
     */
    private void onOpenClick() {
        // With text in the box the send button is showing, so this button sends; without text it
        // toggles the photo panel instead.
        if (btnSend.getVisibility() == View.VISIBLE) {
            sendComment();
        } else {
            openClick();
        }
    }

    private void openClick() {
        // Any open emoji grid is closed first and its button icon reset.
        if (gvEmotion.getVisibility() == View.VISIBLE) {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
            gvEmotion.setVisibility(View.GONE);
        }
        // When neither photo panel is open, one is opened: the preview if the presenter already
        // holds an upload path, otherwise the chooser; the keyboard is hidden in both cases.
        if (llChatOther.getVisibility() == View.GONE && rlRecordDetailMessagePic.getVisibility() == View.GONE) {
            if (StringUtil.isEmpty(mPresenter.getUpLoadPic())) {
                if (isActive) {
                    rlBottom.postDelayed(this::hideKeyboard, 100);
                }
                llChatOther.setVisibility(View.VISIBLE);
            } else {
                if (isActive) {
                    rlBottom.postDelayed(this::hideKeyboard, 100);
                }
                rlRecordDetailMessagePic.setVisibility(View.VISIBLE);
            }
        } else {
            // When a photo panel is already open it is closed and the keyboard is brought back if
            // it is not showing.
            if (llChatOther.getVisibility() == View.VISIBLE) {
                llChatOther.setVisibility(View.GONE);
                if (!isActive) {
                    rlBottom.postDelayed(() -> showSoftInput(etSendMessage), 100);
                }
            } else {
                rlRecordDetailMessagePic.setVisibility(View.GONE);
                if (!isActive) {
                    rlBottom.postDelayed(() -> showSoftInput(etSendMessage), 100);
                }
            }
        }

    }

    private void showEmotionView() {
        gvEmotion.setVisibility(View.VISIBLE);
    }

    /**
     * Click on soft keyboard input box
     */
    private void onEtSendMessageClick() {
        // Tapping the input box closes the emoji grid and both photo panels, leaving only the
        // keyboard.
        btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
        gvEmotion.setVisibility(View.GONE);
        llChatOther.setVisibility(View.GONE);
        rlRecordDetailMessagePic.setVisibility(View.GONE);

    }

    @Override
    public void showImagePre(String path) {
        // A chosen photo opens the preview panel and closes the emoji grid and chooser before the
        // image is loaded into the preview.
        if (rlRecordDetailMessagePic.getVisibility() == View.GONE) {
            rlRecordDetailMessagePic.setVisibility(View.VISIBLE);
        }
        if (gvEmotion.getVisibility() == View.VISIBLE) {
            btnSmileFace.setBackgroundResource(R.drawable.icon_chat_expression);
            gvEmotion.setVisibility(View.GONE);
        }
        if (llChatOther.getVisibility() == View.VISIBLE) {
            llChatOther.setVisibility(View.GONE);
        }
        GlideUtil.loadImageView(mActivity, path, imgRecordDetailPre);
    }

    /**
     * Send the comment
     */
    private void sendComment() {
        // Content is trimmed first, so a message of only spaces is treated as empty and produces a
        // toast.
        String content = etSendMessage.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast(getString(R.string.record_detail_comment_is_empty));
            return;
        }
        // With the keyboard open it is hidden after 100 ms; otherwise the open panels are closed
        // directly.
        if (isActive) {
            etSendMessage.postDelayed(this::hideKeyboard, 100);
        } else {
            llChatOther.setVisibility(View.GONE);
            rlRecordDetailMessagePic.setVisibility(View.GONE);
            gvEmotion.setVisibility(View.GONE);
        }
        // The box is not cleared here; setCommentEmpty clears it later.
        mPresenter.sendComment(content);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Passes the parsed track, which is still null if parsing has not finished.
        mPresenter.goToTrackDetailActivity(recordMapInfo);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        mPresenter.goToTrackDetailActivity(recordMapInfo);
        // Returning true consumes the marker click, so the map does not centre on the marker or
        // open its info window.
        return true;
    }

    @Override
    protected void showLoading() {
        // The empty view is created once and reused; it is attached only when a comment adapter
        // already exists.
        if (qmuiEmptyView == null) {
            qmuiEmptyView = new QMUIEmptyView(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            qmuiEmptyView.setLayoutParams(layoutParams);
        }
        if (adapter != null) {
            qmuiEmptyView.show(true);
            adapter.setEmptyView(qmuiEmptyView);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (adapter != null && mPresenter != null) {
            // Marks the current load finished before asking for the next page; the presenter then
            // answers through updateContentList, showNoMoreData or showLoadMoreError.
            adapter.loadMoreComplete();
            mPresenter.getCommentsMore();
        }
    }

    @Override
    public void showLoadMoreError() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void showNoMoreData() {
        if (adapter != null) {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void updateContentList(List<Comment> objects) {
        // When the empty label is showing, the first new page switches the section back to the
        // list.
        if (tvStreamCommentsEmpty.getVisibility() == View.VISIBLE) {
            llStreamComments.setVisibility(View.VISIBLE);
            tvStreamCommentsEmpty.setVisibility(View.GONE);
            rvList.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            // New comments are appended, not substituted, so clearData must run first when a fresh
            // first page is loaded.
            adapter.addData(objects);
        }
    }

    @Override
    public void showEmptyView() {
        // Shows the empty label only when the adapter holds no comments; a non-empty list is left
        // as it is.
        if (adapter != null && adapter.getData().size() == 0) {
            llStreamComments.setVisibility(View.VISIBLE);
            tvStreamCommentsEmpty.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetworkError() {
        // Puts the base class's error view in place as the comment list's empty view.
        adapter.setEmptyView(errorView);
    }

    @Override
    protected void onErrorViewClick(View view) {
        // Clicking the error view shows the loading view again and reloads the comments.
        showLoading();
        mPresenter.getComments();
    }

    @Override
    public void clearData() {
        // Empties the adapter's data list without notifying it, so a following addData rebuilds
        // what is shown.
        if (adapter != null) {
            adapter.getData().clear();
        }
    }

    @Override
    public void setCommentEmpty() {
        etSendMessage.setText("");
        // Clears the box, which brings the open button back through the text watcher, and hides
        // the keyboard 100 ms later.
        rlBottom.postDelayed(this::hideKeyboard, 100);
    }

    @Override
    public void deleteComment() {
        if (adapter == null) {
            return;
        }
        // Removes the row remembered from the last item click and resets pos, so a second call
        // without a new click removes nothing.
        if (pos != -1) {
            adapter.getData().remove(pos);
            adapter.notifyItemRemoved(pos);
            pos = -1;
        }
        // When the last comment is removed the empty label takes the list's place.
        if (adapter.getData().size() < 1) {
            showEmptyView();
        }
    }

    @Override
    public void showCommentDialog(long accountId, long commentSenderId, long targetUserId, int hotLevel, Comment comment) {
        // Replies are allowed only on records with a non-negative hot level; deleting is allowed
        // when the viewer's account or the comment's sender equals the target user.
        boolean enableReply = hotLevel >= 0;
        boolean enableDelete = accountId == targetUserId || commentSenderId == targetUserId;
        // Both allowed: the sheet lists reply, delete and view user, and positions 0, 1 and 2 map
        // to those actions.
        if (enableReply && enableDelete) {
            String pId = getString(R.string.record_track_comment_reply);
            BikeBottomSheet bottomSheet = new BikeBottomSheet.BottomListSheetBuilder(mActivity)
                    .addItem(String.format(pId, comment.getSender().getNickname()))
                    .addItem(getString(R.string.app_delete))
                    .addItem(getString(R.string.record_track_comment_scan_user))
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                mPresenter.onClickCommentReply(comment);
                                break;

                            case 1:
                                mPresenter.onClickCommentDelete(mActivity, comment);
                                break;

                            case 2:
                                mPresenter.onClickCommentScanUser(comment);
                                break;

                            default:
                                break;
                        }

                    })
                    .build();
            bottomSheet.show();
        } else if (enableReply) {
            String pId = getString(R.string.record_track_comment_reply);
            BikeBottomSheet bottomSheet = new BikeBottomSheet.BottomListSheetBuilder(mActivity)
                    .addItem(String.format(pId, comment.getSender().getNickname()))
                    .addItem(getString(R.string.record_track_comment_scan_user))
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                mPresenter.onClickCommentReply(comment);
                                break;
                            case 1:
                                mPresenter.onClickCommentScanUser(comment);
                                break;

                            default:
                                break;
                        }
                    })
                    .build();
            bottomSheet.show();
        } else if (enableDelete) {
            BikeBottomSheet bottomSheet = new BikeBottomSheet.BottomListSheetBuilder(mActivity)
                    .addItem(getString(R.string.app_delete))
                    .addItem(getString(R.string.record_track_comment_scan_user))
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                mPresenter.onClickCommentDelete(mActivity, comment);
                                break;
                            case 1:
                                mPresenter.onClickCommentScanUser(comment);
                                break;

                            default:
                                break;
                        }
                    })
                    .build();
            bottomSheet.show();
        }
    }

    @Override
    public void replyComment(String pre) {
        // Skips the call when the input box is not bound.
        if (etSendMessage == null) {
            return;
        }
        etSendMessage.setText(pre);
        // The prefix is written, the cursor placed after it and focus requested before the
        // keyboard is shown 100 ms later.
        etSendMessage.setFocusable(true);
        etSendMessage.setSelection(pre.length());
        etSendMessage.requestFocus();
        etSendMessage.postDelayed(() -> showSoftInput(etSendMessage), 100);
    }

    public void onBackClick() {
        hideKeyboard();
        if (adapter != null) {
            // The presenter receives the current comment count; without an adapter it is not
            // called at all.
            mPresenter.onBackClick(adapter.getData().size());
        }

    }

    public void onMoreClick() {
        // Delegates the more menu to the presenter with the hosting activity.
        mPresenter.onMoreClick(mActivity);
    }

    @Override
    public void showCustomDialog(String content) {
        showCustomLoadingDialog(content);
    }

    @Override
    public void hideCustomDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void finishRefresh() {
        // Stops the indicator only for a refresh started by pulling, which keeps a normal load
        // from ending a refresh it did not start.
        if (pullToRefresh != null && isRefresh) {
            isRefresh = false;
            pullToRefresh.finishRefresh();
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    @Override
    public void onWaterMarkRecord() {
        mPresenter.onWaterMarkRecord(this);
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void cropMapScreenShot() {
        // Waits one second before rendering, so images loading into the share layout have time to
        // arrive.
        cropView.postDelayed(this::toSaveBitmap, 1000);
    }

    private void toSaveBitmap() {
        // The top image's height is the sum of the five stacked sections of the share layout, so
        // only those sections are rendered and the segment list is captured separately.
        int cropHeight = 0;
        cropHeight += (cropView.findViewById(R.id.top_empty)).getHeight();
        cropHeight += (cropView.findViewById(R.id.fl_portrait)).getHeight();
        cropHeight += (cropView.findViewById(R.id.user_name)).getHeight();
        cropHeight += (cropView.findViewById(R.id.record_crop_map)).getHeight();
        cropHeight += (cropView.findViewById(R.id.rl_bottom_data)).getHeight();

        Bitmap topBitmap = ScreenUtil.convertLayoutToBitamp(cropView, cropHeight);
        // The segment list is rendered on its own and joined under the top part when a bitmap is
        // returned.
        Bitmap listBitmap = ScreenUtil.getBitmapByView((ListView) cropView.findViewById(R.id.crop_list_view),0);

        // Always writes to the same file in the share directory, so each share overwrites the
        // previous image.
        String cropSharePath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "/record_share.jpg";
        if (listBitmap != null){
            Bitmap cropBitmap = ScreenUtil.toConformBitmap(topBitmap, listBitmap);
            // Saved at quality 100; the joined bitmap is recycled after saving because it is not
            // used again.
            ScreenUtil.savePicCompress(cropBitmap, cropSharePath, 100);
            if (cropBitmap!=null){
                cropBitmap.recycle();
            }
        } else {
            ScreenUtil.savePicCompress(topBitmap, cropSharePath, 100);
        }

        // Source bitmaps are recycled only after the save, since the joined image is built from
        // them.
        if (topBitmap != null){
            topBitmap.recycle();
        }

        if (listBitmap!=null){
            listBitmap.recycle();
        }
        // Closes the loading dialog before the presenter opens the share dialog with the saved
        // path.
        closeCustomLoadingDialog();
        mPresenter.showShareDialog(mActivity, cropSharePath);
    }

    private void initCropView(Record record) {
        // Fills the share layout from the same record data as the page, with units added to the
        // values.
        ListView listView = cropView.findViewById(R.id.crop_list_view);
        ImageView portrait = cropView.findViewById(R.id.portrait);
        TextView tvRecordDateUserName = cropView.findViewById(R.id.user_name);
        ImageView cropMap = cropView.findViewById(R.id.record_crop_map);
        RelativeLayout rl_bottom_data = cropView.findViewById(R.id.rl_bottom_data);
        TextView cropDistanceVal = cropView.findViewById(R.id.crop_distance_val);
        TextView cropTimeVal = cropView.findViewById(R.id.crop_time_val);
        TextView cropClimbVal = cropView.findViewById(R.id.crop_climb_val);


        // Depends on mStream being set; the sender's portrait and nickname appear only when a
        // sender is present.
        if (mStream.getSender() != null) {
            GlideUtil.loadImageViewDefaultPortrait45(getActivity(), mStream.getSender().getPortrait(), portrait);
            tvRecordDateUserName.setText(mStream.getSender().getNickname());
        }
        // The first album photo of the stream is used as the map picture in the share image.
        GlideUtil.loadImageView(getContext(), mStream.getAlbums().get(0).getPhotoUrl(), cropMap);


        String tvRecordDistanceStr = String.valueOf(PublicUtils.doubleRound(record.getDistance() / 1000.0, 2));
        String tvRecordTimeStr = PublicUtils.secondToString2(record.getDuration());
        String tvRecordClimbStr = String.valueOf(record.getSumHeight());
        // Distance uses the same divide-by-1000 and two-place rounding as the page, followed by
        // "km"; climb is followed by "m".
        cropDistanceVal.setText(tvRecordDistanceStr + "km");
        cropTimeVal.setText(tvRecordTimeStr);
        cropClimbVal.setText(tvRecordClimbStr + "m");

        if (record.getUserRecordSegments() != null) {
            // The share list shows the same one-per-segment shortest entries as the page list.
            List<UserRecordSegment> maxList = getMaxList(record.getUserRecordSegments());
            RecordCropSegmentAdapter recordCropSegmentAdapter = new RecordCropSegmentAdapter(getContext());
            for (UserRecordSegment segment : maxList) {
                recordCropSegmentAdapter.addItem(segment);
            }
            listView.setAdapter(recordCropSegmentAdapter);
        } else {
            // Without segments the list is hidden, so the rendered list part is left out of the
            // share image.
            listView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of started activities go to the presenter after the base handling.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its own state when this fragment is destroyed.
        mPresenter.onDestroy();
    }


}
