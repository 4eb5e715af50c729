/*
 * Lists locally stored ride records that are not yet uploaded, and lets the user delete, view,
 * upload or check one record, or upload all of them. refreshList rebuilds the rows from
 * RecordUploader's references and pairs each with a Record parsed from its file. The activity
 * registers itself as the uploader's listener in initView and unregisters in onDestroy. Each
 * upload callback posts its view changes with runOnUiThread, so they run on the main thread
 * whichever thread calls them. currentActionIndex links the bottom sheet and the delete dialog
 * back to the row that was tapped.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.record.adapter.RecordUnUploadListAdapter;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordUploadResult;
import cn.cydavex.blackbirdinternational.module.record.bean.UnUploadRecordInfo;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploadListener;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.record.helper.UploadRecordRef;
import cn.cydavex.blackbirdinternational.module.ride.helper.RequestMedalUtil;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.ui.widgets.dialog.BikeBottomSheet;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.base.actvity.BaseCompatActivity;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class UnUploadRecordListActivity extends BaseCompatActivity implements RecordUploadListener {
    private static final String TAG = "UnUploadRecordListActivity";
    @BindView(R.id.tv_record_upload)
    TextView tvRecordUpload;
    @BindView(R.id.empty_view_loading)
    QMUILoadingView emptyViewLoading;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private RecordUnUploadListAdapter recordUnUploadListAdapter;
    /**
     * Passed to the adapter at construction; refreshList appends the rebuilt rows here.
     */
    private List<UnUploadRecordInfo> uploadRecordInfoList;
    /**
     * Makes setUpdateInfo post its home event only for the first successful upload in this
     * activity's life.
     */
    private boolean isFirstUpdate = true;

    private RecordUploader recordUploader;

    /**
     * Position of the last tapped row, read again when a sheet item or the delete confirmation
     * runs; stays -1 until a row is tapped.
     */
    private int currentActionIndex = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The list and adapter must exist before refreshList fills them, and the listener is set
        // before the first updateStatus and refresh read uploader state.
        uploadRecordInfoList = new ArrayList<>();
        recordUnUploadListAdapter = new RecordUnUploadListAdapter(R.layout.item_record_un_upload, uploadRecordInfoList,this);
        rvList.setLayoutManager(new WrapContentLinearLayoutManager(this));
        rvList.setAdapter(recordUnUploadListAdapter);
        recordUploader = RecordUploader.getInstance(getApplicationContext());
        recordUploader.setRecordUploadListener(this);
        recordUnUploadListAdapter.setOnItemClickListener(((adapter, view, position) -> onClickItem(position)));
        updateStatus();
        refreshList();
    }

    private void onClickItem(int position){
        // Taps are ignored while any upload runs, so no action sheet opens for a record that may
        // be changing.
        if(recordUploader.getIsUploadingRecord()){
            return;
        }
        UnUploadRecordInfo unUploadRecordInfo = recordUnUploadListAdapter.getItem(position);
        if(unUploadRecordInfo == null){
            return;
        }
        currentActionIndex = position;
        new BikeBottomSheet.BottomListSheetBuilder(this)
                .addItem(getString(R.string.record_un_upload_delete))
                .addItem(getString(R.string.record_un_upload_scan))
                .addItem(getString(R.string.record_un_upload_upload))
                .addItem(getString(R.string.record_un_upload_check))
                .setOnSheetItemClickListener((dialog, itemView, index, tag) -> {
                    dialog.dismiss();
                    // The row is looked up again by currentActionIndex when the item is chosen,
                    // and the sheet is abandoned if that position no longer holds a row.
                    final UnUploadRecordInfo uploadRecordInfo = recordUnUploadListAdapter.getItem(currentActionIndex);
                    if(uploadRecordInfo == null){
                        return;
                    }
                    // The reference is fetched fresh by local id. A null result, or a status of 1,
                    // is rejected with the same toast and no action runs.
                    UploadRecordRef uploadRecordRef = recordUploader.getUploadRecordRefFromList(uploadRecordInfo.getLocalRecordId());
                    if( uploadRecordRef == null ||
                            uploadRecordRef.getUploadingStatus() == 1){
                        showShortToast(getString(R.string.record_un_upload_has_upload_or_delete));
                        return;
                    }
                    // The index follows the addItem order above: 0 delete, 1 view, 2 upload, 3
                    // check.
                    switch (index){
                        case 0: onDelete(uploadRecordInfo); break;
                        case 1: onScan(uploadRecordRef); break;
                        case 2:
                            // Upload state is checked again because an upload may have started
                            // after the tap.
                            if(!recordUploader.getIsUploadingRecord()) {
                                recordUploader.startUploadingOneRecord(uploadRecordRef.getLocalRecordId());
                            }else{
                                showShortToast(getString(R.string.record_un_upload_has_uploading));
                            }
                            break;
                        case 3: onCheck(uploadRecordInfo,uploadRecordRef); break;
                    }
        }).build().show();
    }



    /**
     * Toasts when the uploader accepts the record as uploadable, then compares the stored status
     * from before the check with the one after it, and rebuilds the list and button only when they
     * differ.
     */
    private void onCheck(UnUploadRecordInfo uploadRecordInfo, UploadRecordRef uploadRecordRef) {
        int status = uploadRecordRef.getUploadingStatus();
        if(recordUploader.isUploadRecordOK(uploadRecordRef)){
            showShortToast(getString(R.string.record_un_upload_can_upload));
        }
        // The status is read again from the uploader's list by id rather than from the reference
        // passed in.
        int nStatusNew = recordUploader.getUploadRecordRefFromList(uploadRecordInfo.getLocalRecordId()).getUploadingStatus();
        if(nStatusNew != status){
            refreshList();
            updateStatus();
        }
    }

    private void onScan(UploadRecordRef uploadRecordRef) {
        // TrackDetailActivity receives recordType "file" and the record's file name under
        // recordFile.
        Intent intent = new Intent();
        intent.putExtra("recordType","file");
        intent.putExtra("recordFile", uploadRecordRef.getRecordFileName());
        startActivity(TrackDetailActivity.class, intent);
    }

    private void onDelete(UnUploadRecordInfo uploadRecordInfo) {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip)).setMessage(getString(R.string.record_un_upload_delete_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss()).addAction(0, getString(R.string.app_delete),
                QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    String localRecordId = uploadRecordInfo.getLocalRecordId();
                    // The record's database rows are deleted by local id before the uploader
                    // forgets it. The row at currentActionIndex is removed only if that index is
                    // still within the adapter's data, since a finished upload can rebuild the
                    // list after the tap.
                    LitePal.deleteAll(Record.class, "localrecordid = ?", localRecordId);
                    recordUploader.removeUploadRecord(localRecordId);
                    if(currentActionIndex > -1 && currentActionIndex < recordUnUploadListAdapter.getData().size()) {
                        recordUnUploadListAdapter.getData().remove(currentActionIndex);
                        recordUnUploadListAdapter.notifyItemRemoved(currentActionIndex);
                    }
                }
        ).show();
    }

    private void refreshList(){
        // Calls checkUploadRecord before reading the references so the rows reflect the uploader's
        // latest scan. A file that fails to parse still gets a row, with a null Record, and the
        // error is only logged.
        recordUnUploadListAdapter.getData().clear();
        recordUploader.checkUploadRecord();
        List<UploadRecordRef> recordRefs = recordUploader.getUploadRecordRef();
        for(UploadRecordRef recordRef: recordRefs){
            UnUploadRecordInfo uploadRecordInfo = new UnUploadRecordInfo();
            uploadRecordInfo.setLocalRecordId(recordRef.getLocalRecordId());
            uploadRecordInfo.setUploadStatus(recordRef.getUploadingStatus());
            uploadRecordInfo.setUploadMessage(recordRef.getUploadingStatusMessage());
            Record record = null;
            try {
                record = SportRecord.readRecordFromFile(recordRef.getRecordFileName(),false);
            } catch (Exception e) {
                LogUtil.i(TAG, "parsing record error"+e.getMessage());
            }
            uploadRecordInfo.setRecord(record);
            uploadRecordInfoList.add(uploadRecordInfo);
        }
        // The whole list is reported as changed because every row was replaced.
        recordUnUploadListAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.img_btn_back, R.id.tv_record_upload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.tv_record_upload:
                onUploadAll();
                break;
        }
    }

    /**
     * Needs a network connection, otherwise it shows a toast. Starts automatic upload only when no
     * upload is running and checkUploadRecord reports more than zero records; with zero, or while
     * an upload runs, nothing happens and no message is shown.
     */
    public void onUploadAll() {
        boolean isInternet = NetUtil.isConnectInternet(this);
        if (!isInternet) {
            showShortToast(getString(R.string.app_network_error));
            return;
        }

        int uploadCount = recordUploader.checkUploadRecord();

        if(!recordUploader.getIsUploadingRecord() && uploadCount > 0) {
            recordUploader.startAutoUploadingRecord();
        }
    }

    private void updateStatus(){
        // The loading view and the upload button are never visible together, so "upload all"
        // cannot be tapped while an upload is running.
        if(recordUploader.getIsUploadingRecord()){
            emptyViewLoading.setVisibility(View.VISIBLE);
            tvRecordUpload.setVisibility(View.GONE);
        }else{
            emptyViewLoading.setVisibility(View.GONE);
            tvRecordUpload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void uploadingBegin(String localRecordId) {
        // The message is built before posting; only the view work goes to the main thread.
        String message = getString(R.string.record_un_upload)+localRecordId;
        runOnUiThread(()->{
            updateStatus();
            showShortToast(message);
        });
    }

    @Override
    public void uploadingSuccess(String localRecordId, RecordUploadResult result) {
        String message = getString(R.string.record_un_upload)+localRecordId + getString(R.string.record_un_upload_success);
        // setUpdateInfo runs on the calling thread, before the posted UI work.
        setUpdateInfo();
        runOnUiThread(()->{
            updateStatus();
            showShortToast(message);

            // The record's database row gives its file name, the file is parsed again, and the
            // result goes with the server-side record id from result to RequestMedalUtil.
            FluentQuery query = LitePal.where("localrecordid = ?", localRecordId);
            Record record = query.findFirst(Record.class);
            String recordFile = record.getRecordFileName();
            record = SportRecord.readRecordFromFile(recordFile,false);
            RequestMedalUtil requestMedalUtil = new RequestMedalUtil(UnUploadRecordListActivity.this,result.getRecordId(),record);
            requestMedalUtil.toCheckGetMedalNew();
        });
    }

    private void setUpdateInfo() {
        // The flag is cleared before posting, so later successes post no further event.
        if (isFirstUpdate) {
            isFirstUpdate = false;
            HomeEvent homeEvent = new HomeEvent();
            homeEvent.setType(4);
            homeEvent.setMessage("");
            EventBus.getDefault().post(homeEvent);
        }
    }

    @Override
    public void uploadingFailed(String localRecordId, String reason, String message) {
        // The toast shows message, not reason.
        runOnUiThread(()->{
            updateStatus();
            showShortToast(message);
        });

    }

    @Override
    public void uploadingFinished(int count) {
        // Rebuilt only after the whole run, so uploaded records leave the list at once.
        runOnUiThread(()->{
            refreshList();
            updateStatus();
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the listener before teardown so later callbacks from the uploader do not reach
        // this destroyed activity.
        recordUploader.setRecordUploadListener(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_un_upload_list;
    }
}
